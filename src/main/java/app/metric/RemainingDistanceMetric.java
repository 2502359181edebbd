/*
 * Shows the distance left on the followed route, taken from the route progress cache, divided by
 * 1000 and printed with two decimals.
 */
package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;
import route.Progress;

/**
 * Remaining distance to target
 */
public final class RemainingDistanceMetric extends DistanceField {

    public RemainingDistanceMetric() {
        super("remainingDistance", 367);
    }

    @Override
    public final String getValue() {
        Progress progressState = SessionController.getInstance().getCache();
        // With no route there is nothing to measure, so a dash is shown.
        if (progressState.getRoute() == null) {
            return "- ";
        }
        double remainingDistance = progressState.getRemainingDistance();
        // E.g. 12500 becomes 12.5 before formatting.
        return UnitFormat.formatDistanceTwoDecimals(remainingDistance / 1000.0);
    }
}
