/*
 * Turns the average active speed into a pace by dividing 60 by it, e.g. 12 gives 5.0, then formats
 * the result with formatHoursAsTime.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Average pace while active
 */
public final class AvgPaceActiveMetric extends CaloriesField {

    public AvgPaceActiveMetric() {
        super("avgPaceActive", 353);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        // A speed of 0 yields positive infinity here, because double division does not throw.
        double pace = 60.0 / trainingProfile.avgSpeedActive;
        return UnitFormat.formatHoursAsTime(pace);
    }
}
