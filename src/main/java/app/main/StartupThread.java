/*
 * Ends the current training. It writes a marker entry with code 11 into the sink profile, vibrates
 * if the tracker allows it, speaks two translated lines joined by a space, then finishes the
 * profile and refreshes the notification. After the progress dialog closes, a spoken summary plays
 * if configured, and the finished profile goes to the controller's automatic upload.
 */
package app.main;

import app.announcer.TalkingInformationEngine;
import app.dialog.ProgressDialogHelper;
import app.notification.NotificationHelper;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.vibration.VibratorHelper;
import i18n.TranslationsFallback;

final class StartupThread extends Thread {
	final MainController controller;

	StartupThread(MainController controller) {
		this.controller = controller;
	}

	public final void run() {
		TrainingProfile trainingFinished = controller.app.getSink();
		trainingFinished.addMarkerEntry(11, false);
		if (SessionController.getInstance().getTracker().isVibrationEnabled())
			VibratorHelper.vibrate();

		TalkingInformationEngine.getInstance().speak(
				TranslationsFallback.getLine(137) + ' '
						+ TranslationsFallback.getLine(775), true,
				true, false);
		
		trainingFinished.finish();
		NotificationHelper.getInstance().updateState();

		ProgressDialogHelper.dismissProgress();
		
		if( TalkingInformationEngine.getInstance().isSummaryOnStop())
			TalkingInformationEngine.getInstance().announceSummary(true, true);
		MainController.autoUploadTraining(controller, trainingFinished);
	}
}
