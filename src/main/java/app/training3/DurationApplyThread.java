/*
 * Runs on a worker thread after the duration picker is confirmed. It shortens the owner's training
 * profile by the chosen seconds, closes the progress dialog that was shown before start, and marks
 * the training log calendar for refresh. It then shows a notice whose parent is a training screen
 * built on the updated profile.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.text.Localizer;
import app.ui.MenuScreen;
import i18n.Translations;

final class DurationApplyThread extends Thread {
   @Override
   public final void run() {
      DurationPickerScreen owner = this.owner;
      // The result replaces the owner's profile field, so the training screen built below gets the
      // shortened profile.
      owner.planService = owner.planService.stripLastSeconds(totalSeconds);
      ProgressDialogHelper.dismissProgress();

      TrainingLogCalendar.getInstance().dirty = true;

      // The message template has "$s" replaced by the raw second count, so a total of 3725 shows
      // as "3725".
      MenuScreen menu = new MenuScreen(
            1,
            "returnToParent",
            Localizer.format(874, new StringBuilder()),
            Translations.getLine(877).replace("$s", new StringBuilder().append(totalSeconds).toString()));
      menu.setParent(new TrainingScreen(this.owner.planService));
      ActionDispatcher.getInstance().show(menu, true);
   }

   DurationApplyThread(DurationPickerScreen owner, int totalSeconds) {
      super();
      this.owner = owner;
      this.totalSeconds = totalSeconds;
   }

   final DurationPickerScreen owner;
   final int totalSeconds;
}
