/*
 * Mode 0 shows meters covered per heart beat at the moment, from the last entry and the current
 * heart rate. Mode 1 estimates the heart beats so far from the average heart rate and the elapsed
 * time.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;

/**
 * Current heart beat efficiency or number of heart beats
 */
public final class HeartEfficiencyMetric extends CalConsumptionField {
    public final int mode;

    public HeartEfficiencyMetric(final int mode) {
        // Mode 1 gives key "numberOfHeartBeats"; other values give "heartEfficiency".
        super(mode == 1 ? "numberOfHeartBeats" : "heartEfficiency", mode == 1 ? 646 : 667);
        this.mode = mode;
    }

    @Override
    public final String getValue() {
        switch (mode)
        {
        	case 0:
                SessionController s = SessionController.getInstance();
                TrainingProfile trainingProfile = s.getSink();
                int heartRate = s.getSettings().getHeartRate();
                // A zero rate would make the quotient infinite, so a dash is shown instead.
                if (heartRate == 0) {
                    return "- ";
                }
                // The last entry's weight value is scaled by 1000 as the distance of one hour;
                // e.g. 12 at 150 bpm gives 12000 / 150 / 60 = 1.33 m per beat.
                double distance = trainingProfile.getLastEntry().weight * 1000.0;
                // meters per heart beat
                return formatDecimal(distance / heartRate / 60.0);
            default:
                TrainingProfile trainingProfile2 = SessionController.getInstance().getSink();
                // Elapsed time is truncated to whole seconds first; e.g. an average of 150 over
                // 1200 s gives 150 * 1200 / 60 = 3000.
                StringBuilder b = new StringBuilder();
                // number of heart beats in activity duration
                b.append((int)(trainingProfile2.avgHeartRate * (trainingProfile2.getTimer().getElapsedMillis() / 1000L) / 60.0));
                return b.toString();
        }

    }

    @Override
    public final String getUnitText() {
        switch (mode)
        {
        	case 0:
            	return "mpb";
        	case 1:
                return "";
            default:
            	return "";
        }

    }
}
