package app.training3;

import activity.ActivityList;
import app.core.Component;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.training2.TrainingProfile;
import app.ui.PagedListView;
import app.util.UnitFormat;
import i18n.Translations;

/**
 * Menu of the training being recorded: its title, description, sport and distance correction,
 * upload, and a new training. Each row sends its name as the command, e.g. "editTrainingTitle".
 */
public final class TrainingMenu2 extends PagedListView {

    public TrainingMenu2() {
        super("", Translations.getLine(181), "-", Translations.getLine(73), null);
        reset();
    }

    /**
     * Builds the rows from the training as it is now; the dispatcher calls it each time the menu
     * is shown, e.g. back from the sport menu.
     */
    @Override
    public final void reset() {
        synchronized (items) {
            items.clear();
            itemCount = 0;
        }
        TrainingProfile training = SessionController.getInstance().getSink();
        ActivityList sports = SessionController.getInstance().getSensorHub();
        String name = training.getName2();
        String description = training.description;
        addItem(new Widget("editTrainingTitle", "edti",
                "<" + (name == null || name.length() == 0 ? Translations.getLine(74) : name) + ">"));
        addItem(new Widget("editTrainingDescription", "edde",
                "<" + (description == null || description.length() == 0 ? Translations.getLine(75) : description) + ">"));
        addItem(new Widget("selectTrainingSport", "sp_" + training.sport, "<" + sports.translate(training.sport) + ">"));
        // Recorded plus manual distance, as the correction prompt shows it.
        addItem(new Widget("editTrainingDistance", "dist", "<" + Translations.getLine(873).replace('|', ' ') + ": "
                + UnitFormat.formatDistanceTwoDecimals((training.distance + training.manualDistance) / 1000.0) + " "
                + UnitFormat.distanceUnitLabel() + ">"));
        addItem(new RulerWidget("", null, ""));
        addItem(new Widget("trainingUpload", "updl", TrackColors.appendColorName(77, new StringBuilder("<"), ">")));
        addItem(new Widget("newTrainingConfirm", "newdoc", TrackColors.appendColorName(434, new StringBuilder("<"), ">")));
    }

    @Override
    public final void onComponent(Component component) {
        if (component instanceof Widget) {
            if (listener != null) {
                listener.onAction(component.getId(), true);
            }
            return;
        }
        super.onComponent(component);
    }

    @Override
    public final boolean onKeyPress(char c, int keyCode, boolean longPress) {
        // Back acts as the back button.
        if (keyCode == 4) {
            leftButton.notifyListener();
            return true;
        }
        return super.onKeyPress(c, keyCode, longPress);
    }
}
