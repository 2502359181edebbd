/*
 * Shows a single row of a vertically stacked sprite sheet. The sheet is treated as rowCount equal
 * rows, and draw shifts the whole sheet so that row rowIndex lands in this drawable's bounds,
 * clipping the rest away. DecompositionDrawable uses it for digits, choosing the row from each
 * digit and sizing cells from the intrinsic width and per-row height.
 */
package watchface.render;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

@TargetApi(23)
final class SpriteDrawable extends Drawable {
    private final Rect clipBounds = new Rect();
    private Drawable drawable;
    private int rowIndex;
    private int rowCount;

    @Override
    public final void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        if (drawable != null) {
            drawable.setColorFilter(cf);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        if (drawable != null) {
            Rect clipBounds = this.clipBounds;
            int left = getBounds().left;
            int top = getBounds().top - rowIndex * getBounds().height();
            int right = getBounds().right;
            int bottom = getBounds().bottom;
            int count = rowCount;
            int index = rowIndex;
            // Example: bounds top 100 and height 20, rowIndex 3 and rowCount 10 put the sheet from
            // 100 - 60 = 40 down to 120 + 6 * 20 = 240, which is ten rows of 20.
            clipBounds.set(left, top, right, ((count - index) - 1) * getBounds().height() + bottom);
            drawable.setBounds(clipBounds);
        }
        canvas.save();
        canvas.clipRect(getBounds());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getIntrinsicWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public final int getIntrinsicHeight() {
        // rowCount 0 is guarded to avoid dividing by zero; otherwise one row's height, e.g. a
        // 200-pixel sheet with 10 rows gives 20.
        if (drawable == null || rowCount == 0) {
            return 0;
        }
        return drawable.getIntrinsicHeight() / rowCount;
    }

    public final void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public final void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public final void setDrawable(Drawable source) {
        this.drawable = source;
        // The new source takes this drawable's current alpha and color filter; source must not be
        // null because it is dereferenced here.
        source.setAlpha(getAlpha());
        drawable.setColorFilter(getColorFilter());
    }
}
