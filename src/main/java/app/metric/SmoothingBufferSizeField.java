/*
 * Variant 1 shows the tracker's speed smoothing buffer size with an "s" unit. Any other value is
 * named empty and shows no value or unit; variant 0 also blanks its label, while values such as 2
 * keep the base label. Width is 1 for every variant.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;

public final class SmoothingBufferSizeField extends MetricBase {
    private final int variant;

    public SmoothingBufferSizeField(final int variant) {
        super(variant != 1 ? "empty" : "smoothingBufferSize", variant != 1 ? 475 : 395);
        this.variant = variant;
    }

    @Override
    public final String getValue() {
        switch (this.variant) {
            case 1:
                SessionController controller = SessionController.getInstance();
                TrainingProfile training = controller.getSink();
                // The size is read from the controller's tracker on each call.
                return "" + controller.getTracker().getSpeedSmoothingBufferSize();
            default:
                return "";
        }
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            default:
                return 1;
        }
    }

    @Override
    public final String getLabel() {
        switch (this.variant) {
            case 0:
                return "";
            default:
                return super.getLabel();
        }
    }

    @Override
    public final String getUnitText() {
        switch (this.variant) {
            case 1:
                return "s";
            default:
                return "";
        }
    }

}
