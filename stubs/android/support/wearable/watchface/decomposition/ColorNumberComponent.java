package android.support.wearable.watchface.decomposition;

import android.graphics.PointF;

/**
 * Stands in for the wearable support library's coloured number component (no registry here serves
 * that library), under the shrunk member names the renderer calls: milliseconds per step (k),
 * custom font id (h), colour (i), the value at a time (g), minimum digit count (j), position (l).
 * The value counts steps since local midnight, wrapped after the highest value.
 */
public class ColorNumberComponent extends DrawnComponentBase {

    private final long msPerIncrement;
    private final long highestValue;
    private final int fontId;
    private final int color;
    private final int minDigits;
    private final PointF position;

    public ColorNumberComponent(int zOrder, boolean ambient, boolean interactive, long msPerIncrement,
            long highestValue, int fontId, int color, int minDigits, PointF position) {
        super(zOrder, ambient, interactive);
        this.msPerIncrement = msPerIncrement;
        this.highestValue = highestValue;
        this.fontId = fontId;
        this.color = color;
        this.minDigits = minDigits;
        this.position = position;
    }

    public long k() {
        return msPerIncrement;
    }

    public int h() {
        return fontId;
    }

    public int i() {
        return color;
    }

    public long g(long timeMillis) {
        return localTimeOfDay(timeMillis) / msPerIncrement % (highestValue + 1);
    }

    public int j() {
        return minDigits;
    }

    public PointF l() {
        return position;
    }
}
