/*
 * Shows the sink's maxTemperature as a whole number, as a member of the cadence-diagram field
 * family.
 */
package app.metric;

public final class MaxCadenceMetric extends CadenceDiagramField {
    public MaxCadenceMetric() {
        super("maxCadence", 679);

    }

    @Override
    public final java.lang.String getValue() {
        final app.session.SessionController ctrl = app.session.SessionController.getInstance();
        final app.training2.TrainingProfile sink = ctrl.getSink();
        String text;
        // Integer.MIN_VALUE is treated as no value and shown as "- ".
        if (sink.maxTemperature == Integer.MIN_VALUE) {
            text = "- ";
        } else {
            text = String.valueOf(sink.maxTemperature);
        }
        return text;
    }}
