package app.training3;

import app.dialog.ProgressDialogHelper;
import app.core.ActionDispatcher;

/**
 * Background thread used to refresh the calendar and return to the correct screen.
 */
final class ReturnThread extends Thread {
	final TrainingPlanItemScreen dialog;

	/**
	 * Reloads the training calendar, then shows the calendar for an existing
	 * item or the training menu otherwise, and closes the progress indicator.
	 */
	@Override
	public final void run() {
		// The reload runs before either screen is shown, on this worker thread rather than the UI
		// thread.
		TrainingLogCalendar.getInstance().reload();
		if (dialog.isExisting) {
			ActionDispatcher.getInstance().show(TrainingLogCalendar.getInstance(), true);
		} else {
			ActionDispatcher.getInstance().show(new TrainingMenuDialog(), true);
		}

		// The progress indicator closes only after the next screen has been shown.
		ProgressDialogHelper.dismissProgress();
	}

	/**
	 * Creates a return worker.
	 *
	 * @param dialog Source dialog.
	 */
	ReturnThread(TrainingPlanItemScreen dialog) {
		this.dialog = dialog;
	}
};
