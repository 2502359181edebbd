/*
 * Shows the speed/cadence sensor battery level, read from the session settings on each call, as a
 * number with a "%" unit.
 */
package app.metric;

public final class CscBatteryLifeMetric extends app.metrics.MetricBase {
    public CscBatteryLifeMetric() {
        super("cscBatteryLife", 824);
    }

    @Override
    public final java.lang.String getUnitText() {
        return "%";
    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl = app.session.SessionController.getInstance();
        return String.valueOf(ctrl.getSettings().getSpeedCadenceBattery());
    }
}
