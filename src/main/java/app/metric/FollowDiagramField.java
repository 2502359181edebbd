/*
 * Every layout getter switches on a variant set by the constructor: the no-argument constructor
 * gives variant 1, with a diagram, width 10, span 3 and no unit, and the name/width constructor
 * gives variant 0, with width 1, span 2 and the elevation unit label. Of these getters only
 * getUnitText is not final, so subclasses keep this layout.
 */
package app.metric;

import app.metrics.MetricBase;
import app.util.UnitFormat;

/**
 * Base for elevation metrics.
 * The no-argument variant is the heart rate follow diagram.
 */
public class FollowDiagramField extends MetricBase {
    private final int variant;

    public FollowDiagramField() {
        super("heartRateFollowDiagram", 643);
        this.variant = 1;
    }

    public FollowDiagramField(final String name, final int width) {
        super(name, width);
        this.variant = 0;
    }

    @Override
    public final boolean hasDiagram() {
        switch (this.variant) {
            case 1:
                return true;
            default:
                // Variant 0 reports a diagram only when the runtime object is a
                // SpeedDiagramMetric.
                return ((Object) this) instanceof SpeedDiagramMetric;
        }
    }

    @Override
    public final int getSpan() {
        switch (this.variant) {
            case 1:
                return 3;
            default:
                return 2;
        }
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 1:
                return 10;
            default:
                return 1;
        }
    }

    @Override
    public String getUnitText() {
        switch (this.variant) {
            case 0:
                return UnitFormat.elevationUnitLabel();
            default:
                return "";
        }
    }

}
