/*
 * Shows the shared training log calendar, reloads its data, then shows it again, so the second
 * show follows the reload. The progress dialog closes at the end.
 */
package app.main;

import app.dialog.ProgressDialogHelper;
import app.training3.TrainingLogCalendar;

final class ProcessThread extends Thread {
	final MainController controller;

	ProcessThread(MainController controller) { this.controller = controller; }

	public final void run() {
		TrainingLogCalendar repDialog = TrainingLogCalendar.getInstance();

		controller.dialogHost.show(repDialog, true);
		repDialog.reload();
		controller.dialogHost.show(repDialog, true);

		ProgressDialogHelper.dismissProgress();
	}
}
