/*
 * Shows the time left in the interval plan as a time-based HrmStateMetric cell, or "--:--" when
 * interval training is off or the plan has no total duration.
 */
package app.metric;

public final class IntervalRemainingTimeMetric extends app.metric.HrmStateMetric {
    public IntervalRemainingTimeMetric() {
        super("intervalRemainingTime", 588);
    }

    @Override
    public final java.lang.String getValue() {
        final app.training.IntervalTraining analytics = app.session.SessionController.getInstance().getAnalytics();
        if (!app.session.SessionController.getInstance().getTracker().getIntervalTrainingEnabled() ||
            analytics.getTotalDuration() == 0) {
            return "--:--";
        }
        final long remainingSec = analytics.getRemainingSec();
        // Seconds are scaled to milliseconds for formatDuration, so 90 s is passed as 90000.
        return app.util.UnitFormat.formatDuration(remainingSec * 1000);
    }
}
