/*
 * Shows the distance reported by the gravity sensor divided by 1000 with two decimals, e.g. 2345
 * becomes 2.345 before formatting.
 */
package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;

/**
 * Distance from gravity sensor.
 */
public final class GSensorDistanceMetric extends DistanceField {

    public GSensorDistanceMetric() {
        super("gSensorDistance", 725);
    }

    @Override
    public final String getValue() {
        return UnitFormat.formatDistanceTwoDecimals(SessionController.getInstance().getSettings().getDistance() / 1000.0);
    }
}
