package android.support.wearable.watchface.decomposition;

import android.graphics.PointF;

/**
 * Stands in for the wearable support library's number component (no registry here serves that
 * library), under the shrunk member names the renderer calls: milliseconds per step (j), font id
 * (h), the digits shown at a time (g), highest value (i), position (k). The value is the count of
 * steps since local midnight, wrapped after the highest value: seconds are (1000, 59).
 */
public class NumberComponent extends DrawnComponentBase {

    private final long msPerIncrement;
    private final long highestValue;
    private final int fontId;
    private final PointF position;

    public NumberComponent(int zOrder, boolean ambient, boolean interactive, long msPerIncrement,
            long highestValue, int fontId, PointF position) {
        super(zOrder, ambient, interactive);
        this.msPerIncrement = msPerIncrement;
        this.highestValue = highestValue;
        this.fontId = fontId;
        this.position = position;
    }

    public long j() {
        return msPerIncrement;
    }

    public int h() {
        return fontId;
    }

    public String g(long timeMillis) {
        return String.valueOf(localTimeOfDay(timeMillis) / msPerIncrement % (highestValue + 1));
    }

    public long i() {
        return highestValue;
    }

    public PointF k() {
        return position;
    }
}
