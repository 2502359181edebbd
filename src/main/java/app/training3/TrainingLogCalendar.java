/*
 * Shows one month of training as a single scrolling list, built by reload from two sources:
 * recorded trainings found in the profile's monthly trainings directory, and training plan items
 * that fall on each day. Each day with entries gets a headline followed by its plan items and
 * recordings in time order, with extra headlines for plan weeks and for today. Widget ids lead
 * back to the data through two maps, which onComponent uses to open a plan item screen or a
 * recorded log. Arrow buttons drawn in the header change month and year and start background
 * threads, while lastMonth, lastYear and dirty let reload skip an unchanged month.
 */
package app.training3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.account.UserProfile;
import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.skin.Skin;
import app.training2.TrainingProfile;
import app.ui.PagedListView;
import app.util.UnitFormat;
import app.widget.BaseButton;
import app.widget.ToggleButton;
import activity.ActivityList;
import i18n.Translations;
import training.TimeOfDayComparator;
import training.TrainingPlan;
import training.TrainingPlanItem;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

// Month calendar of planned and recorded trainings
public final class TrainingLogCalendar extends PagedListView {
   /**
    * The single shared instance, created by getInstance.
    */
   static TrainingLogCalendar instance;
   /**
    * Maps a recorded training's directory, which is also its widget id, to its profile.
    */
   HashMap plannedByKey;
   /**
    * Maps the decimal counter in a plan item's widget id to that plan item.
    */
   HashMap planItemsByIndex;
   ToggleButton leftButton2 = new ToggleButton();
   ToggleButton rightButton2 = new ToggleButton();
   /**
    * Shown month, 0 to 11 as in Calendar. lastMonth and lastYear record the month last built and
    * start at -1, so the first reload always builds.
    */
   int month;
   int lastMonth;
   int year;
   int lastYear;
   final int todayHeadlineFg = Skin.getColor("trainingLogTodayHeadlineFG");
   final int todayHeadlineBg = Skin.getColor("trainingLogTodayHeadlineBG");
   final int dayHeadlineFg = Skin.getColor("trainingLogDayHeadlineFG");
   final int dayHeadlineBg = Skin.getColor("trainingLogDayHeadlineBG");
   final int weekHeadlineFg = Skin.getColor("trainingLogWeekHeadlineFG");
   final int weekHeadlineBg = Skin.getColor("trainingLogWeekHeadlineBG");
   final int elementFg = Skin.getColor("trainingLogElementFG");
   final int elementBg = Skin.getColor("trainingLogElementBG");
   ActivityList planner;
   /**
    * Forces the next reload to rebuild even when month and year are unchanged.
    */
   boolean dirty;

   /**
    * Seconds since midnight of the profile's start from fields 11, 12 and 13 (hour of day, minute,
    * second); 14:30:15 gives 52215.
    */
   final int secondOfDay (TrainingProfile profile)
   {
      Calendar cal;
      (cal = Calendar.getInstance()).setTimeInMillis(profile.startTime);
      return cal.get(11) * 3600 + cal.get(12) * 60 + cal.get(13);
   }

   /**
    * True only for a non-null profile whose directory is the session sink's and whose sink timer
    * is running; such an entry gets a fixed label and is not opened on tap.
    */
   final boolean isOwnedByCurrentUser (TrainingProfile item)
   {
      if (item == null) {
         return false;
      } else if (item.getTrainingDir().equals(SessionController.getInstance().getSink().getTrainingDir()) && SessionController.getInstance().getSink().getTimer().isRunning()) {
         return true;
      }

      return false;
   }

   /**
    * Only sets the flag; the list is rebuilt on the next reload call.
    */
   public final void markDirty ()
   {
      dirty = true;
   }

   // Rebuilds the list now, also when the shown month has not changed since the last build.
   public final void refresh ()
   {
      dirty = true;
      reload();
   }

   /**
    * Compares day of month, month and year only, ignoring the time of day.
    */
   final boolean isSameDay (Calendar calendar1, Calendar calendar2)
   {
      return calendar1.get(5) == calendar2.get(5) && calendar1.get(2) == calendar2.get(2) && calendar1.get(1) == calendar2.get(1);
   }

