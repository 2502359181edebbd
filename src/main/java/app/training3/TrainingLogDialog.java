/*
 * Lists the training plan files (.tml, except _current_.tml) sorted by name, one widget per file,
 * with the file name as its id. Choosing one loads that plan, saves it as current, installs it as
 * the session exporter and marks the calendar dirty. When no files exist the constructor moves
 * rightButton into the left slot, so that button and the back key still work.
 */
package app.training3;

import app.core.Component;
import app.select.Widget;
import app.session.SessionController;
import app.ui.PagedListView;
import app.widget.BaseButton;
import i18n.Translations;
import training.TrainingPlan;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public final class TrainingLogDialog extends PagedListView {


    @Override
    public final void onComponent(Component c) {

        // With no items, nothing is loaded, even if leftButton now holds the former rightButton.
        if (items.size() > 0 && (c == leftButton || c instanceof Widget)) {

            // Widget ids are the full file names, extension included, as added by the constructor.
            String tlname = c instanceof Widget ? c.getId() : ((BaseButton) items.elementAt(selectedIndex)).getId();

            // Load a training log
            TrainingPlan exp = new TrainingPlan(false);
            // A failed load leaves the current plan as it is.
            try { exp.load(tlname); } catch (Exception e) { super.onComponent(c); return; }

            // Saves as current only after a successful load; installing the exporter and marking
            // the calendar dirty make the calendar refresh from the new plan.
            exp.saveCurrent();

            SessionController.getInstance().setExporter(exp);

            TrainingLogCalendar.getInstance().dirty = true;

        }

        super.onComponent(c);
    }

    public TrainingLogDialog() {

        super("trainingLogDialog", Translations.getLine(146), "-", Translations.getLine(148), Translations.getLine(88));

        String path = TrainingPlan.getPlansDirectory();
        File  fs = new File(path);
        String[] list = fs.list();

        Vector<String> rules = new Vector<String>();
        for (String name : list) {
            if (name.endsWith(".tml") && !"_current_.tml".equals(name)) {
                rules.add(name);
            }
        }



        // Sorts by String order, so upper-case names come before lower-case ones.
        Collections.sort(rules);

        for (String s : rules) {

                Widget w = new Widget(s, null, s);
                addItem(w);
        }

        if (rules.size() == 0) {
            // With an empty list the right button moves to the left slot and rightButton becomes
            // null, so onKeyPress then leaves the back key to the superclass.
            leftButton = rightButton;
            rightButton = null;
        }

    }

    //========================== KEY PRESS ============================

    @Override
    public final boolean onKeyPress(char c, int code, boolean isRepeat) {

        boolean backPressed = false;

        // Back triggers rightButton's listener when one exists and consumes the key; otherwise
        // default handling applies.
        if (code == 4 // back key
                && rightButton != null) {

            rightButton.notifyListener();

            backPressed = true;
        }

        if (!backPressed) {
            return super.onKeyPress(c, code, isRepeat);
        }

        return true;

    }

}
