package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

public final class LapDescentField extends FollowDiagramField {
    private final int variant4;

    public LapDescentField(final int variant4) {
        // Variant 1 shows total ascent from the elevation summary, and variant 0 reads the
        // selectedLap snapshot. Both use the elevation unit inherited from FollowDiagramField.
        super(variant4 != 1 ? "lapDescent" : "totalAscent", variant4 != 1 ? 381 : 235);
        this.variant4 = variant4;
    }

    @Override
    public final String getValue() {
        switch (this.variant4) {
            case 0:
                SessionController controller = SessionController.getInstance();
                TrainingProfile training = controller.getSink();
                return UnitFormat.formatElevation(training.getSnapshot(selectedLap).centerY);
            default:
                controller = SessionController.getInstance();
                training = controller.getSink();
                return UnitFormat.formatElevation(training.getAscentDescent().ascent);
        }
    }
}
