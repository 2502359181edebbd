/*
 * Shows either the total average speed or the weight of the sink's last entry, both through
 * UnitFormat.formatDistance; the constructor variant picks the id, the label and the branch.
 */
package app.metric;

public final class GpsSpeedMetric extends SpeedDiagramField {
    // 0: average speed, 1: current GPS speed
    public final int variant6;

    public GpsSpeedMetric(int variant) {
        // Any variant other than 1 gets the average-speed id and label 359.
        super(variant == 1 ? "gpsSpeed":"avgSpeedTotal", variant == 1 ? 358:359);
        this.variant6 = variant;
    }

    @Override
    public final java.lang.String getValue() {
        switch (variant6) {
            case 0: {
                return app.util.UnitFormat.formatDistance(app.session.SessionController.getInstance().getSink().avgSpeedTotal);
            }
            // Default shares the case-1 branch, so any variant other than 0 reads the last entry.
            default:
            case 1: {
                final app.session.SessionController ctrl = app.session.SessionController.getInstance();
                return app.util.UnitFormat.formatDistance(ctrl.getSink().getLastEntry().weight);
            }
        }
    }
}
