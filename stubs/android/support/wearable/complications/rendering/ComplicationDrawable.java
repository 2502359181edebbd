package android.support.wearable.complications.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;

/**
 * Stands in for the wearable support library's complication drawable (no registry here serves that
 * library): it draws the complication's icon inside its bounds and a solid or dashed border. In
 * ambient mode with low-bit ambient or burn-in protection the icon is left out and only the border
 * shows.
 */
public class ComplicationDrawable extends Drawable {

    public static final int BORDER_STYLE_SOLID = 1;
    public static final int BORDER_STYLE_DASHED = 2;

    private Context context;
    private ComplicationData data;
    private boolean inAmbientMode;
    private boolean burnInProtection;
    private boolean lowBitAmbient;
    private int borderStyle = BORDER_STYLE_SOLID;
    private int borderColor = 0xFFFFFFFF;
    private int dashWidth;
    private int dashGap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ComplicationDrawable() {
    }

    public ComplicationDrawable(Context context) {
        this.context = context;
    }

    /** Copies the other drawable's style and bounds, not its data. */
    public ComplicationDrawable(ComplicationDrawable other) {
        context = other.context;
        borderStyle = other.borderStyle;
        borderColor = other.borderColor;
        dashWidth = other.dashWidth;
        dashGap = other.dashGap;
        setBounds(other.getBounds());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Icon complications look the same at every time, so nothing is kept. */
    public void setCurrentTimeMillis(long currentTimeMillis) {
    }

    public void setInAmbientMode(boolean inAmbientMode) {
        this.inAmbientMode = inAmbientMode;
    }

    public void setBurnInProtection(boolean burnInProtection) {
        this.burnInProtection = burnInProtection;
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        this.lowBitAmbient = lowBitAmbient;
    }

    public void setComplicationData(ComplicationData data) {
        this.data = data;
        invalidateSelf();
    }

    public void setBorderStyleActive(int style) {
        borderStyle = style;
    }

    public void setBorderColorActive(int color) {
        borderColor = color;
    }

    public void setBorderDashWidthActive(int width) {
        dashWidth = width;
    }

    public void setBorderDashGapActive(int gap) {
        dashGap = gap;
    }

    /** A tap inside the bounds of a complication that has data is taken. */
    public boolean onTap(int x, int y) {
        return data != null && getBounds().contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        boolean showIcon = !(inAmbientMode && (lowBitAmbient || burnInProtection));
        if (showIcon && data != null && data.getType() == ComplicationData.TYPE_ICON
                && data.getIcon() != null && context != null) {
            Drawable icon = data.getIcon().loadDrawable(context);
            if (icon != null) {
                int inset = Math.min(bounds.width(), bounds.height()) / 4;
                icon.setBounds(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
                icon.draw(canvas);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(!(inAmbientMode && lowBitAmbient));
        paint.setPathEffect(borderStyle == BORDER_STYLE_DASHED && dashWidth > 0
                ? new DashPathEffect(new float[] {dashWidth, Math.max(dashGap, 1)}, 0) : null);
        canvas.drawRect(bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
