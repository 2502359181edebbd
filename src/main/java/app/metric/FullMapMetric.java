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
     * Zoom level 0 (the whole track) on a map tile (9).
     */
    @Override
    public final int getHeight() {
        return 0;
    }

    @Override
    public final int getWidth() {
        return 9;
    }

}
