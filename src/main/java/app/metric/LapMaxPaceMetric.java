/*
 * Turns the startOffset value of the lap in MetricBase.selectedLap into a pace by dividing 60 by
 * it, e.g. 15 gives 4.0, then formats it with formatHoursAsTime.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Best pace of this lap
 */
public final class LapMaxPaceMetric extends CaloriesField {

    public LapMaxPaceMetric() {
        super("lapMaxPace", 355);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        double pace = 60.0 / trainingProfile.getSnapshot(MetricBase.selectedLap).startOffset;
        return UnitFormat.formatHoursAsTime(pace);
    }
}
