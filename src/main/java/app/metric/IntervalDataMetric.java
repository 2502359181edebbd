/*
 * Shows the speed range of the interval-training step the session is in as "min-max" with one
 * decimal, such as "12.5-15.0", and adds that step's 1-based number to the label. getValue finds
 * the step from elapsed seconds and distance, then stores its index for getLabel.
 */
package app.metric;

public final class IntervalDataMetric extends SpeedDiagramField {
    java.text.DecimalFormat format = new java.text.DecimalFormat("0.0");
    /**
     * Written only by getValue, so getLabel shows "#1" until a lookup has run.
     */
    int intervalIndex = 0;

    public IntervalDataMetric() {
        super("intervalData", 611);
    }

    @Override
    public final java.lang.String getLabel() {
        return super.getLabel() + " #" + (intervalIndex + 1);
    }

    @Override
    public final java.lang.String getValue() {
        final app.training.IntervalTraining analytics = app.session.SessionController.getInstance().getAnalytics();
        // With interval training off or an empty plan, no lookup happens and the label keeps
        // its previous interval.
        if (!app.session.SessionController.getInstance().getTracker().getIntervalTrainingEnabled() || (analytics.getTotalDuration() == 0 && analytics.getTotalDistance() == 0)) {
            return "- ";
        }
        final app.training2.TrainingProfile sink = app.session.SessionController.getInstance().getSink();
        // Elapsed milliseconds are truncated to whole seconds, so 61999 ms counts as 61 s.
        intervalIndex = analytics.locateInterval((int) (sink.getTimer().getElapsedMillis() / 1000L), sink.distance);
        final app.training.Interval interval = analytics.getInterval(intervalIndex);
        return format.format(interval.minSpeed) + "-" + format.format(interval.maxSpeed);
    }
}
