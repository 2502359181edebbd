/*
 * Opens a training screen for the constructor's profile, held in the inherited training field,
 * through the action dispatcher. The progress dialog closes afterwards.
 */
package app.main;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.training.TrainingTask;
import app.training2.TrainingProfile;
import app.training3.TrainingScreen;

final class ReportTask extends TrainingTask {

	ReportTask(TrainingProfile training) {
		super(training);
	}

	public final void run() {
		ActionDispatcher.getInstance().show(new TrainingScreen(training), true);
		ProgressDialogHelper.dismissProgress();
	}
}
