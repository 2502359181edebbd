/*
 * Shows the heart-rate range of the current interval-training step as "min-max", such as
 * "120-140", and adds that step's 1-based number to the label. getValue locates the step from
 * elapsed seconds and distance, then keeps its index for getLabel.
 */
package app.metric;

public final class IntervalHeartRateMetric extends app.metric.CalConsumptionField {
    /**
     * Set only in getValue, so the label reads "#1" before the first lookup.
     */
    int intervalIndex = 0;

    public IntervalHeartRateMetric() {
        super("intervalHeartRate", 666);
    }

    @Override
    public final java.lang.String getLabel() {
        return super.getLabel() + " #" + (intervalIndex + 1);
    }

    @Override
    public final java.lang.String getValue() {
        final app.training.IntervalTraining analytics = app.session.SessionController.getInstance().getAnalytics();
        // With interval training off or an empty plan, no lookup happens and the index keeps
        // its previous value.
        if (!app.session.SessionController.getInstance().getTracker().getIntervalTrainingEnabled() || (analytics.getTotalDuration() == 0 && analytics.getTotalDistance() == 0)) {
            return "- ";
        }
        final app.training2.TrainingProfile sink = app.session.SessionController.getInstance().getSink();
        // Seconds come from truncating elapsed milliseconds, so 61999 ms counts as 61 s.
        intervalIndex = analytics.locateInterval((int) (sink.getTimer().getElapsedMillis() / 1000L), sink.distance);
        final app.training.Interval interval = analytics.getInterval(intervalIndex);
        return String.valueOf(interval.minHeartRate) + "-" + interval.maxHeartRate;
    }
}
