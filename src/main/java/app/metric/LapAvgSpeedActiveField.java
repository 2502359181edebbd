package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

public final class LapAvgSpeedActiveField extends SpeedDiagramField {

    public LapAvgSpeedActiveField() {
        super("lapAvgSpeedActive", 362);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        double val = training.getSnapshot(selectedLap).averageSpeed();
        // The selectedLap value goes to formatDistance unscaled; the unit label comes from the
        // parent's variant 0, the speed unit.
        return UnitFormat.formatDistance(val);
    }

}
