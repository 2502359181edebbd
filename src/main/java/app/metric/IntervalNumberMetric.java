/*
 * Shows the position in the interval-training plan as "current / total", or "0 / 0" when interval
 * training is off or the plan has neither duration nor distance.
 */
package app.metric;

public final class IntervalNumberMetric extends app.metrics.MetricBase {
    public IntervalNumberMetric() {
        super("intervalNumber", 589);
    }

    @Override
    public final java.lang.String getValue() {
        final app.training.IntervalTraining analytics = app.session.SessionController.getInstance().getAnalytics();
        if (!app.session.SessionController.getInstance().getTracker().getIntervalTrainingEnabled() || (analytics.getTotalDuration() == 0 && analytics.getTotalDistance() == 0)) {
            return "0 / 0";
        }
        final app.training2.TrainingProfile sink = app.session.SessionController.getInstance().getSink();
        final int locateInterval = analytics.locateInterval((int) (sink.getTimer().getElapsedMillis() / 1000L), sink.distance);
        // The parentheses add 1 before concatenation, which turns the 0-based index into a count:
        // index 2 of 5 steps gives "3 / 5".
        return "" + (locateInterval + 1) + " / " + analytics.getIntervals().size();
    }
}
