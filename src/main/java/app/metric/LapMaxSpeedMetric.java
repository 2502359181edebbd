/*
 * Shows the startOffset value of the lap in MetricBase.selectedLap through
 * UnitFormat.formatDistance, the same formatter SpeedMetric uses for the current speed.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Maximum speed in current lap
 */
public final class LapMaxSpeedMetric extends SpeedDiagramField {

    public LapMaxSpeedMetric() {
        super("lapMaxSpeed", 364);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        return UnitFormat.formatDistance(trainingProfile.getSnapshot(MetricBase.selectedLap).startOffset);
    }
}
