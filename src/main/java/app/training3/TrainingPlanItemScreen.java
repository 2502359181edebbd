/*
 * Edits one training plan item through a paged form. The constructor copies the item's fields into
 * sliders, spinners and rows, and readInputs copies them back, converting half-hour indexes, miles
 * and day numbers counted from the plan start. onComponent saves on the left button and deletes or
 * leaves on the right. It opens pickers for the description and the route, and otherwise refreshes
 * the labels. commitItem turns the item into a started recording: it names and describes the
 * session profile, may set a speed interval and a route, then saves the plan.
 */
package app.training3;

import activity.ActivityList;
import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;
import app.license.DistanceFormat;
import app.main.MainController;
import route.Route;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.SliderWidget;
import app.select.SwipeSelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.text.TextFormat;
import app.tracking2.TrackColors;
import app.training.Interval;
import app.training.IntervalTraining;
import app.training2.TrainingProfile;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.UnitFormat;
import i18n.Translations;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import training.TrainingPlan;
import training.TrainingPlanItem;

public final class TrainingPlanItemScreen extends PagedListView {

   /**
    * The plan supplies the item list, the duration in days and the start date used for all day
    * numbers on this screen.
    */
   TrainingPlan planService = SessionController.getInstance().getExporter();

   TrainingPlanItem item = new TrainingPlanItem();
   /**
    * True only when an item was passed in. It decides whether saving adds the item to the plan,
    * what the right button does, and whether the start-plan row appears.
    */
   boolean isExisting = false;

   Widget descriptionRow = new Widget("", null, "");

   Widget startPlanRow = new Widget("", "right", TextFormat.appendLocalized(602, new StringBuilder().append('<'), '>'));

   RulerWidget startDateRow = new RulerWidget("", "dt", "");
   /**
    * The value is a day number where 1 is the plan's start date; readInputs narrows the range from
    * 1..1000 to the plan length.
    */
   SliderWidget startDatePicker = new SliderWidget("", Translations.getLine(117), "", 1, 1, 1000);
   RulerWidget endDateRow = new RulerWidget("", "dt", "");
   SliderWidget endDatePicker = new SliderWidget("", Translations.getLine(117), "", 1, 1, 1000);

   SliderWidget intensityPercentPicker = new SliderWidget(
         "",
         Translations.getLine(128),
         " %",
         0,
         0,
         100);
   /**
    * This slider feeds item.minHeartRate, and the next one feeds item.maxHeartRate.
    */
   SliderWidget avgHeartRatePicker = new SliderWidget(
         "",
         Translations.getLine(66) + " " + Translations.getLine(131),
         "",
         0,
         0,
         200);
   SliderWidget maxHeartRatePicker = new SliderWidget(
         "",
         Translations.getLine(130) + " " + Translations.getLine(131),
         "",
         0,
         0,
         200);
   /**
    * The checkbox state is stored as item.isCompetition.
    */
   CheckBoxWidget completedCheckbox = new CheckBoxWidget("", Translations.getLine(132));

   Widget notesRow = new Widget("", null, "< ---->");

   SelectButton planTypeSpinner;
   SwipeSelectButton startTimeSpinner;
   SelectButton effortSpinner;
   SwipeSelectButton durationSpinner;
   SliderWidget distancePicker;
   SliderWidget ascentPicker;

