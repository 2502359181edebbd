/*
 * Defines the temperature follow diagram slot: width 10 and span 6, always reporting a diagram and
 * leaving getValue to MetricBase.
 */
package app.metric;

import app.metrics.MetricBase;

public final class TemperatureDiagramMetric extends MetricBase {

    public TemperatureDiagramMetric() {
        super("temperatureFollowDiagram", 655);
    }

    @Override
    public final int getWidth() {
        return 10;
    }

    @Override
    public final int getSpan() {
        return 6;
    }

    @Override
    public final boolean hasDiagram() {
        return true;
    }

}
