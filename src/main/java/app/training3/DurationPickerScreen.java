/*
 * A form of three sliders for hours, minutes and seconds, used to pick a duration to remove from a
 * training profile. Confirming adds the three values into seconds, shows a progress dialog and
 * hands the work to DurationApplyThread, which dismisses the dialog. Cancelling returns to a
 * training screen with the profile unchanged.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import app.select.RulerWidget;
import app.select.SliderWidget;
import app.text.TextFormat;
import app.training2.TrainingProfile;
import app.ui.PagedListView;
import i18n.Translations;
import java.io.File;

public final class DurationPickerScreen extends PagedListView {

   TrainingProfile planService;

   /**
    * Each slider starts at 0 and limits its own unit (hours 0..23, minutes and seconds 0..59), so
    * the total is at most 86399 seconds.
    */
   SliderWidget hoursPicker = new SliderWidget("", "Hours", "", 0, 0, 23);
   SliderWidget minutesPicker = new SliderWidget("", "Minutes", "", 0, 0, 59);
   SliderWidget secondsPicker = new SliderWidget("", "Seconds", "", 0, 0, 59);

   public DurationPickerScreen(TrainingProfile tp) {
      super("", Translations.getLine(874), "-", Translations.getLine(133), Translations.getLine(88));

      planService = tp;
      TrainingProfile profile = new TrainingProfile();
      profile.loadXml(tp.getTrainingDir() + File.separatorChar + "training.xml");


      addItem(new RulerWidget("", null, TextFormat.appendLocalized(875, new StringBuilder(), ':')));
      addItem(hoursPicker);
      addItem(minutesPicker);
      addItem(secondsPicker);
      addItem(new RulerWidget("", null, ""));
      addItem(new RulerWidget("", null, Translations.getLine(876)));
   }

   @Override
   public final void onComponent(Component component) {
      if (component == leftButton) {
         // Worked example: 1 h, 2 min, 5 s gives 3600 + 120 + 5 = 3725 seconds.
         int totalSeconds = (int)hoursPicker.getValue() * 3600 + (int)minutesPicker.getValue() * 60 + (int)secondsPicker.getValue();

         // The progress dialog must be up before the thread starts, because the thread is what
         // dismisses it.
         ProgressDialogHelper.showProgress();
         DurationApplyThread t = new DurationApplyThread(this, totalSeconds);
         t.start();
         return;
      }

      if (component == rightButton) {
         ActionDispatcher.getInstance().show(new TrainingScreen(planService), true);
         return;
      }

      // Slider taps are consumed here, so they never reach the base list's handling.
      if (component instanceof SliderWidget) return;
      super.onComponent(component);
   }
}