   public TrainingPlanItemScreen(TrainingPlanItem existingItem) {
      super("", Translations.getLine(115), "-", Translations.getLine(148), Translations.getLine(existingItem != null ? 133 : 88));

      if (existingItem != null) {
         item = existingItem;
         isExisting = true;
      } else {
         // A new item ends on the plan's last day by default.
         item.trainingEnd = planService.duration;
      }

      addItem(new RulerWidget("", null, TrackColors.appendColorName(126, new StringBuilder(), ":")));
      String descr = item.description;
      descriptionRow.setLabel(descr == null ? Translations.getLine(75) : descr);
      addItem(descriptionRow);

      ActivityList activityList = SessionController.getInstance().getSensorHub();
      String[] items = activityList.getDisplayNames();
      planTypeSpinner = new SelectButton("", Translations.getLine(125), items, 0);
      // A missing sport defaults to "running" and is translated to a display name for the spinner.
      if (item.sport == null) item.sport = "running";
      planTypeSpinner.selectOption(activityList.translate(item.sport));
      addItem(planTypeSpinner);

      addItem(new RulerWidget("", null, ""));

      addItem(new RulerWidget("", null, TrackColors.appendColorName(116, new StringBuilder(), ":")));
      startDatePicker.setValue(new Float(item.trainingStart));
      addItem(startDateRow);
      addItem(startDatePicker);
      // 48 labels, one per half hour, from "00:00" to "23:30". The index times 30 gives minutes,
      // so 450 minutes is index 15, "07:30".
      String hours[] = new String[48];
      for (int n = 0; n < 24; n++) {
         hours[2 * n] = UnitFormat.twoDigits(n) + ":00";
         hours[2 * n + 1] = UnitFormat.twoDigits(n) + ":30";
      }
      // timeOfDay is in minutes; integer division picks the half hour at or before it, so 455 also
      // lands on "07:30".
      startTimeSpinner = new SwipeSelectButton("", Translations.getLine(123), hours, item.timeOfDay / 30);
      addItem(startTimeSpinner);

      addItem(new RulerWidget("", null, ""));

      addItem(new RulerWidget("", null, TrackColors.appendColorName(118, new StringBuilder(), ":")));
      endDatePicker.setValue(new Float(item.trainingEnd));
      addItem(endDateRow);
      addItem(endDatePicker);

      addItem(new RulerWidget("", null, ""));
      String[] frequency = {
            Translations.getLine(119),
            Translations.getLine(120),
            Translations.getLine(121)};
      effortSpinner = new SelectButton("", Translations.getLine(122), frequency, 0);
      // Frequency 2 or 3 selects the second or third option. Any other value keeps the first,
      // which readInputs saves back as 1.
      if (item.trainingFrequency == 2) effortSpinner.setSelectedIndex(1);
      if (item.trainingFrequency == 3) effortSpinner.setSelectedIndex(2);
      addItem(effortSpinner);

      addItem(new RulerWidget("", null, Translations.getLine(124)));
      // The duration reuses the clock labels as lengths: 90 minutes gives index 3, shown as
      // "01:30".
      durationSpinner = new SwipeSelectButton("", Translations.getLine(103), hours, item.duration / 30);

      addItem(durationSpinner);

      // speed mode 2 shows miles instead of kilometres
      double d = item.distance;
      // Distance is stored in metres but edited in whole km or miles. For example, 10000 m in
      // miles mode shows round(6.21) = 6, which readInputs turns back into 9656 m.
      int kmInt = (int)Math.round((d / 1000d) * (UnitFormat.speedMode == 2 ? .621371d : 1));
      distancePicker = new SliderWidget("", Translations.getLine(22), UnitFormat.distanceUnitLabel(), kmInt, 0, 1000);
      addItem(distancePicker);

      // Average speed uses the same miles factor, rounded to a whole number in 0..500.
      int speedInt = (int)Math.round(item.avgSpeed * (UnitFormat.speedMode == 2 ? .621371d : 1));
      ascentPicker = new SliderWidget("", Translations.getLine(127), UnitFormat.speedUnitLabel(), speedInt, 0, 500);
      addItem(ascentPicker);

      intensityPercentPicker.setValue(new Float(item.intensity));
      addItem(intensityPercentPicker);
      avgHeartRatePicker.setValue(new Float(item.minHeartRate));
      addItem(avgHeartRatePicker);
      maxHeartRatePicker.setValue(new Float(item.maxHeartRate));
      addItem(maxHeartRatePicker);
      completedCheckbox.setChecked2(item.isCompetition);
      addItem(completedCheckbox);

      addItem(new RulerWidget("", null, ""));
      addItem(new RulerWidget("", null, TextFormat.appendLocalized(595, new StringBuilder(), ':')));
      // A null route name is shown in angle brackets; only "" shows the empty placeholder.
      setNotes(item.routeFilename);
      addItem(notesRow);

      // Starting a recording from the plan is offered only for items already in the plan.
      if (isExisting) {
         addItem(new RulerWidget("", null, ""));
         addItem(startPlanRow);
      }

      // This fills the date labels, sets the slider ranges and writes the widgets' values back
      // into the item, so the item matches the form from the start.
      readInputs();
   }

   public void setNotes(String path) {
      item.routeFilename = path;
      notesRow.setLabel("".equals(path) ? "< ---->" : '<' + item.routeFilename + '>');
   }

   public void setDescription(String str) {
      item.description = str;
      descriptionRow.setLabel(str);
   }

