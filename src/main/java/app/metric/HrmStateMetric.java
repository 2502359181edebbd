/*
 * Serves two roles, chosen by the constructor. The no-argument form makes a heart-rate-monitor
 * status cell one unit wide, labelled with the sensor's device name, whose value is a translated
 * line for the active or inactive state. The two-argument form is the base for time cells: three
 * units wide, with the time info-button colour and an empty value that subclasses override.
 * getWidth and getValue stay open to subclasses, while getLabel is final.
 */
package app.metric;

public class HrmStateMetric extends app.metrics.MetricBase {
    // 1: heart rate monitor state, 0: time based subclasses
    public final int variant;

    public HrmStateMetric() {
        super("hrmState", 849);

        this.variant = 1;
    }

    public HrmStateMetric(String metricId, int label) {
        super(metricId, label);

        this.variant = 0;
        // Only the time-based form sets this colour; the status cell keeps the inherited value.
        infoButtonColor = app.skin.Skin.getColor("infoButtonTimeFG");
    }

    @Override
    public int getWidth() {
        switch (variant) {
            case 0: {
                return 3;
            }

            default:
            case 1: {
                return 1;
            }
        }
    }

    @Override
    public final java.lang.String getLabel() {
        switch (variant) {
            case 1: {
                final app.model.HeartRateProvider provider = app.session.SessionController.getInstance().getSettings();
                String name = null;
                // Uses the device name only for a BLE sensor; otherwise, or if none is found,
                // getFallbackValue gives the label.
                if (provider.isBleSensor()) {
                    name = provider.findDeviceName(hrm.bluetooth.SensorType.heartRate);
                }
                if (name == null) {
                    name = getFallbackValue();
                }
                return name;
            }
            default:
            case 0: {
                return super.getLabel();
            }
        }
    }

    @Override
    public java.lang.String getValue() {
        switch (variant) {
            case 1: {
                return i18n.Translations.getLine(app.session.SessionController.getInstance().getSettings().isHeartRateActive() ? 851 : 402);
            }
            default:
            case 0: {
                return "";
            }
        }
    }
}
