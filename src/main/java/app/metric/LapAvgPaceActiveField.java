/*
 * Shows the selected lap's pace as 60 divided by its snapshot's averageSpeed(), formatted by
 * formatHoursAsTime; a speed of 12 gives 5.0, and zero gives Infinity rather than an exception.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

public final class LapAvgPaceActiveField extends CaloriesField {
    public LapAvgPaceActiveField() {
        super("lapAvgPaceActive", 356);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        double val = training.getSnapshot(selectedLap).averageSpeed();
        return UnitFormat.formatHoursAsTime(60 / val);
    }
}
