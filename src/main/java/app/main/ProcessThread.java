package app.main;

import app.dialog.ProgressDialogHelper;
import app.training3.ReportScreen;

final class ProcessThread extends Thread {
	final MainController controller;

	ProcessThread(MainController controller) { this.controller = controller; }

	public final void run() {
		ReportScreen repDialog = ReportScreen.getInstance();

		// Shown both before and after reload; the second call presents the reloaded contents.
		controller.dialogHost.show(repDialog, true);
		repDialog.reload();
		controller.dialogHost.show(repDialog, true);

		ProgressDialogHelper.dismissProgress();
	}
}
