/*
 * Closes out the controller's current training profile by finishing it and updating its route,
 * then installs a new empty profile as the sink. The log calendar is then marked dirty and the
 * heart rate reading set to 0, and the progress dialog closes last.
 */
package app.main;

import app.dialog.ProgressDialogHelper;
import app.model.HeartRateProvider;
import app.training2.TrainingProfile;
import app.training3.TrainingLogCalendar;

final class ResetThread extends Thread {
	final MainController controller;

	ResetThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {
		TrainingProfile t = controller.app.getSink();

		t.finish();
		t.updateRoute();

		TrainingProfile n = new TrainingProfile();

		controller.app.setSink(n);
		TrainingLogCalendar.getInstance().markDirty();
		HeartRateProvider.getInstance().updateHeartRate(0);
		
		ProgressDialogHelper.dismissProgress();
	}
}