   /**
    * Starts a new training before reading the session profile, so the name and description go to
    * the new session's profile.
    */
   public void commitItem() {
      MainController mainController = MainController.getInstance();
      mainController.startNewTraining();
      TrainingProfile profile = SessionController.getInstance().getSink();
      profile.setName(item.description);

      TrainingPlanItem planItem = item;
      StringBuilder s = new StringBuilder();
      // Lines are joined with "\n\r". Zero-valued intensity, distance, speed and heart rates, and
      // an empty route, are left out.
      if (planItem.isCompetition) s.append(Translations.getLine(132).toUpperCase() + "!\n\r");
      s.append(Translations.getLine(125) + ": " + SessionController.getInstance().getSensorHub().translate(planItem.sport) + "\n\r");
      StringBuilder descriptionLine = new StringBuilder();
      TrackColors.appendColorName(126, descriptionLine, ": ");
      s.append(descriptionLine.append(planItem.description).append("\n\r").toString());
      if (planItem.intensity != 0) {
         StringBuilder line = new StringBuilder();
         TrackColors.appendColorName(128, line, ": ");
         s.append(line.append(planItem.intensity).append("%\n\r").toString());
      }
      if (planItem.distance != 0) {
         StringBuilder line = new StringBuilder();
         TrackColors.appendColorName(22, line, ": ");
         s.append(line.append(UnitFormat.formatDistanceTwoDecimals((double)planItem.distance / 1000d)).append(' ').append(UnitFormat.distanceUnitLabel()).append("\n\r").toString());
      }
      if (planItem.avgSpeed != 0) {
         StringBuilder line = new StringBuilder();
         TrackColors.appendColorName(230, line, ": ");
         s.append(line.append(UnitFormat.formatDistance(planItem.avgSpeed)).append(' ').append(UnitFormat.speedUnitLabel()).append("\n\r").toString());
      }
      if (planItem.minHeartRate != 0) s.append(Translations.getLine(66) + " " + Translations.getLine(131) + ": " + planItem.minHeartRate + " bpm\n\r");
      if (planItem.maxHeartRate != 0) s.append(Translations.getLine(130) + " " + Translations.getLine(131) + ": " + planItem.maxHeartRate + " bpm\n\r");
      if (planItem.routeFilename != null && planItem.routeFilename.length() > 0) {
         StringBuilder line = new StringBuilder();
         TrackColors.appendColorName(595, line, ": ");
         s.append(line.append(planItem.routeFilename).append("\n\r").toString());
      }
      profile.description = s.toString();

      // Example: an average speed of 12 gives an interval from 11 to 13. The interval is set only
      // when a speed was planned.
      if (item.avgSpeed != 0){
         // speed window of one unit around the planned average speed
         IntervalTraining command = new IntervalTraining();
         Interval newInterval = command.getInterval(0);
         double avgSpeed = item.avgSpeed;
         newInterval.minSpeed = avgSpeed - 1.0;
         newInterval.maxSpeed = avgSpeed + 1.0;
         // Heart rates outside 30..250, including the 0 meaning unset, leave the interval's own
         // values.
         if (item.maxHeartRate >= 30 && item.maxHeartRate <= 250) newInterval.maxHeartRate = item.maxHeartRate;
         if (item.minHeartRate >= 30 && item.minHeartRate <= 250) newInterval.minHeartRate = item.minHeartRate;
         // Keeps max above min: with min 150 and max 140, max becomes 151.
         if (newInterval.minHeartRate >= newInterval.maxHeartRate) newInterval.maxHeartRate = newInterval.minHeartRate + 1;
         SessionController.getInstance().setAnalytics(command);
      }

      // The route is loaded only if its file exists in the cache's route directory; otherwise the
      // current route stays.
      if (item.routeFilename != null && item.routeFilename.length() > 0 && DistanceFormat.fileExists(SessionController.getInstance().getCache().routeDirectory.getDirectoryPath() + File.separatorChar + item.routeFilename)) {
         Route newRoute = new Route(item.routeFilename, false);
         SessionController.getInstance().getCache().setRoute(newRoute);
      }

      TrainingLogCalendar.getInstance().dirty = true;
      // Only a new item is added; an existing one is already in the list, so saving is enough.
      if (!isExisting) planService.items.add(item);
      planService.saveCurrent();
      // Recording starts only after the plan is saved and the calendar is marked dirty.
      mainController.startRecording(false);
   }

