package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;

/**
 * SDNN interval during workout.
 */

public final class SdnnIntervalMetric extends CalConsumptionField {

    public SdnnIntervalMetric() {
        super("SDNNInterval", 749);
    }

    @Override
    public final String getValueText() {
        TrainingProfile trainingProfile = SessionController.getInstance().getSink();
        return formatRounded(trainingProfile.rrDeviation);
    }

    @Override
    public final String getUnitText() {
        return "";
    }
}
