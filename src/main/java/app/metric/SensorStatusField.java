/*
 * Each getter switches on a variant set at construction. Variant 0 shows the cadence sensor's
 * connection text, picking translation entry 851 when active and 402 otherwise, and labels itself
 * with the name of a BLE speed or cadence device. Variant 1 counts the satellites the GPS tracker
 * reports and is 3 wide. Any value other than 1 gets the cscState name, but a value such as 2 then
 * shows the satellite count, width 1 and the base label.
 */
package app.metric;

import app.metrics.MetricBase;
import app.model.HeartRateProvider;
import hrm.bluetooth.SensorType;
import app.session.SessionController;
import gps.location.GpsTracker;
import i18n.Translations;

/**
 * Metric field displaying sensor connection status or GPS satellite count.
 * Supports two variants: cadence sensor status and GPS satellite count.
 */
public final class SensorStatusField extends MetricBase {
    private final int variant;

    public SensorStatusField(final int variant) {
        super(variant != 1 ? "cscState" : "numberOfSatellites", variant != 1 ? 850 : 387);
        this.variant = variant;
    }

    @Override
    public final String getValue() {
        switch (this.variant) {
            case 0:
                SessionController controller = SessionController.getInstance();
                HeartRateProvider settings = controller.getSettings();
                return Translations.getLine(settings.isCadenceActive() ? 851 : 402);
            default:
                controller = SessionController.getInstance();
                GpsTracker gps = controller.getLocationSource();
                return "" + gps.getSatellites2().size();
        }
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 1:
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public final String getLabel() {
        switch (this.variant) {
            case 0:
                SessionController controller = SessionController.getInstance();
                HeartRateProvider settings = controller.getSettings();
                String cscDevice = (String)null;
                // A device name is looked up only for BLE sensors, across the four speed and
                // cadence types; without one the label falls back to getFallbackValue.
                if (settings.isBleSensor()) {
                    cscDevice = settings.findDeviceName(SensorType.cadence, SensorType.speed, SensorType.speedAndCadence, SensorType.runningSpeedAndCadence);
                }

                return cscDevice != null ? cscDevice : this.getFallbackValue();
            default:
                return super.getLabel();
        }
    }
}
