/*
 * Shows the percentage of the activity spent in heart rate zone 4, as reported by the training
 * profile's heart rate zones.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;

/**
 * Relative Duration (in percent) in heart rate zone 4
 */
public final class HeartRateZone4Metric extends CalConsumptionField {

    public HeartRateZone4Metric() {
        super("heartRateZone4Perc", 832);
    }

    @Override
    public final String getValue() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        return String.valueOf(trainingProfile.getHeartRateZones().getPercent(4));
    }

    @Override
    public final String getUnitText() {
        return "%";
    }

    @Override
    public final String getLabel() {
        // Rebuilt on every call from the zone object's own label, prefixed with a percent sign,
        // instead of using a fixed label.
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        return "%" + trainingProfile.getHeartRateZones().getZoneLabel(4);
    }

}
