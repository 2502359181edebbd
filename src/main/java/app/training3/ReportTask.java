/*
 * Reloads the given TrainingLogCalendar on a background thread, shows it, then dismisses the
 * progress dialog once loading finishes.
 */
package app.training3;

import app.dialog.ProgressDialogHelper;
import app.core.ActionDispatcher;

final class ReportTask extends Thread {
	final TrainingLogCalendar screen;
	@Override
	public final void run()
	{
		screen.reload();
		
		ActionDispatcher.getInstance().show(screen, true);
		
		ProgressDialogHelper.dismissProgress();
	}
	ReportTask(TrainingLogCalendar trainingList) {
		this.screen = trainingList;
	}
}
