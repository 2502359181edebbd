/*
 * A progress screen that builds an HTML report on its own worker thread and opens the result in
 * the browser. startAnalysis stores the report id and header flag, then starts the worker. If no
 * id was given, run reads the id, period flag and dates from its parent settings screen. A
 * primary-button press or the back key cancels the generator, waits briefly for the worker and
 * returns to the parent. The progress bar is passed to the generator, and the title label sits
 * above it.
 */
package app.training3;

import android.view.KeyEvent;
import app.browser.Browser;
import app.core.ActionDispatcher;
import app.core.Component;
import app.panel.BasePanel;
import app.report.ReportGenerator;
import app.skin.Skin;
import types.ActivityTypes;
import app.ui.MenuScreen;
import app.ui.TextPanel;
import app.ui.widgets.ProgressBar;
import i18n.Translations;
import java.util.Calendar;
import widget.TextLabel;

public final class ReportScreen extends TextPanel implements Runnable {

   /**
    * Created fresh in each run; it stays null until the worker has started, and getStatusText
    * depends on that.
    */
   ReportGenerator analyzer;
   Thread worker;

   Calendar startDate, endDate;
   String reportType;
   /**
    * When false, run replaces any start and end dates with the generator's full range.
    */
   boolean individualPeriod = false;
   boolean includeHeaders;

   /**
    * Given to the generator at construction, so the generator can report progress on the bar shown
    * on this screen.
    */
   ProgressBar statsModel = new ProgressBar();
   TextLabel chart = new TextLabel(Translations.getLine(274));

   /**
    * Set as the first step of run; cancel presses before that point are ignored.
    */
   boolean started = false;

   @Override
   public final void run() {
      started = true;
      // With no id from startAnalysis, settings come from the parent, which must then be a
      // ReportSettingsScreen for the cast to succeed.
      if (reportType == null) {
         ReportSettingsScreen parent = (ReportSettingsScreen)this.parent;
         reportType = parent.selectedItemId;
         individualPeriod = parent.individualPeriod;
         startDate = parent.startDate;
         endDate = parent.endDate;
      }

      analyzer = new ReportGenerator(statsModel);
      String html = null;
      // Without an individual period, the report covers ReportGenerator.minDate to maxDate,
      // overriding dates taken from the parent.
      if (!individualPeriod) {
         startDate = ReportGenerator.minDate;
         endDate = ReportGenerator.maxDate;
      }
      try {
         // The report id is mapped to an index that picks the generator: 0 sports, 1 calories, 2
         // weeks, 3 months, 4 training comparison. The comparison ignores the dates and uses only
         // includeHeaders. Any other index leaves html null, so nothing is opened.
         switch(ActivityTypes.ordinal(androidx.fragment.app.a_2.f(reportType))) {
            case 0:
               html = analyzer.generateSportsReport(startDate, endDate);
               break;
            case 1:
               html = analyzer.generateCaloriesReport(startDate, endDate);
               break;
            case 2:
               html = analyzer.generateWeeksReport(startDate, endDate);
               break;
            case 3:
               html = analyzer.generateMonthsReport(startDate, endDate);
               break;
            case 4:
               html = analyzer.generateTrainingComparison(includeHeaders);
               break;
         }
      } catch (IllegalArgumentException e){
         if (!cancelled && parent != null) ActionDispatcher.getInstance().show(parent, true);
         return;
      }

      // html holds a file path, so it is opened as a file URL. The follow-up menu offers a zip
      // export and is parented to this screen.
      if (!cancelled && html != null) {
         Browser.open("file://" + html, true);
         MenuScreen menu = new MenuScreen(
               2,
               "exportGeneralReportAsZip",
               Translations.getLine(222),
               Translations.getLine(255));
         menu.setParent(this);
         ActionDispatcher.getInstance().show(menu, true);
      }
   }

   public ReportScreen() {
      super("returnToParent", Translations.getLine(273), Translations.getLine(88), null, new BasePanel());
      this.setBackgroundColor(Skin.backgroundColor);
      screen.setBackgroundColor(Skin.backgroundColor);

      screen.add(chart);
      screen.add(statsModel);
   }

   public final String getStatusText() {
      // Returns the generator's zip export result, or a fixed error string when no analysis has
      // run yet.
      return (analyzer == null ? "ERROR_analyzer null" : analyzer.exportZip());
   }

   /**
    * Setting reportType here makes run skip reading settings from the parent.
    */
   public final void startAnalysis(String id, boolean includeHeaders) {
      this.reportType = id;
      this.includeHeaders = includeHeaders;
      worker = new Thread(this);
      worker.start();
   }

   /**
    * Written on the UI thread and read by the worker after generation, so a cancelled report is
    * neither opened nor followed by the export menu.
    */
   boolean cancelled = false;

   @Override
   public final void onComponent(Component component) {
      // Cancelling stops the generator first, then interrupts the worker and waits at most 5000 ms
      // for it. Any exception from the wait is ignored, so navigation back to the parent always
      // follows.
      if (component == primaryButton && started) {
         cancelled = true;
         if (analyzer != null) {
            analyzer.cancel();
            if (worker != null) {
               try {
                  worker.interrupt();
                  worker.join(5000);
               } catch (Exception e) {
               }
            }
         }
         if (parent != null) ActionDispatcher.getInstance().show(parent, true);
      }
   }

   @Override
   public final boolean onKeyPress(char key, int keyCode, boolean shift) {
      // The back key is routed through the primary button, so it cancels exactly like a tap.
      if (keyCode == KeyEvent.KEYCODE_BACK && primaryButton != null) {
         primaryButton.notifyListener();
         return true;
      }
      return super.onKeyPress(key, keyCode, shift);
   }

   @Override
   public final void layout(int x, int y, int w, int h) {
      super.layout(x, y, w, h);
      // Worked example with a 3 dp margin: the label starts 3 dp below the top bar, is 40 dp tall
      // and spans the width minus 6 dp. The 30 dp progress bar sits 3 dp under it with the same
      // width.
      int margin = ActionDispatcher.dp(3);
      chart.layout(
            x + margin,
            y + topBar.getHeight() + margin,
            w - 2 * margin,
            ActionDispatcher.dp(40));
      statsModel.layout(
            x + margin,
            chart.getTop() + chart.getHeight() + margin,
            chart.getWidth(),
            ActionDispatcher.dp(30));
   }
}
