/*
 * Stretches a held bitmap into a rectangle the caller gives on a canvas, and reports the bitmap's
 * size, with 0 for each dimension when no bitmap is held.
 */
package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import geometry.Bounds;

public final class BitmapDrawer
{
    Bitmap bitmap;

    public BitmapDrawer(Bitmap ref)
    {
        this.bitmap = ref;
    }

    public final void draw(Canvas canvas, Bounds destinationArea)
    {
        // Nothing is drawn without a bitmap or with a zero or negative width or height. Otherwise
        // the whole bitmap is scaled to fit: a 100x50 bitmap with x=10, y=20, width=200,
        // height=100 maps to (10,20)-(210,120), doubled in both directions.
        if((getBitmap() == null) || (destinationArea.height <= 0)
            || (destinationArea.width <= 0)) return;
        Rect dest = new Rect(
            destinationArea.x, destinationArea.y,
            destinationArea.x + destinationArea.width,
            destinationArea.y + destinationArea.height);

        Rect src = new Rect(
            0, 0, getBitmap().getWidth(), getBitmap().getHeight());
        canvas.drawBitmap(getBitmap(), src, dest, null);
    }

    public final int getHeight()
    {
        return (getBitmap() != null) ? getBitmap().getHeight() : 0;
    }

    public final int getWidth()
    {
        return (getBitmap() != null) ? getBitmap().getWidth() : 0;
    }

    public final Bitmap getBitmap()
    {
        return bitmap;
    }
}
