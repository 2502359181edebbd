/*
 * Mode 0 shows the session's average heart rate with the parent's formatting and unit; mode 1
 * shows the current SpO2 reading from settings with a percent sign.
 */
package app.metric;

import app.session.SessionController;

/**
 * Total average heart rate or current pulse Ox
 */
public final class HeartRateMetric extends CalConsumptionField {
    public final int mode;

    public HeartRateMetric(final int mode) {
        // Mode 1 gives key "spO2"; other values give "avgHeartRate".
        super(mode == 1 ? "spO2" : "avgHeartRate", mode == 1 ? 860 : 645);
        this.mode = mode;
    }

    @Override
    public final String getValue() {
        switch (mode) {
            case 0:
                return formatValue(SessionController.getInstance().getSink().avgHeartRate);
            default:
                return String.valueOf(SessionController.getInstance().getSettings().getSpo2());
        }
    }

    @Override
    public final String getUnitText() {
        switch(mode){
            default:
            case 0:
                return super.getUnitText();
            case 1:
                return "%";
        }
    }

}
