/*
 * Sets only layout and leaves the value to MetricBase: variant 0 takes width 9, height 16 and span
 * 2, while variant 1 takes width 10, no height, span 1 and no diagram. The constructor treats any
 * value other than 1 as mediumMap, and such other values get the same layout as variant 0 except
 * height 0 and width 10.
 */
package app.metric;

import app.metrics.MetricBase;

/**
 * Metric container for displaying a medium-sized map.
 * Variant 0: medium map; variant 1: full speed diagram.
 */
public final class MediumMapField extends MetricBase {
    private final int variant;

    public MediumMapField(final int variant) {
        super(variant != 1 ? "mediumMap" : "speedFullDiagram", variant != 1 ? 555 : 559);
        this.variant = variant;
    }

    @Override
    public final boolean hasDiagram() {
        switch (this.variant) {
            case 1:
                return false;
            default:
                return ((Object) this) instanceof SpeedDiagramMetric;
        }
    }

    @Override
    public final int getSpan() {
        switch (this.variant) {
            case 1:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public final int getHeight() {
        switch (this.variant) {
            case 0:
                return 16;
            default:
                return 0;
        }
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 0:
                return 9;
            default:
                return 10;
        }
    }
}
