/*
 * Shows the configuration's interval value as an elevation string through
 * UnitFormat.formatElevation, as a member of the follow-diagram field family.
 */
package app.metric;

public final class BarometricAltitudeMetric extends FollowDiagramField {
    public BarometricAltitudeMetric() {
        super("barometricAltitude", 687);
    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl = app.session.SessionController.getInstance();
        return app.util.UnitFormat.formatElevation(ctrl.getConfig().getInterval());
    }
}
