/*
 * Shows the vertical speed of the last GPS fix with one decimal, converted to feet when the
 * elevation mode is 2 and left unchanged otherwise.
 */
package app.metric;

import app.session.SessionController;
import app.util.UnitFormat;
import java.text.DecimalFormat;

/**
 * Current ascent rate in meters/feet per minute
 */
public final class AscentRateMetric extends FollowDiagramField {
    /**
     * Shared by all instances; the "0.0" pattern rounds half-even, so 4.25 prints as "4.2".
     */
    static final DecimalFormat format = new DecimalFormat("0.0");

    public AscentRateMetric() {
        super("ascentRate", 721);
    }

    @Override
    public final String getValue() {

        // 3.28084 converts meters to feet; e.g. 10.0 becomes 32.8 in mode 2.
        return format.format(SessionController.getInstance().getLocationSource().getLastFix().verticalSpeed * (UnitFormat.elevationMode == 2 ? 3.28084 : 1.0));
    }

    @Override
    public final String getUnitText() {
        return UnitFormat.elevationUnitLabel() + "/min";
    }
}
