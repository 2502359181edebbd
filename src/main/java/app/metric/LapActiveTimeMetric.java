/*
 * A time-based cell that shows either the active time of the selected lap or an estimate built
 * from the cache offset plus elapsed timer seconds. The constructor variant picks the id, the
 * label and the branch, and any variant other than 0 takes the estimate.
 */
package app.metric;

public final class LapActiveTimeMetric extends app.metric.HrmStateMetric {
    // 0: active time of the lap, 1: estimated duration
    public final int variant8;

    public LapActiveTimeMetric(int variant) {
        super(variant == 1 ? "estimatedDuration":"lapActiveTime", variant == 1?  481:372);
        this.variant8 = variant;
    }

    @Override
    public final java.lang.String getValue() {
        switch (variant8) {
            case 0: {
                final app.session.SessionController ctrl = app.session.SessionController.getInstance();
                final app.training2.TrainingProfile sink = ctrl.getSink();
                // Active (moving) time of the lap at MetricBase.selectedLap.
                return app.util.UnitFormat.formatDuration(sink.getSnapshot(app.metrics.MetricBase.selectedLap).durationSeconds);
            }
            default:
            case 1:
            {
                final app.session.SessionController ctrl = app.session.SessionController.getInstance();
                // The sum uses the offset plus whole elapsed seconds: an offset of 1200 with 300 s
                // elapsed gives 1500, while an offset of -500 with 300 s gives -200.
                int remainingSeconds = ctrl.getCache().getEstimatedOffset() + (int) (ctrl.getSink().getTimer().getElapsedMillis() / 1000L);

                // A negative sum shows "--:--" instead of a negative time.
                if (remainingSeconds < 0) {
                    return "--:--";
                } else {
                    return app.util.UnitFormat.formatSeconds(remainingSeconds);
                }
            }
        }
    }
}
