package app.metric;

import app.session.SessionController;

public final class AvgCadenceMetric extends CadenceDiagramField {

    public AvgCadenceMetric() {
        super("avgCadence", 653);
    }

    @Override
    public final String getValueText() {
        // Average cadence is rounded for display.
        return formatRounded(SessionController.getInstance().getSink().avgCadence);
    }
}
