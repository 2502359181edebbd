/*
 * Builds the tile download screen on a worker thread and shows it through the controller's dialog
 * host. The progress dialog closes only after that.
 */
package app.main;

import app.dialog.ProgressDialogHelper;
import app.routes.TileDownloadScreen;

final class OpenDialogThread extends Thread {
	final MainController controller;

	OpenDialogThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {
		TileDownloadScreen s = new TileDownloadScreen();
		controller.dialogHost.show(s, true);
		ProgressDialogHelper.dismissProgress();
	}
}
