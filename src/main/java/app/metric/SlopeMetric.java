/*
 * Shows the grade of the last GPS fix with one decimal and a percent unit.
 */
package app.metric;

import app.session.SessionController;
import java.text.DecimalFormat;

/**
 * Slope
 */
public final class SlopeMetric extends FollowDiagramField {
    /**
     * Shared by all instances; the pattern rounds half-even, so 4.25 prints as "4.2".
     */
    static final DecimalFormat format = new DecimalFormat("0.0");

    public SlopeMetric() {
        super("slope", 718);
    }

    @Override
    public final String getValue() {
        return format.format(SessionController.getInstance().getLocationSource().getLastFix().grade);
    }

    @Override
    public final String getUnitText() {
        return "%";
    }
}
