/*
 * Shows 60 divided by the sink's maxSpeed as hours-as-time, so a maxSpeed of 12 gives 5.0; a
 * maxSpeed of 0 yields positive infinity.
 */
package app.metric;

public final class MaxPaceMetric extends CaloriesField {
    public MaxPaceMetric() {
        super("maxPace",  352);
    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl = app.session.SessionController.getInstance();
        return app.util.UnitFormat.formatHoursAsTime(60.0 / ctrl.getSink().maxSpeed);
    }
}
