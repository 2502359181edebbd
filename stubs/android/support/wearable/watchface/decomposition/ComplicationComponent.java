package android.support.wearable.watchface.decomposition;

import android.graphics.RectF;
import android.support.wearable.complications.rendering.ComplicationDrawable;

/**
 * Stands in for the wearable support library's complication slot (no registry here serves that
 * library), under the shrunk member names the renderer calls: slot id (l), bounds (g), template
 * drawable (h, may be null).
 */
public class ComplicationComponent extends DrawnComponentBase {

    private final int id;
    private final RectF bounds;
    private final ComplicationDrawable drawable;

    public ComplicationComponent(int zOrder, boolean ambient, boolean interactive, int id, RectF bounds,
            ComplicationDrawable drawable) {
        super(zOrder, ambient, interactive);
        this.id = id;
        this.bounds = bounds;
        this.drawable = drawable;
    }

    public int l() {
        return id;
    }

    public RectF g() {
        return bounds;
    }

    public ComplicationDrawable h() {
        return drawable;
    }
}
