/*
 * Redraws the controller's dialog host on a worker thread, then closes the progress dialog.
 */
package app.main;

import app.dialog.ProgressDialogHelper;

final class RefreshThread extends Thread {
	final MainController controller;

	RefreshThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {
		controller.dialogHost.redraw();
		ProgressDialogHelper.dismissProgress();
	}
}
