package app.main;

import app.dialog.ProgressDialogHelper;
import app.training3.ReportScreen;

final class ResumeThread extends Thread {
	final MainController controller;

	ResumeThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {
		// Reload comes before showing, so the screen opens with current data.
		ReportScreen.getInstance().reload();
		controller.dialogHost.show(ReportScreen.getInstance(), true);
		ProgressDialogHelper.dismissProgress();
	}
}
