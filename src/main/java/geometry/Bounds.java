package geometry;

import android.graphics.Rect;

/**
 * A rectangle given by its top-left corner and its size, as the UI toolkit lays things out.
 */
public final class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public Bounds() {
    }

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The same rectangle as an Android Rect, for Canvas.drawRect. Example: of(10, 20, 30, 40) is
     * Rect(10, 20, 40, 60).
     */
    public static Rect of(int x, int y, int width, int height) {
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * The right and bottom edges are outside, as with Rect.contains.
     */
    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
