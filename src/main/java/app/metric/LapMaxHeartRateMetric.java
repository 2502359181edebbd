/*
 * Shows the highest heart rate of the lap in MetricBase.selectedLap as a whole number.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;

/**
 * Maximum heart rate of current lap
 */
public final class LapMaxHeartRateMetric extends CalConsumptionField {

    public LapMaxHeartRateMetric() {
        super("lapMaxHeartRate", 651);
    }

    @Override
    public final String getValue() {
        int maxHeartRate = SessionController.getInstance().getSink().getSnapshot(MetricBase.selectedLap).heartRate;
        // Integer.MIN_VALUE is treated as no value yet and shown as a dash, not as a large
        // negative number.
        if (maxHeartRate == Integer.MIN_VALUE) {
            return "- ";
        }
        return String.valueOf(maxHeartRate);
    }
}
