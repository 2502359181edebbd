/*
 * Shows the distance of the lap picked in the shared MetricBase.selectedLap, divided by 1000 and
 * printed with two decimals, e.g. 1500 becomes 1.5.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.util.UnitFormat;

/**
 * Distance of current lap
 */
public final class LapDistanceMetric extends DistanceField {

    public LapDistanceMetric() {
        super("lapDistance", 366);
    }

    @Override
    public final String getValue() {
        return UnitFormat.formatDistanceTwoDecimals(SessionController.getInstance().getSink().getSnapshot(MetricBase.selectedLap).distance / 1000.0);
    }
}
