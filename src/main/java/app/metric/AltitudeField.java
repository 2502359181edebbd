/*
 * Shows the altitude of the sink's last entry, formatted by UnitFormat.formatElevation;
 * FollowDiagramField's name/width constructor supplies variant 0, so width 1, span 2 and the
 * elevation unit label.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

public final class AltitudeField extends FollowDiagramField {
    public AltitudeField() {
        super("altitude", 25);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        return UnitFormat.formatElevation(training.getLastEntry().position.altitude);
    }
}
