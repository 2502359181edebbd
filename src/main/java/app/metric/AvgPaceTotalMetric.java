/*
 * Turns the average speed over the whole activity into a pace by dividing 60 by it, e.g. 8 gives
 * 7.5, then formats it with formatHoursAsTime.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Average pace of total activity
 */
public final class AvgPaceTotalMetric extends CaloriesField {

    public AvgPaceTotalMetric() {
        super("avgPaceTotal", 354);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        // A speed of 0 yields positive infinity here, because double division does not throw.
        double pace = 60.0 / trainingProfile.avgSpeedTotal;
        return UnitFormat.formatHoursAsTime(pace);
    }
}
