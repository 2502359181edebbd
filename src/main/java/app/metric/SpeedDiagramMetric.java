/*
 * Defines the speed follow diagram slot: width 10 and span 1, with everything else inherited from
 * MetricBase.
 */
package app.metric;

import app.metrics.MetricBase;

public final class SpeedDiagramMetric extends MetricBase {

    public SpeedDiagramMetric() {
        super("speedFollowDiagram", 558);
    }

    @Override
    public final int getSpan() {
        return 1;
    }

    @Override
    public final int getWidth() {
        return 10;
    }
}
