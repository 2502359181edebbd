package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import app.util.UnitFormat;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Draws a line chart of SeriesPointBuilder points onto a canvas: a frame with value lines, the
 * series (and a second, grey line of additional points), the latest and the average value as
 * dashed lines, a marker at the current position, the caption and the axis ends. Values are
 * shown divided by the divisor in the given format ("0:00" shows minutes and seconds).
 */
public final class ChartRenderer {
    private static final int[] SERIES_COLORS = {Color.rgb(0, 90, 200), Color.rgb(60, 140, 40), Color.rgb(210, 30, 30),
            Color.GRAY, Color.rgb(140, 60, 170), Color.rgb(230, 120, 0), Color.rgb(0, 140, 140)};

    private int originX, originY;
    private int series = 1;
    private int latest = Integer.MIN_VALUE, average = Integer.MIN_VALUE, interval = 1;
    private float scale = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public final void setSeries(int series) {
        this.series = series;
    }

    /**
     * The latest and the average value for the dashed lines (Integer.MIN_VALUE for none), and the
     * x span of one point: points further apart than two spans are not joined.
     */
    public final void setAxis(int latest, int average, int interval) {
        this.latest = latest;
        this.average = average;
        this.interval = Math.max(1, interval);
    }

    /**
     * Pixels per x unit in the last drawn chart.
     */
    public final float getScale() {
        return scale;
    }

    public final void draw(Canvas canvas, int startX, int endX, int minValue, int maxValue, int position, Vector points,
            Vector additional, String caption, int width, int height, int textSize, int xAxis, String format, int divisor) {
        if (endX <= startX) {
            endX = startX + 1;
        }
        if (maxValue <= minValue) {
            maxValue = minValue + divisor;
        }
        paint.setTextSize(textSize);
        float left = originX + paint.measureText("00000");
        float top = originY + textSize * 1.5f;
        float right = originX + width - 2;
        float bottom = originY + height - textSize * 1.5f;
        scale = (right - left) / (endX - startX);
        float valueScale = (bottom - top) / (maxValue - minValue);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(caption == null ? "" : caption, left, originY + textSize, paint);
        for (int i = 0; i <= 4; i++) {
            int value = minValue + (maxValue - minValue) * i / 4;
            float y = bottom - (value - minValue) * valueScale;
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(formatValue(value, format, divisor), originX + 1, y + textSize / 3f, paint);
        }
        canvas.drawText(formatX(startX, xAxis), left, originY + height - 2, paint);
        String end = formatX(endX, xAxis);
        canvas.drawText(end, right - paint.measureText(end), originY + height - 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, textSize / 6f));
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (additional != null) {
            paint.setColor(Color.GRAY);
            drawLine(canvas, additional, startX, minValue, left, bottom, valueScale, Integer.MAX_VALUE);
        }
        paint.setColor(SERIES_COLORS[(series - 1 + SERIES_COLORS.length) % SERIES_COLORS.length]);
        drawLine(canvas, points, startX, minValue, left, bottom, valueScale, 2 * interval);
        paint.setPathEffect(new DashPathEffect(new float[] {4, 4}, 0));
        for (int value : new int[] {latest, average}) {
            if (value != Integer.MIN_VALUE && value >= minValue && value <= maxValue) {
                float y = bottom - (value - minValue) * valueScale;
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        paint.setPathEffect(null);
        canvas.restore();
        if (position > startX && position <= endX) {
            paint.setColor(Color.BLACK);
            float x = left + (position - startX) * scale;
            canvas.drawLine(x, top, x, bottom, paint);
        }
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    // joins the points, breaking the line where two are more than maxGap apart
    private void drawLine(Canvas canvas, Vector points, int startX, int minValue, float left, float bottom, float valueScale,
            int maxGap) {
        Point previous = null;
        for (int i = 0; points != null && i < points.size(); i++) {
            Point p = (Point) points.elementAt(i);
            if (previous != null && p.x - previous.x <= maxGap) {
                canvas.drawLine(left + (previous.x - startX) * scale, bottom - (previous.y - minValue) * valueScale,
                        left + (p.x - startX) * scale, bottom - (p.y - minValue) * valueScale, paint);
            }
            previous = p;
        }
    }

    private static String formatValue(int value, String format, int divisor) {
        double v = value / (double) divisor;
        if (format.indexOf(':') >= 0) {
            long seconds = Math.round(v * 60);
            return seconds / 60 + ":" + UnitFormat.twoDigits((int) Math.abs(seconds % 60));
        }
        return new DecimalFormat(format).format(v);
    }

    // metres as distance in the current unit, or seconds as time
    private static String formatX(int x, int xAxis) {
        return xAxis == 1 ? UnitFormat.formatDistanceTwoDecimals(x / 1000.0) + " " + UnitFormat.distanceUnitLabel()
                : UnitFormat.formatSeconds(x);
    }
}
