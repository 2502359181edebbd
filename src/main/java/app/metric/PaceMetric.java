/*
 * Turns the last entry's weight value into a current pace by dividing 60 by it, e.g. 10 gives 6.0,
 * then formats it with formatHoursAsTime.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Current pace
 */
public final class PaceMetric extends CaloriesField {

    public PaceMetric() {
        super("pace", 330);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        double pace = 60.0 / trainingProfile.getLastEntry().weight;
        return UnitFormat.formatHoursAsTime(pace);
    }

}
