/*
 * Estimates average power over the whole activity. The calorie calculator receives the sport, the
 * average total speed scaled by 1000 as distance over 3600 seconds, the user's weight, sex and
 * age, and the average heart rate. Its result is then scaled to whole watts.
 */
package app.metric;

import activity.CalorieCalculator;
import app.account.UserProfile;
import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;

public final class AvgPowerMetric extends MetricBase {

    public AvgPowerMetric() {
        super("avgPower", 385);
    }

    @Override
    public final int getWidth() {
        return 4;
    }

    @Override
    public final String getUnitText() {
        return "W";
    }

    @Override
    public final String getValue() {
        CalorieCalculator calculator = new CalorieCalculator();
        TrainingProfile trackPoints = SessionController.getInstance().getSink();
        UserProfile recorder = SessionController.getInstance().getRecorder();
        // Passing one hour's distance at average speed with a 3600 s duration makes the returned
        // energy an hourly amount.
        double distance = trackPoints.avgSpeedTotal * 1000.0;
        double work = calculator.calculateEnergy(trackPoints.sport, distance, 3600, 0.0,
                recorder.weight,
                trackPoints.avgHeartRate,
                recorder.isFemale, recorder.age);
        // The factor 0.001163 turns calories per hour into watts; e.g. 500000 gives 581.5, which
        // the int cast truncates to "581".
        double power = work * 0.001163;
        return String.valueOf((int) power);
    }
}
