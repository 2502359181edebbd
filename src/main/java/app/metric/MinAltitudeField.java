/*
 * Formats the sink's minAltitude with formatElevation on each call; layout and the elevation unit
 * label come from FollowDiagramField variant 0, so width 1 and span 2.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Metric showing minimum altitude reached.
 */
public final class MinAltitudeField extends FollowDiagramField {
    public MinAltitudeField() {
        super("minAltitude", 233);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        return UnitFormat.formatElevation(training.minAltitude);
    }
}
