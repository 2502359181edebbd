package app.metric;

/**
 * Two fields in one class; variant selects the id, the value, the precision and the unit.
 */
public final class HeartRateZoneMetric extends app.metric.CalConsumptionField {
    // 0: heart rate zone, 1: percentage of the maximum heart rate
    public final int variant5;

    public HeartRateZoneMetric(int variant) {
        super(variant == 1 ? "percHRMax":"heartRateZone", variant == 1 ? 827:826);
        this.variant5 = variant;
    }

    @Override
    public final java.lang.String getValue() {
        // Any variant other than 0 takes the percentage branch.
        switch (variant5) {
            case 0: {
                return app.session.SessionController.getInstance().getSink().getHeartRateZones().getCurrentZoneName();
            }
            default:
            case 1: {
                final app.session.SessionController ctrl = app.session.SessionController.getInstance();
                int v5 = ctrl.getSettings().getHeartRate();
                int v4 = ctrl.getSink().getHeartRateZones().getMaximumHeartRate();
                // A max heart rate of 0 would divide by zero, so 0 is shown. Integer math
                // truncates: 150 * 100 / 185 = 81.
                if (v4 != 0) {
                    v5 = v5 * 100 / v4;
                } else {
                    v5 = 0;
                }
                return String.valueOf(v5);
            }
        }
    }

    @Override
    public final int getPrecision() {
        switch (variant5) {
            case 0: {
                return app.session.SessionController.getInstance().getSink().getHeartRateZones().getCurrentZoneColor();
            }
            default:
            case 1: {
                return super.getPrecision();
            }
        }
    }

    @Override
    public final java.lang.String getUnitText() {
        switch (variant5) {
            case 0: {
                return "";
            }
            default:
            case 1: {
                return "%";
            }
        }
    }
}
