/*
 * Mode 0 shows the session's average active speed from the training profile. Mode 1 shows the
 * speed reported by the gravity sensor in settings. Both go through UnitFormat.formatDistance.
 */
package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;

/**
 * Average active speed or speed from gravity sensor
 */
public final class SpeedSourceMetric extends SpeedDiagramField {
    public final int mode;

    public SpeedSourceMetric(final int mode) {
        // Mode 1 gives key "gSensorSpeed"; other values give "avgSpeedActive".
        super(mode == 1 ? "gSensorSpeed" : "avgSpeedActive", mode == 1 ? 724 : 360);
        this.mode = mode;
    }

    @Override
    public final String getValue() {
        switch(mode) {
            case 0:
                return UnitFormat.formatDistance(SessionController.getInstance().getSink().avgSpeedActive);
            default:
                return UnitFormat.formatDistance(SessionController.getInstance().getSettings().getSpeed());
        }
    }
}
