/*
 * Serves speed metrics and diagram or map metrics by a variant set at construction. The name/width
 * constructor, used by subclasses, forces variant 0: width 2, the speed unit label and the speed
 * info button color. The int constructor maps 2 to paceFollowDiagram, with a diagram, width 10 and
 * span 7; variant 1 becomes detailMap, width 9 and height 18.
 */
package app.metric;

import app.metrics.MetricBase;
import app.skin.Skin;
import app.util.UnitFormat;

public class SpeedDiagramField extends MetricBase {
    private final int variant;

    public SpeedDiagramField(final int variant) {
        // Passing 0 here also yields detailMap, laid out like a speed field but without the info
        // button color.
        super(variant != 2 ? "detailMap" : "paceFollowDiagram", variant != 2 ? 562 : 685);
        this.variant = variant;
    }

    public SpeedDiagramField(final String name, final int width) {
        super(name, width);
        this.variant = 0;
        this.infoButtonColor = Skin.getColor("infoButtonSpeedFG");
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 0:
                return 2;
            case 1:
                return 9;
            default:
                return 10;
        }
    }

    @Override
    public final int getHeight() {
        switch (this.variant) {
            case 1:
                return 18;
            default:
                return 0;
        }
    }

    @Override
    public final int getSpan() {
        switch (this.variant) {
            case 2:
                return 7;
            default:
                return 2;
        }
    }

    @Override
    public final boolean hasDiagram() {
        switch (this.variant) {
            case 2:
                return true;
            default:
                return ((Object) this) instanceof SpeedDiagramMetric;
        }
    }

    @Override
    public final String getUnitText() {
        switch (this.variant) {
            case 0:
                return UnitFormat.speedUnitLabel();
            default:
                return "";
        }
    }
}
