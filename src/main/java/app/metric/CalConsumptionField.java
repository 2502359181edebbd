/*
 * Shows heart-rate-related values, calorie consumption or oximeter state, depending on a variant
 * chosen at construction. Subclasses use the name/width constructor, which forces variant 0 with
 * the heart rate info button color and the bpm unit. The int constructor picks oximeterState for
 * variant 2 and calConsumption for anything else. Values are recomputed from SessionController on
 * each call.
 */
package app.metric;

import activity.CalorieCalculator;
import app.account.UserProfile;
import app.metrics.MetricBase;
import app.model.HeartRateProvider;
import hrm.bluetooth.SensorType;
import app.session.SessionController;
import app.skin.Skin;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import i18n.Translations;

public class CalConsumptionField extends MetricBase {
    private final int variant;

    public CalConsumptionField(final String name, final int width) {
        super(name, width);
        this.variant = 0;
        this.infoButtonColor = Skin.getColor("infoButtonHeartRateFG");
    }

    public CalConsumptionField(final int variant) {
        super(variant != 2 ? "calConsumption" : "oximeterState", variant != 2 ? 382 : 864);
        this.variant = variant;
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 0:
                return 2;
            case 1:
                return 4;
            default:
                return 1;
        }
    }

    @Override
    public String getValue() {
        switch (this.variant) {
            case 1:
                CalorieCalculator calc = new CalorieCalculator();
                SessionController controller = SessionController.getInstance();
                TrainingProfile training = controller.getSink();
                UserProfile userProfile = controller.getRecorder();
                // The last entry's weight is multiplied by 1000 and handed to calculateEnergy as
                // its distance argument.
                double distance = training.getLastEntry().weight * 1000.0;
                double j = calc.calculateEnergy(training.sport, distance, 3600,
                        0.0, userProfile.weight,
                        controller.getSettings().getHeartRate(),
                        userProfile.isFemale, userProfile.age);
                // The cast binds before the division, so the double is truncated first and then
                // integer-divided: 523999.7 becomes 523999, then 523.
                int cal = (int) j / 1000;
                return "" + cal;
            case 2:
                controller = SessionController.getInstance();
                HeartRateProvider settings = controller.getSettings();
                // Picks translation entry 851 when the oximeter is connected, else entry 402.
                return Translations.getLine(settings.isOximeterConnected() ? 851 : 402);
            default:
                return "";
        }
    }

    @Override
    public String getLabel() {
        switch (this.variant) {
            case 2:
                SessionController controller = SessionController.getInstance();
                HeartRateProvider settings = controller.getSettings();
                String oxiDevice = (String)null;
                // A device name is only looked up for BLE sensors; otherwise, or when no oximeter
                // name is found, the label falls back to getFallbackValue.
                if (settings.isBleSensor()) {
                    oxiDevice = settings.findDeviceName(SensorType.oximeter);
                }

                return oxiDevice != null ? oxiDevice : this.getFallbackValue();
            default:
                return super.getLabel();
        }
    }

    @Override
    public String getUnitText() {
        switch (this.variant) {
            case 0:
                int mode = UnitFormat.distanceMode;
                return "bpm";
            case 1:
                return "kcal/h";
            default:
                return "";
        }
    }

}
