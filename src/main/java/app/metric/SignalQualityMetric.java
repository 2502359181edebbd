/*
 * Mode 0 turns the GPS tracker's state into a translated status text. Mode 1 estimates the average
 * energy use per hour with the calorie calculator and shows it in kcal/h. Mode 0 uses a width of
 * 3, every other mode 4.
 */
package app.metric;

import types.ActivityTypes;
import activity.CalorieCalculator;
import app.account.UserProfile;
import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;
import gps.location.GpsTracker;
import i18n.Translations;

/**
 * GPS signal state or average calorie consumption
 */
public final class SignalQualityMetric extends MetricBase {
    public final int mode;

    public SignalQualityMetric(final int mode) {
        // Mode 1 gives key "avgCalConsumption"; other values give "signalQuality".
        super(mode == 1 ? "avgCalConsumption" : "signalQuality", mode == 1 ? 383 : 388);
        this.mode = mode;
    }

    @Override
    public final int getWidth() {
        switch (mode) {
            case 0:
                return 3;
            default:
                return 4;
        }
    }

    @Override
    public final String getValue() {
        switch (mode)
        {
            case 0:
            	GpsTracker tracker = SessionController.getInstance().getLocationSource();
                // State 0 goes straight to a dash without the ordinal lookup.
                if (tracker.getState() != 0) {
                    // ActivityTypes.ordinal maps the raw state; results 1 to 3 each pick a
                    // translated line, and any other result falls back to a dash.
                    switch (ActivityTypes.ordinal(tracker.getState())) {
                        case 1:
                            return Translations.getLine(389);
                        case 2:
                            return Translations.getLine(390);
                        case 3:
                            return Translations.getLine(391);
                        default:
                            return "- ";
                    }
                } else {
                    return "- ";
                }
            default:
                CalorieCalculator calculator = new CalorieCalculator();
                TrainingProfile trackPoints = SessionController.getInstance().getSink();
                UserProfile recorder = SessionController.getInstance().getRecorder();
                // The average total speed scaled by 1000 is passed as one hour's distance with a
                // 3600 s duration, so the result is an hourly amount.
                double distance = trackPoints.avgSpeedTotal * 1000.0;
                double work = calculator.calculateEnergy(trackPoints.sport, distance, 3600, 0.0,
                        recorder.weight,
                        trackPoints.avgHeartRate,
                        recorder.isFemale, recorder.age);
                // The cast binds before the division, so the value is truncated to int and then
                // integer-divided; e.g. 612345.6 becomes 612345 and then 612.
                return String.valueOf((int) work / 1000);
        }

    }

    @Override
    public final String getUnitText() {
        switch (mode)
        {
            case 0:
            	return "";
            case 1:
            	return "kcal/h";
            default:
            	return "";
        }
    }
}
