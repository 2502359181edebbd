/*
 * Mode 0 shows the lowest heart rate of the lap in MetricBase.selectedLap. Mode 1 shows the share
 * of time in heart rate zone 5 with a percent unit and the zone's label. For mode 0, unit and
 * label fall back to CalConsumptionField.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.TrainingProfile;

/**
 * Minimum heart rate of current lap, or relative duration in heart rate zone 5
 */
public final class LapMinHeartRateMetric extends CalConsumptionField {
    public final int mode;

    public LapMinHeartRateMetric(final int mode) {
        // Mode 1 gives key "heartRateZone5Perc"; other values give "lapMinHeartRate".
        super(mode == 1 ? "heartRateZone5Perc" : "lapMinHeartRate", mode == 1 ? 833 : 650);
        this.mode = mode;
    }

    @Override
    public final String getValue() {
        switch (mode)
        {
            case 0:
                int minHeartRate = SessionController.getInstance().getSink().getSnapshot(MetricBase.selectedLap).cadence;
                // The value is read from the snapshot's cadence field; Integer.MAX_VALUE is
                // treated as no value and shown as a dash.
                if (minHeartRate == Integer.MAX_VALUE) {
                    return "- ";
                }
                return String.valueOf(minHeartRate);
            default:
                TrainingProfile trainingProfile = SessionController.getInstance().getSink();
                return String.valueOf(trainingProfile.getHeartRateZones().getPercent(5));
        }
    }

    @Override
    public final String getUnitText() {
        switch(mode){
            case 1:
                return "%";
            default:
                return super.getUnitText();
        }
    }

    @Override
    public final String getLabel() {
        switch(mode){
            case 1:
                TrainingProfile trainingProfile = SessionController.getInstance().getSink();
                // The zone label is fetched on every call and prefixed with a percent sign.
                return "%" + trainingProfile.getHeartRateZones().getZoneLabel(5);
            default:
                return super.getLabel();
        }
    }

}
