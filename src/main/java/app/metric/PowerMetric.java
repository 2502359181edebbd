/*
 * Serves three fields by mode. Mode 2 estimates the current power in watts with the calorie
 * calculator. Mode 1 is the dilution follow diagram and mode 0 the full altitude diagram; both
 * show no text and no unit. Key, label id, width, span, diagram flag, value and unit switch on
 * mode separately and must stay in step.
 */
package app.metric;

import activity.CalorieCalculator;
import app.account.UserProfile;
import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;

/**
 * Current power, or altitude or dilution diagram
 */
public final class PowerMetric extends MetricBase {
    public final int mode;

    public PowerMetric(final int mode) {
        // Mode 2 gives "power", mode 1 "dilutionFollowDiagram", and any other value
        // "altitudeFullDiagram", each with its own label id.
        super(mode == 2 ? "power" : (mode == 1 ? "dilutionFollowDiagram" : "altitudeFullDiagram"), mode == 2 ? 384 : (mode == 1 ? 657 : 561));
        this.mode = mode;
    }

    @Override
    public final int getSpan() {
        // Mode 2 falls to the default branch and spans 2, like mode 0.
        switch (mode) {
            default:
            case 0:
                return 2;
            case 1:
                return 4;
        }
    }

    @Override
    public final int getWidth() {
        // Modes 0 and 1 get the full width of 10; power and any other mode get 4.
        switch (mode) {
            case 0:
            case 1:
                return 10;
            default:
                return 4;
        }
    }

    @Override
    public final boolean hasDiagram() {
        // Only mode 1 reports a diagram.
        switch (mode) {
            default:
            case 0:
                return false;
            case 1:
                return true;
        }
    }

    @Override
    public final String getValue() {
        switch (mode){
            case 0:
            	return "";
            case 1:
            	return "";
            case 2:
                CalorieCalculator calculator = new CalorieCalculator();
                TrainingProfile trackPoints = SessionController.getInstance().getSink();
                UserProfile recorder = SessionController.getInstance().getRecorder();
                // The last entry's weight value is scaled by 1000 as one hour's distance, matching
                // the 3600 s duration passed next.
                double distance = trackPoints.getLastEntry().weight * 1000.0;
                double work = calculator.calculateEnergy(trackPoints.sport, distance, 3600, 0.0,
                        recorder.weight,
                        SessionController.getInstance().getSettings().getHeartRate(), // current heart rate
                        recorder.isFemale, recorder.age);
                // calories per hour to watts
                double power = work * 0.001163;
                // E.g. an energy of 430000 gives 500.09 watts, which the cast truncates to "500".
                return String.valueOf((int)power);
            default:
            	return "";
        }

    }

    @Override
    public final String getUnitText() {
        switch (mode)
        {
            case 0:
            	return "";
            case 1:
            	return "";
            case 2:
            	return "W";
            default:
            	return "";
        }
    }
}
