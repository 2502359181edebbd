/*
 * Both variants read the controller's sink on each call: lap ascent formats the selectedLap
 * snapshot's centerX as an elevation, and maximum slope passes maxRawSpeed to the inherited
 * formatValue with a "%" unit. The constructor treats any value other than 1 as lapAscent, so
 * variant2 2 gets the lapAscent name and elevation unit but the default, maxRawSpeed branch.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Metric showing lap ascent or maximum slope.
 * Variant 0: lap ascent; variant 1: maximum slope.
 */
public final class LapAscentField extends FollowDiagramField {
    private final int variant2;

    public LapAscentField(final int variant2) {
        super(variant2 != 1 ? "lapAscent" : "maxSlope", variant2 != 1 ? 380 : 720);
        this.variant2 = variant2;
    }

    @Override
    public final String getValue() {
        switch (this.variant2) {
            case 0:
                SessionController controller = SessionController.getInstance();
                TrainingProfile training = controller.getSink();
                return UnitFormat.formatElevation(training.getSnapshot(selectedLap).centerX);
            default:
                controller = SessionController.getInstance();
                training = controller.getSink();
                return this.formatValue(training.maxRawSpeed);
        }
    }

    @Override
    public final String getUnitText() {
        switch (this.variant2) {
            case 1:
                return "%";
            default:
                return super.getUnitText();
        }
    }
}
