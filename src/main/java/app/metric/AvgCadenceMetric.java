/*
 * Shows a session-wide average from the training profile, formatted by the formatValue it inherits
 * from CadenceDiagramField.
 */
package app.metric;

import app.session.SessionController;

public final class AvgCadenceMetric extends CadenceDiagramField {

    public AvgCadenceMetric() {
        super("avgCadence", 653);
    }

    @Override
    public final String getValue() {
        return formatValue(SessionController.getInstance().getSink().avgTemperature);
    }
}
