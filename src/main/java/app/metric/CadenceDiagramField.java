/*
 * One class serves several cadence and diagram metrics, picked by a variant number set at
 * construction, and every layout getter switches on that number. Subclasses use the name/width
 * constructor, which forces variant 0 and sets the cadence info button color. For example, variant
 * 3 names the metric overviewMap, with width 9, height 14 and span 2.
 */
package app.metric;

import app.metrics.MetricBase;
import app.skin.Skin;

public class CadenceDiagramField extends MetricBase {

    private final int variant;

    public CadenceDiagramField(final int variant) {
        // The nested conditionals map variant 2 to heartRateFullDiagram and variant 3 to
        // overviewMap; any other value, including 0 and 1, gives cadenceFollowDiagram.
        super(variant == 2 ? "heartRateFullDiagram" : (variant == 3 ? "overviewMap" : "cadenceFollowDiagram"), variant == 2 ? 644 : (variant == 3 ? 556 : 659));
        this.variant = variant;
    }

    public CadenceDiagramField(final String name, final int width) {
        super(name, width);
        this.variant = 0;
        this.infoButtonColor = Skin.getColor("infoButtonCadenceFG");
    }

    @Override
    public final int getWidth() {
        switch (this.variant) {
            case 0:
                return 5;
            case 1:
            case 2:
                return 10;
            default:
                return 9;
        }
    }

    @Override
    public final int getHeight() {
        switch (this.variant) {
            case 3:
                return 14;
            default:
                return 0;
        }
    }

    @Override
    public final int getSpan() {
        switch (this.variant) {
            case 1:
                return 5;
            case 2:
                return 3;
            default:
                return 2;
        }
    }

    @Override
    public final boolean hasDiagram() {
        switch (this.variant) {
            case 1:
                return true;
            case 2:
                return false;
            default:
                return ((Object) this) instanceof SpeedDiagramMetric;
        }
    }

    @Override
    public String getUnitText() {
        switch (this.variant) {
            case 0:
                return "/min";
            default:
                return "";
        }
    }

}
