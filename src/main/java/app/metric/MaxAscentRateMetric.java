/*
 * Shows the sink's maxRawAltitude per minute with one decimal, in the current elevation unit.
 */
package app.metric;

public final class MaxAscentRateMetric extends FollowDiagramField {
    static final java.text.DecimalFormat format = new java.text.DecimalFormat("0.0");

    public MaxAscentRateMetric() {
        super("maxAscentRate", 723);
    }

    @Override
    public final java.lang.String getUnitText() {
        return app.util.UnitFormat.elevationUnitLabel() + "/min";
    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl = app.session.SessionController.getInstance();
        double value = ctrl.getSink().maxRawAltitude;
        // In elevation mode 2 the value is scaled first, so 10.0 shows as "32.8"; every other mode
        // prints it unscaled.
        if (app.util.UnitFormat.elevationMode == 2) {
            // metres to feet
            value *= 3.28084;
        }
        return format.format(value);
    }
}
