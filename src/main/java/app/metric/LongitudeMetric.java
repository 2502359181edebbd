/*
 * Shows the current longitude from the session's location source through
 * UnitFormat.formatLongitude, in a cell three units wide.
 */
package app.metric;

public final class LongitudeMetric extends app.metrics.MetricBase {
    public LongitudeMetric() {
        super("longitude", 393);
    }

    @Override
    public final int getWidth() {
        return 3;
    }

    @Override
    public final java.lang.String getValue() {
        return app.util.UnitFormat.formatLongitude(app.session.SessionController.getInstance().getLocationSource().getPosition().longitude);
    }
}
