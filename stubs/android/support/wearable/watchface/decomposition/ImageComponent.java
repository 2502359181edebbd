package android.support.wearable.watchface.decomposition;

import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Icon;

/**
 * Stands in for the wearable support library's image component (no registry here serves that
 * library), under the shrunk member names the renderer calls: image (j), rotation in degrees per
 * day (h), bounds (g), start angle (k), angle step (i), pivot (l).
 */
public class ImageComponent extends DrawnComponentBase {

    private final Icon image;
    private final RectF bounds;
    private final float degreesPerDay;
    private final float angle;
    private final float step;
    private final PointF pivot;

    public ImageComponent(int zOrder, boolean ambient, boolean interactive, Icon image, RectF bounds,
            float degreesPerDay, float angle, float step, PointF pivot) {
        super(zOrder, ambient, interactive);
        this.image = image;
        this.bounds = bounds;
        this.degreesPerDay = degreesPerDay;
        this.angle = angle;
        this.step = step;
        this.pivot = pivot;
    }

    public Icon j() {
        return image;
    }

    public float h() {
        return degreesPerDay;
    }

    public RectF g() {
        return bounds;
    }

    public float k() {
        return angle;
    }

    public float i() {
        return step;
    }

    public PointF l() {
        return pivot;
    }
}
