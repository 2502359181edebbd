/*
 * Menu for comparing trainings held in ComparisonList. It shows one row per listed training,
 * controls to choose the comparison kind and start it, and an entry to the training log. The left
 * button removes the selected training and reopens the menu, so the rows always mirror the shared
 * list. The comparison runs ReportScreen with the session sink set to the first listed training,
 * then puts the recording back as the sink. The training-log entry hands its work to a
 * MenuActionThread.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import app.report.ComparisonList;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.training2.TrainingProfile;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import i18n.Translations;

import java.util.Vector;

public final class TrainingMenu extends PagedListView {
    /**
     * The list from ComparisonList.getItems is held as this field, and removals below go through
     * it.
     */
    Vector<TrainingProfile> sports = ComparisonList.getItems();

    /**
     * Kept as fields so onComponent can recognise these entries by identity.
     */
    Widget redlItem = new Widget("", "redl", TrackColors.appendColorName(341, android.support.v4.media.i_2.a("<"), ">"));
    Widget trainingLogItem = new Widget("goToTrainingLog", "tldl", TrackColors.appendColorName(347, android.support.v4.media.i_2.a("<"), ">"));

    SelectButton compareItem = new SelectButton("", Translations.getLine(251),
            new String[]{
                    Translations.getLine(252),
                    Translations.getLine(253)
            }, 0);

    public TrainingMenu() {

        super("", Translations.getLine(340), "-", Translations.getLine(133),
                Translations.getLine(73));

        // A header ruler is item 0, so training rows occupy indexes 1 to sports.size().
        addItem(new RulerWidget("", null, TrackColors.appendColorName(345, new StringBuilder(), ":")));

        for (TrainingProfile log : (Iterable<TrainingProfile>) sports) {
            addItem(new Widget("",
                    null, log.getSummaryLine()));
        }

        if (sports.size() > 0) {
            addItem(new RulerWidget("", null, ""));

            addItem(new RulerWidget("", null, TrackColors.appendColorName(346, new StringBuilder(), ":")));

            addItem(compareItem);

            addItem(redlItem);
        } else
            addItem(new Widget("", null, Translations.getLine(342)));

        addItem(new RulerWidget("", null, ""));

        addItem(trainingLogItem);
    }

    @Override
    public final void onComponent(Component _component) {

        if (_component == leftButton) {
            // The range check keeps the header and the entries after the training rows from being
            // taken for a training; for example selectedIndex 2 picks sports element 1.
            if (selectedIndex > 0 && selectedIndex <= sports.size())
                if (sports.size() > 0) {

                    String path = ((TrainingProfile) sports.elementAt(selectedIndex - 1))
                            .getTrainingDir();
                    // The first entry whose training directory matches the selected one is removed
                    // from the list.
                    for (TrainingProfile log : (Iterable<TrainingProfile>) sports) {
                        if (log.getTrainingDir() == path) {
                            sports.remove(log);
                            break;
                        }
                    }

                    // start new training menu
                    app.ui.Widget ts = new TrainingMenu();
                    ts.setParent(getParent());
                    ActionDispatcher.getInstance().show(ts, true);
                }
            return;
        }

        if (_component == trainingLogItem) {
            // The progress dialog is dismissed by MenuActionThread when action 0 completes.
            ProgressDialogHelper.showProgress();
            MenuActionThread t = new MenuActionThread(this, 0);
            t.start();
            return;
        }

        if (_component == redlItem) {
            if (sports.size() == 0)
                return;

            TrainingProfile recording = SessionController.getInstance().getSink();

            // While the recording's timer runs, a menu screen opens instead of the comparison and
            // the analysis does not start.
            if (recording.getTimer().isRunning()) {
                MenuScreen m = new MenuScreen(1,
                        "returnToParent",
                        Translations.getLine(195),
                        Translations.getLine(639));

                m.setParent(this);

                ActionDispatcher.getInstance().show(m, true);

                return;
            }

            ReportScreen reportScreen = new ReportScreen();

            ActionDispatcher.getInstance().show(reportScreen, true);

            // The first listed training is the sink only while startAnalysis runs; the recording
            // is put back right after, so this order must be kept.
            SessionController.getInstance().setSink((TrainingProfile) sports
                    .elementAt(0));

            reportScreen.startAnalysis("trainingComparison",
                    compareItem.getSelectedIndex() ==
                            1);

            SessionController.getInstance().setSink(recording);
            return;
        }

        if (_component == rightButton) {
            if (getParent() != null) {
                ActionDispatcher.getInstance().show(getParent(), true);
                return;
            }
        }

        // Training rows and other Widgets do nothing when tapped and never reach the superclass.
        if (_component instanceof Widget) {
            return;
        }

        super.onComponent(_component);
    }

    @Override
    public final boolean onKeyPress(char c, int key_code, boolean up) {
        // Key code 4 acts as a press of the right button, which returns to the parent.
        if (key_code == 4 && rightButton != null) {
            rightButton.notifyListener();
            return true;
        }

        return super.onKeyPress(c, key_code, up);
    }

}