   @Override
   public final void onComponent(Component component) {
      // Opens a text prompt with the id "trainingPlanItemDialog", prefilled with the current
      // description.
      if (component == descriptionRow) {
         String title = Translations.getLine(126);
         String descr = item.description;
         Translations.getLine(148);
         PromptDialogItem d = new PromptDialogItem(
               "trainingPlanItemDialog",
               title,
               descr);
         d.setParent(this);
         ActionDispatcher.getInstance().show(d, true);
         return;
      }
      
      // Widget values are read first, so the saved item matches the form. The progress dialog is
      // shown before ReturnThread starts.
      if (component == leftButton) {
         readInputs();
         if (!isExisting) planService.items.add(item);
         planService.saveCurrent();

         TrainingLogCalendar.getInstance().dirty = true;

         ProgressDialogHelper.showProgress();
         ReturnThread t = new ReturnThread(this);
         t.start();
         return;
      }

      if (component == rightButton) {
         if (isExisting) {
            // The question id carries the item's index in the plan list, for example
            // "deleteTrainingPlanItem:4".
            ActionDispatcher.getInstance().showQuestion("deleteTrainingPlanItem:" + planService.items.indexOf(item), Translations.getLine(133), Translations.getLine(134));
         } else {
            // Leaving a new item returns to the calendar without adding or saving it.
            ActionDispatcher.getInstance().show(TrainingLogCalendar.getInstance(), true);
         }
         return;
      }

      if (component == notesRow) {
         RouteSelectMenu menu = new RouteSelectMenu();
         menu.setParent(this);
         // Preselects the current route in the menu when one is set.
         if (item.routeFilename != null && item.routeFilename.length() > 0) menu.selectByName(item.routeFilename);
         ActionDispatcher.getInstance().show(menu, true);
         return;
      }

      if (component == startPlanRow) {
         String title = Translations.getLine(602);
         String message = Translations.getLine(603);
         MenuScreen menu = new MenuScreen(
               2,
               "startTrainingFromPlan",
               title,
               message);
         menu.setParent(this);
         ActionDispatcher.getInstance().show(menu, true);
         return;
      }

      // Any other widget event re-reads the form, so date labels and the end-date range follow
      // each change; only paging buttons reach the base class.
      readInputs();

      if (component == upButton || component == downButton) {
         super.onComponent(component);
      }
   }

   public final void readInputs() {
      // Slider values are cast to short, so any fraction is dropped.
      item.trainingStart = (short)startDatePicker.getValue();
      Calendar c = new GregorianCalendar();
      c.setTime(planService.startDate.getTime());
      // Day 1 is the plan start, so day 3 is shown as the start date plus 2 days.
      c.add(Calendar.DAY_OF_YEAR, item.trainingStart - 1);
      startDateRow.setLabel(" " + UnitFormat.formatDate(c.getTimeInMillis()));

      item.trainingEnd = (short)endDatePicker.getValue();
      c.setTime(planService.startDate.getTime());
      c.add(Calendar.DAY_OF_YEAR, item.trainingEnd - 1);
      endDateRow.setLabel(" " + UnitFormat.formatDate(c.getTimeInMillis()));

      startDatePicker.setRange(1, planService.duration);
      // The end slider cannot go below the current start day, so the end date cannot be set before
      // the start date.
      endDatePicker.setRange(item.trainingStart, planService.duration);

      // Index 15 gives 450 minutes, that is 07:30.
      item.timeOfDay = (short)(startTimeSpinner.getSelectedIndex() * 30);

      // Spinner index 0, 1 or 2 maps to frequency 1, 2 or 3.
      int frequencyIdx = effortSpinner.getSelectedIndex();
      if (frequencyIdx == 0) item.trainingFrequency = (byte)1;
      if (frequencyIdx == 1) item.trainingFrequency = (byte)2;
      if (frequencyIdx == 2) item.trainingFrequency = (byte)3;

      // The spinner's display name is turned back into the sport's internal key before storing.
      item.sport = SessionController.getInstance().getSensorHub().reverseTranslate(planTypeSpinner.getSelectedOption());
      item.duration = (short)(durationSpinner.getSelectedIndex() * 30);
      // Example: 6 miles gives 6 / 0.621371 = 9.656 km, stored as 9656 m after truncation.
      item.distance = (int)((distancePicker.getValue() / (UnitFormat.speedMode == 2 ? .621371d : 1)) * 1000d);
      item.avgSpeed = ascentPicker.getValue() / (UnitFormat.speedMode == 2 ? .621371d : 1);
      item.intensity = (short)intensityPercentPicker.getValue();
      item.minHeartRate = (short)avgHeartRatePicker.getValue();
      item.maxHeartRate = (short)maxHeartRatePicker.getValue();
      item.isCompetition = completedCheckbox.isChecked();
   }
}
