/*
 * A grid of report types that records which one the user tapped and asks the follow-up question.
 * The comparison entry opens a TrainingMenu; every other entry opens a two-option menu with the id
 * "setReportUseIndividualPeriod". ReportScreen later reads selectedItemId, individualPeriod,
 * startDate and endDate from this screen as its parent. The date setters also store the chosen
 * time in milliseconds through the session recorder.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.session.SessionController;
import app.ui.ItemGrid;
import app.ui.MenuScreen;
import app.ui.Widget;
import i18n.Translations;
import java.util.Calendar;

public final class ReportSettingsScreen extends ItemGrid {
   /**
    * Holds the id of the last tapped grid item, for example "weeksReport". ReportScreen maps that
    * id to a report kind.
    */
   String selectedItemId;
   boolean individualPeriod;
   Calendar startDate, endDate;

   @Override
   public final void onComponent(Component component) {
      // The action and next buttons keep the grid's own behaviour and do not change the selection.
      if (component == this.actionButton || component == this.nextButton) {
         super.onComponent(component);
         return;
      }
      // Recorded before any dialog opens, so whichever dialog follows sees the chosen id.
      this.selectedItemId = component.getId();
      Widget d;
      ActionDispatcher instance;
      if ("comparisonVectorDialog".equals(this.selectedItemId)) {
         d = new TrainingMenu();
         d.setParent(this);
         instance = ActionDispatcher.getInstance();
      } else {
         d = new MenuScreen(2,
               "setReportUseIndividualPeriod",
               Translations.getLine(270),
               Translations.getLine(271));
         d.setParent(this);
         instance = ActionDispatcher.getInstance();
      }

      instance.show(d, true);
   }

   public final void setIndividualPeriod(boolean individualPeriod) {
      this.individualPeriod = individualPeriod;
   }

   public final void setStartDate(Calendar calendar) {
      this.startDate = calendar;
      // The date is stored as a decimal millisecond string under "reportStartDateMillis"; a null
      // calendar would throw here.
      SessionController.getInstance().getRecorder().setParameter("reportStartDateMillis", new StringBuilder().append(calendar.getTimeInMillis()).toString());
   }

   public final void setEndDate(Calendar calendar) {
      this.endDate = calendar;
      SessionController.getInstance().getRecorder().setParameter("reportEndDateMillis", new StringBuilder().append(calendar.getTimeInMillis()).toString());
   }

   public ReportSettingsScreen() {
      super(Translations.getLine(195));
      // The first argument of each addItem is the id that later lands in selectedItemId; the
      // months and weeks entries share the same second argument.
      this.addItem("caloriesReport", "crp", Translations.getLine(196));
      this.addItem("sportsReport", "sportsReport", Translations.getLine(197));
      this.addItem("monthsReport", "atr", Translations.getLine(198));
      this.addItem("weeksReport", "atr", Translations.getLine(312));
      this.addItem("comparisonVectorDialog", "edde", Translations.getLine(344));
   }
}
