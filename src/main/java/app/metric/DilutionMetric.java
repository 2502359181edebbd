/*
 * Serves two fields by mode. Mode 0 is the altitude follow diagram: width 10, a diagram and no
 * text. Mode 1 shows the GPS accuracy value with two decimals in a three-wide cell. Both modes
 * span 2.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;

/**
 * GPS dilution value or altitude diagram
 */
public final class DilutionMetric extends MetricBase {
    public final int mode;

    public DilutionMetric(final int mode) {
        // Mode 1 gives key "dilution"; any other value gives "altitudeFollowDiagram".
        super(mode == 1 ? "dilution" : "altitudeFollowDiagram", mode == 1 ? 386 : 560);
        this.mode = mode;
    }

    @Override
    public final int getSpan() {
        switch (mode) {
            default:
            case 0:
                return 2;
            case 1:
                return 2;
        }
    }

    @Override
    public final int getWidth() {
        switch (mode) {
            case 0:
                return 10;
            default:
                return 3;
        }
    }

    @Override
    public final boolean hasDiagram() {
        switch (mode) {
            case 0:
                return true;
            default:
                // Always false, since this final class and SpeedDiagramMetric are unrelated.
                return ((Object) this) instanceof SpeedDiagramMetric;
        }
    }

    @Override
    public final String getValue() {
        switch (mode)
        {
            case 0:
            	return "";
            case 1:
                // String.format uses the default locale, so the separator may be a comma; 3.456
                // becomes "3.46".
                return String.format("%.2f", SessionController.getInstance().getLocationSource().getAccuracy());
            default:
            	return "";
        }
    }
}
