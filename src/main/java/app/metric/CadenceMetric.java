/*
 * Shows either the highest cadence of the lap in MetricBase.selectedLap (mode 0) or the current
 * sensor cadence (mode 1), both as whole numbers.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;

/**
 * Current cadence or maximum cadence of current lap
 */
public final class CadenceMetric extends CadenceDiagramField {
    public final int mode;

    public CadenceMetric(final int mode) {
        super(mode == 1 ? "cadence" : "lapMaxCadence", mode == 1 ? 652 : 681);
        this.mode = mode;
    }

    @Override
    public final String getValue() {
        switch (mode)
        {
            case 0:
                int maxCadence = SessionController.getInstance().getSink().getSnapshot(MetricBase.selectedLap).calories;
                // Integer.MIN_VALUE is treated as no value and shown as a dash.
                if (maxCadence == Integer.MIN_VALUE) {
                    return "- ";
                }
                return String.valueOf(maxCadence);
            default:
                // If the reading has a fraction, the cast drops it, so 87.9 shows as "87".
                return String.valueOf((int)(SessionController.getInstance().getSettings().getCadence()));
        }
    }
}
