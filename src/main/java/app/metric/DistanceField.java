/*
 * Serves distance metrics and two standalone ones, picked by a variant number set at construction.
 * The name/width constructor, used by subclasses, forces variant 0: width 5, span 2 and the
 * distance unit, with an empty value left for the subclass to override. The int constructor maps
 * variant 2 to oximeterBatteryLife and any other value to cadenceFullDiagram.
 */
package app.metric;

import app.metrics.MetricBase;
import app.model.HeartRateProvider;
import app.session.SessionController;
import app.skin.Skin;
import app.util.UnitFormat;

public class DistanceField extends MetricBase {
    private final int variant;

    public DistanceField(final String name, final int width) {
        super(name, width);
        this.variant = 0;
        this.infoButtonColor = Skin.getColor("infoButtonDistanceFG");
    }

    public DistanceField(final int variant) {
        super(variant != 2 ? "cadenceFullDiagram" : "oximeterBatteryLife", variant != 2 ? 660 : 863);
        this.variant = variant;
    }

    @Override
    public final int getSpan() {
        switch (this.variant) {
            case 1:
                return 5;
            default:
                return 2;
        }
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
    public String getValue() {
        switch (this.variant) {
            case 2:
                SessionController controller = SessionController.getInstance();
                HeartRateProvider settings = controller.getSettings();
                // Variant 2 reports the oximeter battery level as a bare number, paired with the
                // "%" unit.
                return String.valueOf(settings.getOximeterBattery());
            default:
                return "";
        }
    }

    /**
     * Not final, so a subclass can compute its width itself, as the competitor distance field does
     * from the cached route.
     */
    @Override
    public int getWidth() {
        switch (this.variant) {
            case 0:
                return 5;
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
                return UnitFormat.distanceUnitLabel();
            case 2:
                return "%";
        }
        return "";
    }
}
