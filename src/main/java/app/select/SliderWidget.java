/*
 * A Widget that shows "prefix: value suffix" between a left and a right arrow image. The value
 * moves by stepSize and wraps from one end of minValue..maxValue to the other. Key 22 and a tap
 * right of the label centre increment through notifyListener; key 21 and a tap left of it call
 * decrement; a drag adds one step per dp(2) pixels. onDraw records labelCenterX, which onTouchUp
 * compares taps against, so tap direction depends on the last draw. Every change rebuilds the
 * label and then reaches the base listener through super.notifyListener.
 */
package app.select;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.bitmap.BitmapDrawer;
import app.skin.Skin;
import app.core.ActionDispatcher;
import geometry.Bounds;
import skins.SkinBitmapCache;

public final class SliderWidget extends Widget
{

    /**
     * The initial value f is stored as given, without clamping. The label is built last, after
     * prefix and suffix are set.
     */
    public SliderWidget(String s, String s1, String s2, float f, float f1, float f2)
    {
        // The constructor loads the "selectLeft" image, and onDraw divides by its height, so that
        // image has to exist.
        super(s, "selectLeft", "");
        stepSize = 1.0F;
        rightIcon = SkinBitmapCache.getInstance().getSkinImage("selectRight");
        labelCenterX = 0;
        // The pattern "0" shows whole numbers, so a value of 2.6 is displayed as 3.
        numberFormat = "0";
        // -1 means no drag is in progress. onTouchMove and onDraw test for it.
        dragStartX = -1;
        pressX = -1;
        prefix = s1;
        suffix = s2;
        value = f;
        minValue = f1;
        maxValue = f2;
        updateLabel();
    }

