/*
 * Shows the length of the lap in MetricBase.selectedLap by passing the snapshot's startPosition
 * value to UnitFormat.formatDuration, which TimeMetric feeds with milliseconds.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Duration of current lap
 */
public final class LapTimeMetric extends HrmStateMetric {

    public LapTimeMetric() {
        super("lapTime", 371);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        return UnitFormat.formatDuration(trainingProfile.getSnapshot(MetricBase.selectedLap).startPosition);
    }
}
