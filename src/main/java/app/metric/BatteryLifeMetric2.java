/*
 * Shows the battery level as a percentage, read from static BatteryState fields on each call.
 */
package app.metric;

public final class BatteryLifeMetric2 extends app.metrics.MetricBase {
    public BatteryLifeMetric2() {
        super("batteryLife", 396);
    }

    @Override
    public final java.lang.String getUnitText() {
        return "%";
    }

    @Override
    public final java.lang.String getValue() {
        // While charging, a symbol and a space come before the number, so level 80 shows that
        // symbol then "80"; otherwise it shows just "80".
        return (app.battery.BatteryState.charging ? "\u21af " : "") + String.valueOf(app.battery.BatteryState.level);
    }
}
