/*
 * Shows the sink's minHeartRate, treating Integer.MAX_VALUE as no reading yet and printing "- "
 * for it; the bpm unit and width 2 come from CalConsumptionField variant 0.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;

public final class MinHeartRateField extends CalConsumptionField {
    public MinHeartRateField() {
        super("minHeartRate", 648);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        int hr = training.minHeartRate;
        return hr == Integer.MAX_VALUE ? "- " : "" + hr;
    }
}
