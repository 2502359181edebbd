/*
 * Shows the session sink's avgAltitudeSample as a pace-diagram metric, formatted to one decimal
 * place, so 12.34 becomes "12.3".
 */
package app.metric;

public final class AvgTemperatureMetric extends PaceDiagramMetric {
    static final java.text.DecimalFormat format = new java.text.DecimalFormat("0.0");

    public AvgTemperatureMetric() {
        super("avgTemperature", 663);
    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl = app.session.SessionController.getInstance();
        final app.training2.TrainingProfile sink = ctrl.getSink();
        return format.format(sink.avgAltitudeSample);
    }
}
