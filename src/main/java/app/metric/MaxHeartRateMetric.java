/*
 * Mode 0 shows the average meters per heart beat over the whole activity with the unit "mpb". Mode
 * 1 shows the session's maximum heart rate with the parent's unit.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;

/**
 * Average heart beat efficiency or maximum heart rate
 */
public final class MaxHeartRateMetric extends CalConsumptionField {
    public final int mode;

    public MaxHeartRateMetric(final int mode) {
        // Mode 1 gives key "maxHeartRate"; other values give "avgHeartEfficiency".
        super(mode == 1 ? "maxHeartRate" : "avgHeartEfficiency", mode == 1 ? 649 : 668);
        this.mode = mode;
    }

    @Override
    public final String getValue() {
        switch (mode)
        {
        	case 0:
                TrainingProfile trainingProfile2 = SessionController.getInstance().getSink();
                // A zero average would make the quotient infinite, so a dash is shown; otherwise,
                // e.g., speed 12 at 150 bpm gives 12000 / 150 / 60 = 1.33.
                if (trainingProfile2.avgHeartRate == 0) {
                    return "- ";
                }
                // meters per heart beat
                return formatDecimal(trainingProfile2.avgSpeedTotal * 1000.0 / trainingProfile2.avgHeartRate / 60.0);
            default:
                TrainingProfile trainingProfile = SessionController.getInstance().getSink();
                int heartRate = trainingProfile.maxHeartRate;
                // Integer.MIN_VALUE is treated as no reading and shown as a dash.
                if (heartRate == Integer.MIN_VALUE) {
                    return "- ";
                }
                return String.valueOf(heartRate);
        }

    }

    @Override
    public final String getUnitText() {
        switch (mode)
        {
        	case 0:
            	return "mpb";
            default:
            	return super.getUnitText();
        }

    }

}
