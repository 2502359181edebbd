package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;

public final class LapAvgHeartRateField extends CalConsumptionField {
    public LapAvgHeartRateField() {
        super("lapAvgHeartRate", 647);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        // Uses the selectedLap snapshot; the parent's name/width constructor gives variant 0,
        // width 2 and unit bpm.
        return this.formatValue(training.getSnapshot(selectedLap).powerSum);
    }
}
