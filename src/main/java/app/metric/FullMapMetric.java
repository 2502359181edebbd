package app.metric;

import app.metrics.MetricBase;

/**
 * Full map view
 */
public final class FullMapMetric extends MetricBase {

    public FullMapMetric() {
        super("fullMap", 557);
    }

    /**
     * Overrides the minimum to 0 and the width to 9.
     */
    @Override
    public final int getMinimum() {
        return 0;
    }

    @Override
    public final int getWidth() {
        return 9;
    }

}
