package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;

public final class LapAvgCadenceField extends CadenceDiagramField {
    public LapAvgCadenceField() {
        super("lapAvgCadence", 654);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        // Uses the selectedLap snapshot; the parent's name/width constructor gives variant 0,
        // width 5 and unit /min.
        return this.formatValue(training.getSnapshot(selectedLap).energy);
    }
}
