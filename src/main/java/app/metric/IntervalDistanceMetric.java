/*
 * Shows the distance of the current interval-training step with two decimals, so 1.5 becomes
 * "1.50", or "- " when the plan's total distance is 0. This check reads only the total distance,
 * not the tracker's enabled flag.
 */
package app.metric;

public final class IntervalDistanceMetric extends app.metric.DistanceField {
    java.text.DecimalFormat format = new java.text.DecimalFormat("0.00");

    public IntervalDistanceMetric() {
        super("intervalDistance", 609);
    }

    @Override
    public final java.lang.String getValue() {
        final app.training.IntervalTraining analytics = app.session.SessionController.getInstance().getAnalytics();
        final double total = analytics.getTotalDistance();
        if (total == 0)
            return "- ";
        final app.training2.TrainingProfile sink = app.session.SessionController.getInstance().getSink();
        // The step is found from whole elapsed seconds and the sink distance.
        final app.training.Interval interval = analytics.getInterval(analytics.locateInterval((int) (sink.getTimer().getElapsedMillis() / 1000L), sink.distance));
        return format.format(interval.distanceKmOrMi);
    }
}
