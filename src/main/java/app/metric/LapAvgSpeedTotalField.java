package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

public final class LapAvgSpeedTotalField extends SpeedDiagramField {

    public LapAvgSpeedTotalField() {
        super("lapAvgSpeedTotal", 361);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        double val = training.getSnapshot(selectedLap).movingAverageSpeed();
        // The selectedLap value goes to formatDistance unscaled; the unit label comes from the
        // parent's variant 0, the speed unit.
        return UnitFormat.formatDistance(val);
    }

}
