package android.support.wearable.watchface.decomposition;

import android.graphics.PointF;

/**
 * Stands in for the wearable support library's date and time text component (no registry here
 * serves that library), under the shrunk member names the renderer calls: custom font id (i),
 * colour (j), format (k), time offset in milliseconds (m), position (l), bounding box (h),
 * alignment (g; 1 centred, 2 at the end).
 */
public class DateTimeComponent extends DrawnComponentBase {

    private final int fontId;
    private final int color;
    private final char[] format;
    private final long offsetMillis;
    private final PointF position;
    private final PointF boundingBox;
    private final int alignment;

    public DateTimeComponent(int zOrder, boolean ambient, boolean interactive, int fontId, int color,
            String format, long offsetMillis, PointF position, PointF boundingBox, int alignment) {
        super(zOrder, ambient, interactive);
        this.fontId = fontId;
        this.color = color;
        this.format = format.toCharArray();
        this.offsetMillis = offsetMillis;
        this.position = position;
        this.boundingBox = boundingBox;
        this.alignment = alignment;
    }

    public int i() {
        return fontId;
    }

    public int j() {
        return color;
    }

    public char[] k() {
        return format;
    }

    public long m() {
        return offsetMillis;
    }

    public PointF l() {
        return position;
    }

    public PointF h() {
        return boundingBox;
    }

    public int g() {
        return alignment;
    }
}
