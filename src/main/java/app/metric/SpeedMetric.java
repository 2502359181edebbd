/*
 * Shows the current speed by passing the last entry's weight value to UnitFormat.formatDistance;
 * PaceMetric divides the same field into 60.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Current speed
 */
public final class SpeedMetric extends SpeedDiagramField {

    public SpeedMetric() {
        super("speed", 63);
    }

    @Override
    public final String getValue() {
        TrainingProfile trackPoints = SessionController.getInstance().getSink();
        return UnitFormat.formatDistance(trackPoints.getLastEntry().weight);
    }
}
