/*
 * Reloads the shared training log calendar first and then shows it through the controller's dialog
 * host. The progress dialog is dismissed at the end.
 */
package app.main;

import app.dialog.ProgressDialogHelper;
import app.training3.TrainingLogCalendar;

final class ResumeThread extends Thread {
	final MainController controller;

	ResumeThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {
		TrainingLogCalendar.getInstance().reload();
		controller.dialogHost.show(TrainingLogCalendar.getInstance(), true);
		ProgressDialogHelper.dismissProgress();
	}
}
