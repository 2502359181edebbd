/*
 * Shows the sink's maxAltitude as an elevation string through UnitFormat.formatElevation.
 */
package app.metric;

public final class MaxAltitudeMetric extends FollowDiagramField {
    public MaxAltitudeMetric() {
        super("maxAltitude", 234);
    }

    @Override
    public final java.lang.String getValue() {
        return app.util.UnitFormat.formatElevation(app.session.SessionController.getInstance().getSink().maxAltitude);
    }
}
