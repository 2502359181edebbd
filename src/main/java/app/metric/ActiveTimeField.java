/*
 * Shows the current session's active time: each getValue call reads activeTimeTicks from the
 * controller's sink and formats it with UnitFormat.formatDuration, while layout comes from
 * HrmStateMetric.
 */
package app.metric;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.util.UnitFormat;

/**
 * Metric showing active time.
 */
public final class ActiveTimeField extends HrmStateMetric {
    public ActiveTimeField() {
        super("activeTime", 226);
    }

    @Override
    public final String getValue() {
        SessionController controller = SessionController.getInstance();
        TrainingProfile training = controller.getSink();
        return UnitFormat.formatDuration(training.activeTimeTicks);
    }
}
