/*
 * Holds two metrics chosen by a variant set at construction: 1 shows the GPS position's latitude
 * via formatLatitude, while 0, named dilutionFullDiagram, returns no text and takes width 10, span
 * 4 and no diagram. Any value other than 1 gets the dilutionFullDiagram name, and any value other
 * than 0 gets width 3 and span 2.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;
import app.util.UnitFormat;
import gps.location.GpsTracker;

public final class LatitudeField extends MetricBase {
    private final int variant;

    public LatitudeField(final int variant) {
        super(variant != 1 ? "dilutionFullDiagram" : "latitude", variant != 1 ? 658 : 392);
        this.variant = variant;
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 0:
                return 10;
            default:
                return 3;
        }
    }

    @Override
    public final int getSpan() {
        switch (this.variant) {
            case 0:
                return 4;
            default:
                return 2;
        }
    }

    @Override
    public final boolean hasDiagram() {
        switch (this.variant) {
            case 0:
                return false;
            default:
                return ((Object) this) instanceof SpeedDiagramMetric;
        }
    }

    @Override
    public final String getValue() {
        switch (this.variant) {
            case 1:
                SessionController controller = SessionController.getInstance();
                GpsTracker gps = controller.getLocationSource();
                // Reads the location source's position on every call; nothing is cached.
                return UnitFormat.formatLatitude(gps.getPosition().latitude);
            default:
                return "";
        }
    }
}
