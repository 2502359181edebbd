/*
 * Shows either an average stride length derived from distance, active time and the sink's
 * avgTemperature, or the sink's minTemperature, chosen by the constructor variant; any variant
 * other than 0 takes the minimum. The stride unit follows the elevation unit label, while the
 * minimum uses the parent's unit.
 */
package app.metric;

public final class StrideLengthMetric extends CadenceDiagramField {
    // 0: average stride length, 1: minimum cadence
    public final int variant7;

    public StrideLengthMetric(int variant) {
        super(variant == 1 ? "minCadence":"avgStrideLength", variant == 1 ? 678:920);
        this.variant7 = variant;
    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl;
        switch (variant7) {
            case 0: {
                double strideLength = 0;
                ctrl = app.session.SessionController.getInstance();
                final app.training2.TrainingProfile sink = ctrl.getSink();
                // Both divisors must be positive; otherwise the stride stays 0.
                if (sink.activeTimeTicks > 0 && sink.avgTemperature > 0) {
                    strideLength = (sink.distance + sink.manualDistance) * 60000.0;
                    double activeTime = (double) sink.activeTimeTicks;
                    double cadence = sink.avgTemperature;
                    // As an example, a distance of 3 plus a manual distance of 0 gives 180000,
                    // which divided by 60000 ticks and a cadence of 150 gives 0.02.
                    strideLength = strideLength / activeTime / cadence;
                }
                // Index 0 keeps the value, index 1 scales it to feet, and any other index shows an
                // empty string.
                int unitIndex = types.ActivityTypes.ordinal(app.util.UnitFormat.elevationMode);
                if (unitIndex != 0) {
                    if (unitIndex != 1) {
                        return "";
                    }
                    // metres to feet
                    strideLength *= 3.28084;
                }
                return formatValue(strideLength);
            }
            default:
            case 1: {
                String text;
                ctrl = app.session.SessionController.getInstance();
                final int value = ctrl.getSink().minTemperature;
                // Integer.MAX_VALUE is treated as no value and shown as "- ".
                if (value == Integer.MAX_VALUE) {
                    text = "- ";
                } else {
                    text = String.valueOf(value);
                }
                return text;
            }
        }
    }

    @Override
    public final java.lang.String getUnitText() {
        switch (variant7) {
            case 0: {
                return app.util.UnitFormat.elevationUnitLabel();
            }
            default:
            case 1: {
                return super.getUnitText();
            }
        }
    }
}
