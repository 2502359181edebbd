/*
 * Shows the highest altitude of the lap picked in the shared MetricBase.selectedLap, passed
 * through UnitFormat.formatElevation like the other altitude fields.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Maximum altitude of current lap
 */
public final class LapMaxAltitudeMetric extends FollowDiagramField {

    public LapMaxAltitudeMetric() {
        super("lapMaxAltitude", 378);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        return UnitFormat.formatElevation(trainingProfile.getSnapshot(MetricBase.selectedLap).maxAltitude);
    }
}
