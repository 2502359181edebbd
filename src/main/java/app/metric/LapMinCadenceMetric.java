/*
 * Shows the lowest cadence of the lap in MetricBase.selectedLap, read from the snapshot's steps
 * field.
 */
package app.metric;

import app.metrics.MetricBase;
import app.session.SessionController;

/**
 * Lowest cadence in current lap
 */
public final class LapMinCadenceMetric extends CadenceDiagramField {

    public LapMinCadenceMetric() {
        super("lapMinCadence", 680);
    }

    @Override
    public final String getValue() {
        int minCadence = SessionController.getInstance().getSink().getSnapshot(MetricBase.selectedLap).steps;
        // Integer.MAX_VALUE is treated as no value and shown as a dash.
        if (minCadence == Integer.MAX_VALUE) {
            return "- ";
        }
        return String.valueOf(minCadence);
    }
}
