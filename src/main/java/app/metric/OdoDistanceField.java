/*
 * Shows the odometer as the controller's pending distance plus the recorder's odoDistance, divided
 * by 1000 and printed with two decimals: 250 plus 12000 gives 12.25.
 */
package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;

/**
 * Metric showing odometer distance readings.
 */
public final class OdoDistanceField extends DistanceField {
    public OdoDistanceField() {
        super("odoDistance", 365);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        double value = controller.getPendingDistance() + controller.getRecorder().odoDistance;
        return UnitFormat.formatDistanceTwoDecimals(value / 1000.0);
    }
}
