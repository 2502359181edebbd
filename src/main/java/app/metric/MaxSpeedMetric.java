/*
 * Shows the sink's maxSpeed through UnitFormat.formatDistance, as a member of the speed-diagram
 * family, reading the session on each call.
 */
package app.metric;

public final class MaxSpeedMetric extends SpeedDiagramField {
    public MaxSpeedMetric() {
        super("maxSpeed", 363);
    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl = app.session.SessionController.getInstance();
        return app.util.UnitFormat.formatDistance(ctrl.getSink().maxSpeed);
    }
}
