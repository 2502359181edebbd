/*
 * Shows the elapsed milliseconds of the sink's timer as a duration, in a time-based cell three
 * units wide.
 */
package app.metric;

public final class TrainingTimeMetric extends app.metric.HrmStateMetric {
    public TrainingTimeMetric() {
        super("trainingTime", 248);
    }

    @Override
    public final java.lang.String getValue() {
        return app.util.UnitFormat.formatDuration(app.session.SessionController.getInstance().getSink().getTimer().getElapsedMillis());
    }
}
