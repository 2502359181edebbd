/*
 * Maps coordinates given as fractions of a source rectangle to integer pixels, rounding x * width
 * + left. With a source of (0, 0, 400, 400), x 0.25 maps to 100. An unset source maps everything
 * to 0, so setSourceRect or setSize must come first.
 */
package watchface.render;

import android.graphics.Rect;
import android.graphics.RectF;

public final class RectMapper {
    private final Rect sourceRect = new Rect();

    public final void mapRect(RectF src, Rect dst) {
        dst.set(mapX(src.left), mapY(src.top), mapX(src.right), mapY(src.bottom));
    }

    public final int mapX(float x) {
        return Math.round(x * sourceRect.width() + sourceRect.left);
    }

    public final int mapY(float y) {
        return Math.round(y * sourceRect.height() + sourceRect.top);
    }

    public final void setSize(int w, int h) {
        sourceRect.set(0, 0, w, h);
    }

    public final void setSourceRect(Rect rect) {
        sourceRect.set(rect);
    }
}
