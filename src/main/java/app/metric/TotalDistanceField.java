/*
 * Adds the sink's distance and manualDistance, divides by 1000 and prints two decimals, so 5000
 * and 1500 give 6.5 before formatting; layout and distance unit come from DistanceField variant 0.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Metric showing total distance traveled.
 */
public final class TotalDistanceField extends DistanceField {
    public TotalDistanceField() {
        super("distance", 22);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        double val = (training.distance + training.manualDistance) / 1000.0;
        return UnitFormat.formatDistanceTwoDecimals(val);
    }

}