   /**
    * Returns at once unless the month changed or the flag is set. Otherwise it clears the items
    * and both maps, collects the month's trainings, walks each day of the month, and ends with
    * layout.
    */
   public final void reload ()
   {
      if (month == lastMonth && year == lastYear && !dirty) {
         return;
      } else {
         lastMonth = month;
         lastYear = year;
         dirty = false;
         setTopIndex(0);
         selectedIndex = 0;
         synchronized (items) {
            items.clear();
         }
         itemCount = 0;
         plannedByKey.clear();
         planItemsByIndex.clear();
         Calendar calendar = new GregorianCalendar(year, month, 1);
         int daysInMonth = calendar.getActualMaximum(5);
         String profileDir = UserProfile.getProfileDirectory();
         // The directory is "trainings" plus the four-digit year and two-digit month, and only
         // subdirectories starting with the two-digit year and month are taken.
         String trainingDir = "trainings" + String.format("%tY%tm",calendar,calendar);
         String dir = profileDir + File.separatorChar + trainingDir;
         String pattern = String.format("%ty%tm",calendar,calendar);
         Vector<String> dirs = new Vector<>();
         File dirFile = new File(dir);
         if (dirFile.exists()) {
            File[] values = dirFile.listFiles();
            int len = values.length;
            for (int i = 0; i < len; i++) {
               if (values[i].isDirectory() && values[i].getName().startsWith(pattern)) {
                  dirs.add(values[i].getPath());
               }
            }
         }

         // Paths are sorted by name; the per-day Collections.sort below is stable, so this order
         // breaks ties.
         Collections.sort(dirs);
         String activeDir = SessionController.getInstance().getSink().getTrainingDir();
         Vector<TrainingProfile> profiles = new Vector<>();
         for (String dir2 : dirs) {

            // The active session's directory reuses the live sink instead of loading from disk;
            // directories that fail to load are skipped.
            if (dir2.equals(activeDir)) {
               profiles.add(SessionController.getInstance().getSink());
               continue;
            }

            TrainingProfile profile;
            if ((profile = new TrainingProfile()).loadFromDir(dir2)) {
               profiles.add(profile);
            }
         }

         // Numbers plan item widgets across the whole month so their ids stay unique.
         int counter = 0;
         TrainingPlan trainingPlan = SessionController.getInstance().getExporter();
         // Days 1 to 31 are tried, and the loop stops past the month's real length.
         for (int i = 1; i < 32; i++){
            Calendar cal = Calendar.getInstance();
            try {
               cal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), i);
               if (i > daysInMonth) {
                  break;
               }
            } catch (Exception e) {
               e.printStackTrace();
               break;
            }

            Calendar planCal = new GregorianCalendar(trainingPlan.startDate.get(Calendar.YEAR), trainingPlan.startDate.get(Calendar.MONTH), trainingPlan.startDate.get(Calendar.DATE));
            // day is the whole number of days from the plan start date to this day; rounding the
            // millisecond difference absorbs days with 23 or 25 hours.
            int day = (int)Math.round(((new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))).getTime().getTime() - planCal.getTime().getTime()) / 1000L / 86400.0F);
            int week = day / 7;
            // A week headline appears on plan days 0, 7, 14 and so on within the plan's duration,
            // numbered from 1, so day 14 shows week 3.
            if (day >= 0 && day < trainingPlan.duration && day % 7 == 0) {
               RulerWidget weekheadline = new RulerWidget("", "wcal", Translations.getLine(136) + " " + (week + 1));
               addItem(weekheadline);
               weekheadline.setBackgroundColor(weekHeadlineBg);
               weekheadline.setTextColor(weekHeadlineFg);
            }

            // Today's headline also becomes the top and selected row, so the list opens at today.
            if (isSameDay(Calendar.getInstance(), cal)) {
               setTopIndex(items.size());
               selectedIndex = topIndex;
               RulerWidget todayHeadline = new RulerWidget("", (String)null, Translations.getLine(135));
               addItem(todayHeadline);
               todayHeadline.setTextStyle(1);
               todayHeadline.setTextColor(todayHeadlineFg);
               todayHeadline.setBackgroundColor(todayHeadlineBg);
            }

            // From here day is 1-based: the plan start date is day 1, matching trainingStart.
            day += 1;
            Vector<TrainingPlanItem> planned = new Vector<>();
            synchronized (trainingPlan.items) {
               for (TrainingPlanItem item : (Vector<TrainingPlanItem>) trainingPlan.items) {
                  boolean add = false;
                  // frequency 2: every day from start to end, 3: every 7th day from start to end
                  if (item.trainingStart == day) {
                     add = true;
                  } else if (item.trainingFrequency == 2 && day >= item.trainingStart && day <= item.trainingEnd) {
                     add = true;
                  } else if (item.trainingFrequency == 3 && day >= item.trainingStart && day <= item.trainingEnd && (day -  item.trainingStart) % 7 == 0) {
                     add = true;
                  }
                  if (add) {
                     planned.add(item);
                  }
               }
            }


            // Plan items are sorted by time of day, then recordings from the same calendar day are
            // appended and the whole day is sorted again below.
            Collections.sort(planned, new TimeOfDayComparator());
            Vector records = new Vector();
            for (TrainingPlanItem t : planned) {
               records.add(t);
            }

            for (TrainingProfile profile : profiles) {
               Calendar started;
               (started = Calendar.getInstance()).setTimeInMillis(profile.startTime);
               if (isSameDay(started, cal)) {
                  records.add(profile);
               }
            }



            if (records.size() > 0) {
               // The headline is the short weekday name and day of month, plus the plan day when
               // it lies within the plan.
               String date = String.format("%ta", cal) + " " + i;
               if (day > 0 && day <= trainingPlan.duration) {
                  date = date + ", " + Translations.getLine(95) + " " + day;
               }

               RulerWidget dayLabel = new RulerWidget("", (String)null, date);
               addItem(dayLabel);
               dayLabel.setTextColor(isSameDay(Calendar.getInstance(), cal) ? todayHeadlineFg : dayHeadlineFg);
               dayLabel.setBackgroundColor(dayHeadlineBg);
               Collections.sort(records, new TimeComparator(this));

               for (Object record : records) {
                  if (record instanceof TrainingPlanItem) {
                     TrainingPlanItem plannedItem = (TrainingPlanItem) record;

                     // Sports with the planner preference enabled get their own sprite, and their
                     // translated name is later removed from the summary.
                     boolean mine = planner.isPreferenceEnabled(plannedItem.sport);
                     String sprite = mine ?  "spr_"+plannedItem.sport:"spr_default";
                     String summary = "";
                     String sep = "";
                     // timeOfDay is minutes since midnight and is shown as hours and minutes, so
                     // 90 gives 01:30.
                     long minutes = (long) plannedItem.timeOfDay;
                     String time = String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
                     sep += time + " ";


                     sep += "("+UnitFormat.formatSeconds(plannedItem.duration)+") ";
                     sep += SessionController.getInstance().getSensorHub().translate(plannedItem.sport) + " ";
                     // Intensity, distance, speed and heart rates are appended only when non-zero,
                     // each followed by a space; distance is divided by 1000 before formatting.
                     if (plannedItem.intensity != 0) {
                        sep += plannedItem.intensity + "% ";
                     }

                     if (plannedItem.distance != 0) {
                        double dist = plannedItem.distance;
                        dist /= 1000.0D;
                        sep += UnitFormat.formatDistanceTwoDecimals(dist) + UnitFormat.distanceUnitLabel() + " ";
                     }

                     if (plannedItem.avgSpeed != 0) {
                        sep += UnitFormat.formatDistance((double) plannedItem.avgSpeed) + UnitFormat.speedUnitLabel() + " ";
                     }

                     if (plannedItem.minHeartRate != 0) {
                        sep += "minHR:" + plannedItem.minHeartRate + " ";
                     }

                     if (plannedItem.maxHeartRate != 0) {
                        sep += "maxHR:" + plannedItem.maxHeartRate + " ";
                     }

                     summary += sep;

                     summary += " "+plannedItem.description;

                     if (mine){
                        summary = summary.replace(planner.translate(plannedItem.sport)+" ", "");
                     }

                     Widget entry;
                     (entry = new Widget("trainingPlanItem:" + counter, sprite, summary)).useTwoLines();
                     addItem(entry);
                     entry.setBackgroundColor(elementBg);
                     entry.setTextColor(elementFg);
                     planItemsByIndex.put("" + counter, plannedItem);
                     counter++;

                  }

                  if (record instanceof TrainingProfile) {
                     TrainingProfile existing = (TrainingProfile) record;
                     boolean mine = planner.isPreferenceEnabled(existing.sport);
                     String sprite = mine ?  "sp_"+existing.sport:"sp_default";
                     // The running training shows a fixed label instead of its summary line.
                     String summaryLine = isOwnedByCurrentUser(existing) ? Translations.getLine(339) : existing.getSummaryLine();
                     if (mine){
                        summaryLine = summaryLine.replace(planner.translate(existing.sport)+" ", "");
                     }
                     Widget entry;
                     (entry = new Widget(existing.getTrainingDir(), sprite, summaryLine)).useTwoLines();
                     this.addItem(entry);
                     entry.setBackgroundColor(elementBg);
                     entry.setTextColor(elementFg);
                     plannedByKey.put(existing.getTrainingDir(), existing);
                  }

               }


            }
         }



         // placeholder entry when the month has no items
         if (items.size() ==0){
            addItem(new RulerWidget("", (String)null, Translations.getLine(342)));
         }



         // Layout is re-run with the current bounds so the rebuilt items get positions.
         skipAd();
         layout(x, y, width, height);
      }
   }

   /**
    * Arrow buttons step month and year with wraparound, show a progress dialog and start a worker
    * thread. Any list widget opens the selected row: plan items by their id prefix, recordings by
    * directory unless running, and rows with an empty id notify their own listener.
    */
   @Override
   public final void onComponent (Component component)
   {
      Thread worker;
      if (component == leftButton2) {
         // Going back from month 0 wraps to 11 of the previous year; the right arrow wraps 11 to 0
         // of the next year.
         if (--month < 0) {
            month = 11;
            year--;
         }
         ProgressDialogHelper.showProgress();
         (worker = new AnalysisWorker(this)).start();
         return;
      } else if (component == rightButton2) {
         if (++month > 11) {
            year++;
            month = 0;
         }
         ProgressDialogHelper.showProgress();
         (worker = new ReportTask(this)).start();
         return;
      } else if (component instanceof Widget) {
         if (items.isEmpty()) {
            return;
         }

         // The selected row, not the touched component, decides what opens; an out-of-range
         // selection falls back to row 0.
         if (selectedIndex < 0 || selectedIndex >= items.size()) {
            selectedIndex = 0;
         }

         BaseButton rulerWidget = (BaseButton)items.get(selectedIndex);
         String key = rulerWidget.getId();
         if (rulerWidget instanceof Widget) {
            if (key != null && key.length() > 0) {
               if (key.startsWith("trainingPlanItem:")){
                  key = key.replace("trainingPlanItem:", "");
                  TrainingPlanItem select = (TrainingPlanItem) planItemsByIndex.get(key);
                  ActionDispatcher.getInstance().show(new TrainingPlanItemScreen(select), true);
                  return;
               }
               TrainingProfile selectedItem = (TrainingProfile) plannedByKey.get(key);
               // The running training is not opened; other recordings open through an OpenLogTask
               // thread behind a progress dialog.
               if (!isOwnedByCurrentUser(selectedItem)) {
                  ProgressDialogHelper.showProgress();
                  (new OpenLogTask(selectedItem)).start();
               }

               return;
            } else {
               rulerWidget.notifyListener();
            }
         }
         return;
      } else {
         if (component == leftButton) {
            ActionDispatcher.getInstance().show(new TrainingMenuDialog(), true);
            return;
         }

         // The right button reports this view's id to its listener.
         if (component == rightButton) {
            if (listener != null) {
               listener.onAction(id, true);
            }

            return;
         }
      }

      super.onComponent(component);
   }

   @Override
   public final void onDetach ()
   {
   }

   /**
    * Key 4 triggers the right button, 21 and 22 step the month back and forward through the arrow
    * buttons, and other keys go to the list; handled keys return true.
    */
   @Override
   public final boolean onKeyPress (char keyChar, int keyCode, boolean keyUp)
   {
      if (keyCode == 4 && rightButton != null) {
         rightButton.notifyListener();
      } else {
         BaseButton arrow;
         if (keyCode == 21) {
            arrow = leftButton2;
         } else {
            if (keyCode != 22) {
               return super.onKeyPress(keyChar, keyCode, keyUp);
            }

            arrow = rightButton2;
         }

         arrow.notifyListener();
      }

      return true;
   }

   /**
    * Both arrow buttons see the touch before the list, and the touch is always reported as
    * handled.
    */
   @Override
   public final boolean onTouchDown (int x, int y)
   {
      leftButton2.onTouchDown(x, y);
      rightButton2.onTouchDown(x, y);
      super.onTouchDown(x, y);
      return true;
   }

   /**
    * Same order as onTouchDown: arrows first, then the list.
    */
   @Override
   public final boolean onTouchUp (int x, int y)
   {
      leftButton2.onTouchUp(x, y);
      rightButton2.onTouchUp(x, y);
      super.onTouchUp(x, y);
      return true;
   }

   /**
    * After the list, draws the arrows, a centred title at dp(20) and the shown month name and year
    * at dp(40), in paint colour -1, which is opaque white as an ARGB int.
    */
   @Override
   public final void onDraw (Canvas canvas)
   {
      super.onDraw(canvas);
      leftButton2.onDraw(canvas);
      rightButton2.onDraw(canvas);
      String text = Translations.getLine(439);
      Rect bounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), bounds);
      int textWidth = bounds.width();
      paint.setColor(-1);
      canvas.drawText(text, (float)(x + ((width - textWidth) / 2)), (float)(y + ActionDispatcher.dp(20)), paint);
      GregorianCalendar shown = new GregorianCalendar(year, month, 1);
      text = String.format("%tB %tY", shown, shown);
      paint.getTextBounds(text, 0, text.length(), bounds);
      textWidth = bounds.width();
      canvas.drawText(text, (float)(x + ((width - textWidth) / 2)), (float)(y + ActionDispatcher.dp(40)), paint);
   }

   /**
    * The list gets the full area; the arrows are dp(40) high and three quarters as wide, 30 by 40
    * when dp(40) is 40, placed at the left and right edges dp(2) below the top.
    */
   @Override
   public final void layout (int lx, int ly, int width, int height)
   {
      super.layout(lx, ly, width, height);
      height = ActionDispatcher.dp(40);
      int buttonWidth = height * 3 / 4;
      leftButton2.layout(lx, ly + ActionDispatcher.dp(2), buttonWidth, height);
      rightButton2.layout(lx + width - buttonWidth, ly + ActionDispatcher.dp(2), buttonWidth, height);
   }

   /**
    * Starts at the current month and year, with both arrow buttons sending their events to this
    * view.
    */
   private TrainingLogCalendar ()
   {
      super("", "", "-", Translations.getLine(592), Translations.getLine(73));

      plannedByKey = new HashMap();
      planItemsByIndex = new HashMap();
      month = 0;
      lastMonth = -1;
      year = 0;
      lastYear = -1;
      new Paint();
      planner = SessionController.getInstance().getSensorHub();

      dirty = true;
      setItemHeight(30);
      setHeaderHeight(ActionDispatcher.dp(44));
      leftButton2.loadImages("left");
      leftButton2.setListener(this);
      rightButton2.loadImages("right");
      rightButton2.setListener(this);
      Calendar cal = Calendar.getInstance();
      month = cal.get(Calendar.MONTH);
      year = cal.get(Calendar.YEAR);
   }

   /**
    * Creates the calendar on the first call and returns the same one afterwards.
    */
   public static TrainingLogCalendar getInstance ()
   {
      if (instance == null) {
         instance = new TrainingLogCalendar();
      }

      return instance;
   }

}
