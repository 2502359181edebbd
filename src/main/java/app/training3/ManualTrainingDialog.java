/*
 * Edits one training entered by hand. The constructor loads an existing training.xml or starts a
 * one-hour default, then builds a list of items for name, description, sport, start date and time,
 * duration, distance and calories. Tapping a text item opens a prompt dialog parented to this
 * view, and the public setters store the typed value in the TrainingProfile and relabel the item.
 * The start time is rebuilt from the date held in calendar plus the selected half-hour slot, so
 * date changes and slot changes both pass through commitStartTime. The left button saves the
 * profile as XML, marks the training log calendar dirty and returns to the training menu.
 */
package app.training3;

import app.zalreto.ReportFormat;
import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.PromptDialogItem;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.SwipeSelectButton;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.training2.TrainingProfile;
import app.ui.DateListener;
import app.ui.DatePicker;
import app.ui.PagedListView;
import app.ui.Widget;
import app.util.UnitFormat;
import activity.ActivityList;
import i18n.Translations;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ManualTrainingDialog extends PagedListView implements DateListener {
   /**
    * The training being edited; every setter writes into it and the left button saves it.
    */
   TrainingProfile training;
   SelectButton sportPicker;
   app.select.Widget startDateItem;
   SwipeSelectButton startTimeItem;
   app.select.Widget nameItem;
   app.select.Widget descriptionItem;
   app.select.Widget durationItem;
   app.select.Widget distanceItem;
   app.select.Widget caloriesItem;
   DatePicker returnItem;
   /**
    * Only the year, month and day of this calendar are read by commitStartTime; its time of day is
    * ignored.
    */
   Calendar calendar;

   public final void setDistance (String value)
   {
      double distance = 0.0D;
      // Accepts a decimal comma, so "3,5" parses as 3.5; unparseable text leaves distance at 0.
      value = value.replace(',', '.');
      try {
         distance = Double.parseDouble(value);
      } catch (Exception e) {
      }

      // In speedMode 1 the value is only multiplied by 1000; otherwise it is also divided by
      // 0.621371, the miles per kilometre ratio, so 5 becomes about 8046.7.
      if (UnitFormat.speedMode == 1) {
         distance = distance * 1000.0D / 1.0D;
      } else {
         distance = distance * 1000.0D / 0.621371D;
      }

      training.manualDistance = distance;
      app.select.Widget item = distanceItem;
      StringBuilder label = new StringBuilder();
      ReportFormat.appendLocalized(22, label, ": ");
      String text = label.toString();
      // The stored value is divided back by 1000 for the two-decimal label.
      double km = training.manualDistance / 1000.0;
      text = text + UnitFormat.formatDistanceTwoDecimals(km) + " " + UnitFormat.distanceUnitLabel();
      item.setLabel(text);
      // Calories are recomputed after every distance change.
      refreshCalories();
   }

   public final void setDuration (String string)
   {
      // Two parts are read as hours and minutes, three as hours, minutes and seconds: "1:30" gives
      // 5400 and "0:45:10" gives 2710.
      String[] parts = UnitFormat.split(string, ':');
      int seconds = 0;
      if (parts.length == 2) {
         try {
            seconds = (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60;
         } catch (Exception e) {
         }
      } else if (parts.length == 3) {
         try {
            seconds = (Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60 + Integer.parseInt(parts[2]);
         } catch (Exception e) {
         }
      }

      // Any other part count, a parse error or a result of zero or less falls back to 3600
      // seconds.
      if (seconds <= 0){
         seconds = 3600;
      }

      training.manualDurationSec = seconds;
      app.select.Widget item = durationItem;
      StringBuilder label = new StringBuilder();
      ReportFormat.appendLocalized(103, label, ": ");
      String text = label.append(UnitFormat.formatSeconds(training.manualDurationSec)).toString();
      item.setLabel(text);

      refreshCalories();
   }

   /**
    * Writes the picker's sport into training.sport before computeCalories is called, then shows
    * the result divided by 1000 and truncated, so 452300 displays as 452 kcal.
    */
   final void refreshCalories(){
      training.sport = (SessionController.getInstance().getSensorHub()).reverseTranslate(sportPicker.getSelectedOption());
      app.select.Widget item = caloriesItem;
      StringBuilder label = new StringBuilder();
      ReportFormat.appendLocalized(196, label, ": ");
      item.setLabel(label.append((int) (training.computeCalories() / 1000.0)).append(" kcal").toString());
   }

   /**
    * Reads training.startTime, so commitStartTime must run first for a new date or slot to show up
    * here.
    */
   final void refreshStartDate(){
      startDateItem.setLabel("<"+UnitFormat.formatDate(training.startTime)+">");
   }

   /**
    * A text item opens a prompt with its own id string, this view as parent and the current value
    * as its start text; the start date item shows the date picker; the left button saves; any
    * other select widget re-commits the start time.
    */
   @Override
   public final void onComponent (Component component)
   {
      Widget dialog;
      if (component == nameItem) {
         String title = Translations.getLine(106);
         String name = training.getName2();
         Translations.getLine(148);
         (dialog = new PromptDialogItem("manualTrainingProfileDialog:title", title, name)).setParent(this);
         ActionDispatcher.getInstance().show(dialog, true);
      } else if (component == descriptionItem) {
         String title = Translations.getLine(126);
         String description = training.description;
         Translations.getLine(148);
         (dialog = new PromptDialogItem("manualTrainingProfileDialog:description", title, description)).setParent(this);
         ActionDispatcher.getInstance().show(dialog, true);
      } else if (component == durationItem) {
         String title = Translations.getLine(107) + " " + Translations.getLine(150);
         String duration;
         // A zero duration is offered as "00:00" instead of going through formatSeconds.
         if (training.manualDurationSec == 0) {
            duration = "00:00";
         } else {
            duration = UnitFormat.formatSeconds(training.manualDurationSec);
         }

         Translations.getLine(148);
         (dialog = new PromptDialogItem("manualTrainingProfileDialog:duration", title, duration)).setParent(this);
         ActionDispatcher.getInstance().show(dialog, true);
      } else if (component == distanceItem) {
         String title = Translations.getLine(22) + " (" + UnitFormat.distanceUnitLabel() + ")";
         // The prompt starts from the stored distance divided by 1000, the same value the distance
         // label shows.
         String distance = UnitFormat.formatDistanceTwoDecimals(training.manualDistance / 1000.0);
         Translations.getLine(148);
         (dialog = new PromptDialogItem("manualTrainingProfileDialog:distance", title, distance)).setParent(this);
         ActionDispatcher.getInstance().show(dialog, true);
      } else if (component == caloriesItem) {
         String title = TrackColors.appendColorName(196, new StringBuilder(), " (kcal)");
         String calories = (new StringBuilder()).append("").append((int) (training.computeCalories() / 1000.0)).toString();
         Translations.getLine(148);
         (dialog = new PromptDialogItem("manualTrainingProfileDialog:calories", title, calories)).setParent(this);
         ActionDispatcher.getInstance().show(dialog, true);
      } else if (component == startDateItem) {
         ActionDispatcher.getInstance().show(returnItem, true);
      } else if (component == leftButton) {
         // The start time and sport are read from their widgets again right before saveXml, so the
         // saved profile matches what is shown.
         commitStartTime();
         training.sport = (SessionController.getInstance().getSensorHub()).reverseTranslate(sportPicker.getSelectedOption());
         training.saveXml(null);
         // Marks the shared calendar dirty so its next reload rebuilds the month with this
         // training.
         TrainingLogCalendar.getInstance().markDirty();
         component = (Component) (new TrainingMenuDialog());
         ActionDispatcher.getInstance().show((Widget) component, true);
      } else {

         if (component instanceof app.select.Widget){
            // any other item: re-read the start time, then refresh date and calories

            commitStartTime();
            refreshStartDate();
            refreshCalories();
         } else {
            super.onComponent(component);
         }
      }
   }

   /**
    * Rebuilds training.startTime from calendar fields 1, 2 and 5 (year, month, day of month) and
    * the selected half-hour slot, with seconds at 0. For example, slot 29 is 870 minutes, giving
    * 14:30.
    */
   final void commitStartTime(){
      int slotIndex = startTimeItem.getSelectedIndex();
      int minutesFromMidnight = slotIndex * 30;
      int hour = minutesFromMidnight / 60;
      int minute = minutesFromMidnight % 60;
      Calendar datePart = new GregorianCalendar(calendar.get(1), calendar.get(2), calendar.get(5), hour, minute, 0);
      training.startTime = datePart.getTimeInMillis();
   }

   /**
    * Parses an integer, 0 on failure, and passes it multiplied by 1000 to addCalorieAdjustment
    * before relabelling calories; "50" adds 50000.
    */
   public final void setElapsedSeconds (String value)
   {
      int s = 0;
      try {
         s = Integer.parseInt(value);
      } catch (Exception e) {
      }

      training.addCalorieAdjustment(s*1000);
      refreshCalories();
   }

   /**
    * string must not be null; an empty string is stored but the label shows a placeholder line.
    */
   public final void setDescription (String string)
   {
      training.description = string;
      descriptionItem.setLabel(string.length() == 0 ? Translations.getLine(75) : string);
   }

   /**
    * Same rule as setDescription: null is not accepted and empty shows a placeholder.
    */
   public final void setName (String string)
   {
      training.setName(string);
      nameItem.setLabel(string.length() == 0 ? Translations.getLine(74) : string);
   }

   /**
    * Keeps the picked date, then re-commits so it combines with the current half-hour slot before
    * the label is redrawn.
    */
   @Override
   public final void onDateChanged(Calendar datePart) {
      calendar = datePart;
      commitStartTime();
      refreshStartDate();
   }


   /**
    * Key code 4 is forwarded to the right button when one exists and reported as handled; other
    * keys go to the list.
    */
   @Override
   public final boolean onKeyPress (char key, int keyCode, boolean value)
   {
      if (keyCode == 4 && rightButton != null) {
         rightButton.notifyListener();

         return true;
      } else {
         return super.onKeyPress(key, keyCode, value);
      }
   }

   /**
    * selectedTraining is a training directory whose training.xml is loaded; null starts a new
    * training lasting 3600 seconds. Items are added in display order, each labelled from the
    * loaded or default profile.
    */
   public ManualTrainingDialog(String selectedTraining)
   {
      super("trainingLogDialog", Translations.getLine(147), "-", Translations.getLine(148), Translations.getLine(88));
      training = new TrainingProfile();
      nameItem = new app.select.Widget("", null, "< >");
      descriptionItem = new app.select.Widget("", null, "< >");
      startDateItem = new app.select.Widget("startDate", "dt", "< >");
      durationItem = new app.select.Widget("", "time", "< >");
      distanceItem = new app.select.Widget("", null, "< >");
      caloriesItem = new app.select.Widget("", "food", "< >");
      returnItem = new DatePicker("returnToParent", Translations.getLine(99), Translations.getLine(224), Calendar.getInstance(), Translations.getLine(148), null);
      // Until a date is picked, commitStartTime uses the date of training.startTime.
      calendar = new GregorianCalendar();

      returnItem.setParent(this);
      if (selectedTraining != null) {
         training.loadXml(selectedTraining + File.separatorChar + "training.xml");
      } else {
         training.manualDurationSec = 3600;
      }


      addItem(new RulerWidget("", "edti", TrackColors.appendColorName(106, new StringBuilder(), ":")));
      // Name and description labels get a leading space, and a placeholder line when the value is
      // null or empty.
      nameItem.setLabel(" "+((training.getName2() == null || training.getName2().length() == 0) ? Translations.getLine(74):training.getName2()));
      addItem(nameItem);
      addItem(new RulerWidget("", "edde", TrackColors.appendColorName(126, new StringBuilder(), ":")));
      descriptionItem.setLabel(" "+ ((training.description == null || training.description.length() == 0) ? Translations.getLine(75):training.description));
      addItem(descriptionItem);

      ActivityList sportList = (SessionController.getInstance().getSensorHub());
      String[] sportOptions = sportList.getDisplayNames();
      sportPicker = new SelectButton("", Translations.getLine(125), sportOptions, 0);
      // The picker selects the display name matching the loaded sport.
      sportPicker.selectOption(sportList.translate(training.sport));

      addItem(sportPicker);
      addItem(new RulerWidget("", null, ""));
      addItem(new RulerWidget("", null, TrackColors.appendColorName(99, new StringBuilder(), ":")));

      // A training whose startTime is 0 starts at the current time.
      if (training.startTime == 0L) {
         training.startTime = Calendar.getInstance().getTimeInMillis();
      }

      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(training.startTime);
      // cal supplies the slot below, and calendar now carries the training's date for
      // commitStartTime.
      calendar.setTimeInMillis(training.startTime);

      addItem(startDateItem);

      // 48 labels, two per hour: index 2h is h:00 and 2h+1 is h:30, so slot indices match
      // commitStartTime's multiplication by 30.
      String[] halfHourOptions = new String[48];
      for (int i = 0; i < 24; i++) {
         halfHourOptions[i * 2]     = UnitFormat.twoDigits(i) + ":00";
         halfHourOptions[i * 2 + 1] = UnitFormat.twoDigits(i) + ":30";
      }

      // The slot comes from training.startTime. For example, 14:47 is
      // 887 minutes, which is slot 29 (14:30).
      int minutesNow   = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
      int selectedSlot = minutesNow / 30;  // nearest half hour slot (floor)
      startTimeItem = new SwipeSelectButton("", Translations.getLine(123),
                                         halfHourOptions, selectedSlot);
      addItem(startTimeItem);
      // Runs after startTime is final so the date label matches the loaded or default time.
      refreshStartDate();
      addItem(new RulerWidget("", null, ""));

      StringBuilder durationLabel = new StringBuilder();
      ReportFormat.appendLocalized(103, durationLabel, ": ");
      durationItem.setLabel(durationLabel.append(UnitFormat.formatSeconds(training.manualDurationSec)).toString());
      addItem(durationItem);
      StringBuilder distanceLabel = new StringBuilder();
      ReportFormat.appendLocalized(22, distanceLabel, ": ");
      distanceItem.setLabel(distanceLabel.append(UnitFormat.formatDistanceTwoDecimals(training.manualDistance / 1000.0D)).append(" ").append(UnitFormat.distanceUnitLabel()).toString());
      addItem(distanceItem);
      // Calories are labelled before the item is added, using the sport just selected in the
      // picker.
      refreshCalories();
      addItem(caloriesItem);

   }

}
