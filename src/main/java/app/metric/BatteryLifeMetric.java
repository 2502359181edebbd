/*
 * Serves two fields chosen by mode. Mode 0 shows the heart rate monitor's battery level in percent
 * in a one-wide cell spanning 2. Mode 1 is the temperature full diagram slot, width 10 and span 6,
 * with no text or unit. Key, label id, size, diagram flag, value and unit each switch on mode
 * separately, so a new mode must be added to every switch.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;

/**
 * Battery level of the heart rate monitor, or temperature diagram
 */
public final class BatteryLifeMetric extends MetricBase {
	/**
	 * Fixed at construction.
	 */
	public final int mode;

    public BatteryLifeMetric(final int mode) {
        // Mode 1 gives key "temperatureFullDiagram"; any other value gives "hrmBatteryLife".
        super(mode == 1 ? "temperatureFullDiagram" : "hrmBatteryLife", mode == 1 ? 656 : 677);
        this.mode = mode;
    }

    @Override
    public final int getWidth() {
        switch (mode) {
            default:
            case 0:
                return 1;
            case 1:
                return 10;
        }
    }

    @Override
    public final int getSpan() {
        switch (mode) {
            default:
            case 0:
                return 2;
            case 1:
                return 6;
        }
    }

    @Override
    public final boolean hasDiagram() {
        switch (mode) {
            case 1:
                return false;
            default:
                // Always false: this final class and SpeedDiagramMetric are unrelated, so no
                // instance can be both.
                return ((Object) this) instanceof SpeedDiagramMetric;
        }
    }

    @Override
    public final String getValue() {
        switch (mode)
        {
            case 0:
            	return String.valueOf(SessionController.getInstance().getSettings().getHeartRateBattery());
            case 1:
            	return "";
            default:
            	return "";
        }

    }

    @Override
    public final String getUnitText() {
        switch (mode)
        {
            case 0:
            	return "%";
            case 1:
            	return "";
            default:
            	return "";
        }

    }
}
