/*
 * Rebuilds the shared training log calendar when needed, shows it, then dismisses the progress
 * dialog, all on its own thread.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;

final class TrainingLogRefreshThread extends Thread {
   @Override
   public final void run ()
   {
      TrainingLogCalendar.getInstance().reload();
      ActionDispatcher.getInstance().show(TrainingLogCalendar.getInstance(), true);
      ProgressDialogHelper.dismissProgress();
   }
}