    @Override
    public final boolean onKeyPress(char c, int i, boolean flag)
    {
        if(i == 22)
        {
            notifyListener();
            return true;
        }
        if(i == 21)
        {
            decrement();
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public final void notifyListener()
    {
        // Overriding notifyListener turns every base notification into an increment. With min 0,
        // max 10, step 1 and value 10, the value becomes 11 and then wraps to 0.
        value = value + 1 * stepSize;
        wrapValue();
        updateLabel();
        super.notifyListener();
    }

    @Override
    public final void setChecked(boolean flag)
    {
        // Clearing pressed also ends any drag, so onDraw falls back to the label centre for its
        // marker.
        if(!flag)
            dragStartX = -1;
        pressed = flag;
    }

    @Override
    public final boolean onTouchDown(int i, int j)
    {
        if(contains(i, j))
        {
            // dragStartX moves as the drag advances, while pressX keeps the original press point.
            dragStartX = i;
            pressX = dragStartX;
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public final boolean onTouchUp(int i, int j)
    {
        // Both markers are reset even when the release falls outside the widget.
        dragStartX = -1;
        pressX = dragStartX;
        boolean flag = contains(i, j);
        if(flag)
        {
            // labelCenterX is 0 before the first draw, so any tap right of x then increments.
            if(i > x + labelCenterX)
                notifyListener();
            else
                decrement();
        }
        return flag;
    }

    @Override
    public final boolean onTouchMove(int i, int j)
    {
        // Movement counts only after it exceeds 2 px from the press point. This keeps a slightly
        // moving tap from turning into a drag.
        if(dragStartX != -1 && Math.abs(i - pressX) > 2)
        {
            // j is reused as the horizontal distance since the last drag point.
            j = i - dragStartX;
            if(j != 0)
            {
                if(j > 0)
                {
                    // One step per dp(2) pixels. If dp(2) is 4, a 10 px move gives k = 2, adding 2
                    // × stepSize. The 2 px remainder is lost because dragStartX jumps to i.
                    int k = j / ActionDispatcher.dp(2);
                    value = value + (float)k * stepSize;
                    wrapValue();
                    updateLabel();
                    super.notifyListener();
                } else
                {
                    // The distance is negated before dividing, so k stays non-negative and the
                    // steps are subtracted.
                    int l = (-j) / ActionDispatcher.dp(2);
                    value = value - (float)l * stepSize;
                    wrapValue();
                    updateLabel();
                    super.notifyListener();
                }
                dragStartX = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors notifyListener but calls the base notification directly, since this class's own
     * notifyListener would add a step instead.
     */
    final void decrement()
    {
        value = value - 1 * stepSize;
        wrapValue();
        updateLabel();
        super.notifyListener();
    }

    final void updateLabel()
    {
        // The format is rebuilt on every call, so a new setNumberFormat pattern shows at the next
        // change.
        NumberFormat numberformat = new DecimalFormat(numberFormat);
        setLabel((new StringBuilder()).append(prefix).append(": ").append(numberformat.format(value)).append(suffix).toString());
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // Draws everything itself without calling Widget.onDraw, so the framed images and the
        // child buttons never appear here.
        if(width == 0 || height == 0)
            return;
        canvas.save();
        int i = x;
        int j = y;
        canvas.clipRect(i, j, i + width, j + height);
        int k;
        if(pressed)
            k = highlightColor;
        else
            k = backgroundColor;
        drawBackground(canvas, k);
        k = width;
        int l = height - ActionDispatcher.dp(2);
        // The icon height is the widget height minus dp(2), and its width keeps the image ratio. A
        // 20×40 image at l = 38 gets i1 = 19.
        int i1 = (icon.getWidth() * l) / icon.getHeight();
        icon.draw(canvas, new Bounds(x, y, i1, l));
        int i2 = ActionDispatcher.dp(3) + i1;
        // i2 is reserved on both sides, so the text is fitted to the width minus twice the
        // left-icon slot.
        int textWidth = measureTextBounds(k - i2 - i2).width();
        // labelCenterX is relative to x, and onTouchUp compares against it.
        labelCenterX = textWidth / 2 + i2;
        Paint paint1 = paint;
        int j1;
        if(pressed)
            j1 = backgroundColor;
        else
            j1 = Skin.getColor("horizButtonFG");
        paint1.setColor(j1);
        Paint.FontMetrics fontmetrics = paint.getFontMetrics();
        int k1 = (int)(fontmetrics.bottom - fontmetrics.top);
        canvas.drawText(label, x + i2, y + k1, paint);
        int j2 = ActionDispatcher.dp(3) + textWidth + i2;
        int l2;
        // The right arrow sits dp(3) after the text but is pulled back so that it never passes the
        // right edge.
        if(j2 + i1 > width)
            l2 = width - i1;
        else
            l2 = j2;
        rightIcon.draw(canvas, new Bounds(x + l2, y, i1, l));
        int i3 = dragStartX;
        // While dragging or pressed, a red tick marks the drag point or the label centre, with two
        // grey lines along the bottom edge.
        if(i3 != -1 || pressed)
        {
            // While merely pressed, the label centre is used. It is relative to x, unlike
            // dragStartX, which holds a raw touch coordinate.
            if(i3 == -1)
                i3 = x + labelCenterX;
            paint.setColor(0xffff0000);
            float f = i3;
            canvas.drawLine(f, (y + height) - ActionDispatcher.dp(5), f, y + height, paint);
            paint.setColor(Color.rgb(196, 196, 196));
            float f1 = (y + height) - 2;
            canvas.drawLine(x, f1, x + width, f1, paint);
            paint.setColor(Color.rgb(64, 64, 64));
            float f2 = (y + height) - 1;
            canvas.drawLine(x, f2, x + width, f2, paint);
        }
        canvas.restore();
    }

    public final float getValue()
    {
        return value;
    }

    public final void setNumberFormat(String s)
    {
        numberFormat = s;
    }

    public final void setRange(float f, float f1)
    {
        // The minimum is applied before the maximum is stored, so the two checks compare against
        // the new bounds in turn.
        minValue = f;
        if(value < f)
        {
            value = f;
            updateLabel();
        }
        maxValue = f1;
        if(value > f1)
        {
            value = f1;
            updateLabel();
        }
    }

    public final void setStepSize(float f)
    {
        // The new step affects keys, taps and drags alike.
        stepSize = f;
    }

    public final void setValue(float f)
    {
        float f1 = f;
        // Unlike wrapValue, this clamps: with max 10, setValue(12) gives 10.
        if(f > maxValue)
            f1 = maxValue;
        if(f1 < minValue)
            f1 = minValue;
        value = f1;
        updateLabel();
    }

    // going past one end continues at the other
    final void wrapValue()
    {
        if(value < minValue)
            value = maxValue;
        // Overshoot is not carried over: with min 0, max 10 and step 3, going from 9 to 12 lands
        // on 0, not 2.
        if(value > maxValue)
            value = minValue;
    }

    float value;
    float minValue;
    float maxValue;
    float stepSize;
    BitmapDrawer rightIcon;
    String prefix;
    String suffix;
    /**
     * Measured in pixels from x and rewritten on every draw.
     */
    int labelCenterX;
    String numberFormat;
    int dragStartX;
    /**
     * pressX stays at the original press point, so the 2 px threshold is measured from there.
     */
    int pressX;
}
