/*
 * Formats the sink's minRawSpeed with one decimal and a "%" unit, so -3.04 shows as "-3.0"; width
 * 1 and span 2 come from FollowDiagramField variant 0.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import java.text.DecimalFormat;

/**
 * Metric showing minimum slope reached.
 */
public final class MinSlopeField extends FollowDiagramField {
    static final DecimalFormat format = new DecimalFormat("0.0");

    public MinSlopeField() {
        super("minSlope", 719);
    }

    @Override
    public final String getUnitText() {
        return "%";
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        return format.format(training.minRawSpeed);
    }

}
