/*
 * Base list-item widget built on BaseButton. It paints a background colour or, for labels written
 * in angle brackets, a pair of framed images, then an optional icon and the label. The label
 * layout is chosen on each draw: text wrapped over up to maxLines lines; a label with a subtitle
 * or a row of ToggleButton children below it; or one vertically centred line whose size
 * measureTextBounds fits to the width. Touch down flips pressed unless it lands on a child. Touch
 * up records the child that was hit, if any, in selectedName and then calls notifyListener.
 */
package app.select;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.Vector;

import app.bitmap.BitmapDrawer;
import app.skin.Skin;
import app.widget.BaseButton;
import app.widget.ToggleButton;
import app.core.ActionDispatcher;
import geometry.Bounds;
import skins.SkinBitmapCache;

public class Widget extends BaseButton
{

    /**
     * s is the id, s1 the skin image name for the icon (null for none), and s2 the label. s2 must
     * not be null, since it is tested with startsWith.
     */
    public Widget(String s, String s1, String s2)
    {
        pressed = false;
        // Used as the text size only by the wrapped and subtitle layouts. The single-line path
        // lets measureTextBounds replace it.
        textSize = (float)ActionDispatcher.density * 10F;
        textColor = Skin.getColor("horizButtonFG");
        highlightColor = Skin.getColor("horizButtonHighlight");
        // A list gives its items its own background; outside one (an input field) it is a text field.
        backgroundColor = Skin.getColor("textFieldBG");
        paint = new Paint();
        textScale = 0.5F;
        maxLines = 1;
        leftOffset = 0;
        children = new LinkedList();
        selectedName = null;
        if(s1 != null)
            icon = SkinBitmapCache.getInstance().getSkinImage(s1);
        id = s;
        label = s2;
        setGravity(-1);
        // a label in angle brackets gets the framed look
        if(s2.startsWith("<"))
        {
            // The first and last characters are cut whatever they are, so "<Start>" becomes
            // "Start".
            label = s2.substring(1, s2.length() - 1).trim();
            offIcon = SkinBitmapCache.getInstance().getSkinImage("lblueFrag");
            onIcon = SkinBitmapCache.getInstance().getSkinImage("dbfr");
        }
        paint.setAntiAlias(true);
    }

    @Override
    public void setChecked(boolean flag)
    {
        pressed = flag;
    }

    public final void setIconByName(String s)
    {
        icon = SkinBitmapCache.getInstance().getSkinImage(s);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if(width == 0 || height == 0)
            return;
        canvas.save();
        int i = x;
        int j = y;
        canvas.clipRect(i, j, i + width, j + height);
        int k;
        int l;
        // Both framed images must be present to replace the background colour.
        if(offIcon != null && onIcon != null)
        {
            BitmapDrawer bitmapvector;
            if(pressed)
                bitmapvector = onIcon;
            else
                bitmapvector = offIcon;
            bitmapvector.draw(canvas, new Bounds(x, y, width, height));
        } else
        {
            int i1;
            if(pressed)
                i1 = highlightColor;
            else
                i1 = backgroundColor;
            drawBackground(canvas, i1);
        }
        k = leftOffset;
        l = width;
        if(icon != null)
        {
            int l2;
            int i3;
            int j3;
            // A tall icon fills the height minus dp(2). A wide one fills that size as its width
            // and is centred vertically. At height 42, with dp(2) = 2, an 80×40 icon is drawn
            // 40×20 with a 10 px top offset.
            if(icon.getWidth() < icon.getHeight())
            {
                l2 = height - ActionDispatcher.dp(2);
                i3 = (icon.getWidth() * l2) / icon.getHeight();
                j3 = 0;
            } else
            {
                i3 = height - ActionDispatcher.dp(2);
                l2 = (icon.getHeight() * i3) / icon.getWidth();
                j3 = (height - ActionDispatcher.dp(2) - l2) / 2;
            }
            icon.draw(canvas, new Bounds(k + x, j3 + y, i3, l2));
            // The text always starts one square icon slot (height plus dp(2)) past leftOffset,
            // whatever width the icon was drawn at, and l becomes the width left over.
            int j2 = ActionDispatcher.dp(2) + height;
            k = leftOffset + j2;
            l -= k;
        }
        if(label != null && label.length() > 0)
        {
            int i4;
            if(pressed)
                i4 = backgroundColor;
            else
                i4 = textColor;
            paint.setColor(i4);
            paint.setTextSize(textSize);
            if(maxLines > 1)
            {
                android.graphics.Paint.FontMetrics fontmetrics = paint.getFontMetrics();
                int k1 = (int)(fontmetrics.bottom - fontmetrics.top);
                Vector vector = ActionDispatcher.wrapText(l, paint, label);
                int l1 = x + k;
                int i2 = y;
                int j2 = 0;
                int k2 = 1;
                do
                {
                    if(j2 >= vector.size())
                        break;
                    String s = (String)vector.elementAt(j2);
                    i2 += k1;
                    canvas.drawText(s, l1, i2, paint);
                    // The loop stops after maxLines lines or once a baseline reaches the bottom
                    // edge. Lines drawn past it are clipped.
                    if(k2 >= maxLines || i2 >= y + height)
                        break;
                    j2++;
                    k2++;
                } while(true);
            } else
            {
                // Called only for its effect on the paint's text size; the returned bounds are
                // unused. Without an icon, the width is reduced by leftOffset here instead.
                measureTextBounds(icon != null ? l : l - k);
                // The text size rounded up serves as the line height for the layouts below.
                int k4 = (int)Math.ceil(paint.getTextSize());
                if(subtitle != null && subtitle.length() != 0 || !children.isEmpty())
                {
                    canvas.drawText(label, x + k, y + k4, paint);
                    if(!children.isEmpty())
                    {
                        int j4 = ActionDispatcher.dp(8);
                        int l3 = x + k;
                        int i5 = y + k4 + j4;
                        int j5 = height - k4 - j4;
                        // Child buttons are squares filling the space below the label, after a
                        // dp(8) gap, capped at twice the text size. They are laid out left to
                        // right with a 4 px gap.
                        int k5 = k4 * 2;
                        if(j5 > k5)
                            j5 = k5;
                        for(ToggleButton togglebutton : (LinkedList<ToggleButton>)children)
                        {
                            togglebutton.layout(l3, i5, j5, j5);
                            togglebutton.onDraw(canvas);
                            l3 += j5 + 4;
                        }

                    } else
                    {
                        // The subtitle baseline sits one text size plus 1 px below the label's
                        // baseline.
                        canvas.drawText(subtitle, x + k, y + k4 + k4 + 1, paint);
                    }
                } else
                {
                    // The baseline centres a text box of height k4. At height 40 and k4 = 10, the
                    // baseline is y + 25.
                    canvas.drawText(label, x + k, (height - k4) / 2 + (y + k4), paint);
                }
            }
        }
        canvas.restore();
    }

    public final String getLabel()
    {
        return label;
    }

    public final void setSubtitle(String s)
    {
        subtitle = s;
    }

    public final void setTextScale(float f)
    {
        textScale = f;
    }

    public final void setTextStyle(int i)
    {
        Typeface typeface = Typeface.create(Typeface.DEFAULT, i);
        paint.setTypeface(typeface);
    }

    public final void setTextColor(int i)
    {
        textColor = i;
    }

    public final void setLeftOffset(int i)
    {
        leftOffset = i;
    }

    public final void useTwoLines()
    {
        maxLines = 2;
    }

    public final void setIcon(BitmapDrawer bitmapdrawer)
    {
        icon = bitmapdrawer;
    }

    public final void setLabel(String s)
    {
        // The same bracket stripping as in the constructor, but the framed images are left as they
        // are.
        if(s.startsWith("<"))
            s = s.substring(1, s.length() - 1).trim();
        label = s;
    }

    public final void addChild(ToggleButton togglebutton)
    {
        children.add(togglebutton);
    }

    // shrinks the text size step by step until the label fits the given width
    protected final Rect measureTextBounds(int i)
    {
        // Starts at height × textScale and drops the scale by 0.05 per try. It gives up once the
        // scale falls below about 0.3, so a label that is still too wide keeps the last size
        // tried.
        float f = textScale;
        paint.setTextSize(ActionDispatcher.scaleText((float)height * f));
        Rect rect = new Rect();
        do
        {
            paint.getTextBounds(label, 0, label.length(), rect);
            if((int)Math.ceil(rect.width()) <= i)
                break;
            f -= 0.05F;
            if((double)f < 0.29999999999999999D)
                break;
            paint.setTextSize(ActionDispatcher.scaleText((float)height * f));
        } while(true);

        paint.getTextBounds(label, 0, label.length(), rect);
        return rect;
    }

    public final String getSelectedName()
    {
        return selectedName;
    }

    public final ToggleButton getFirstChild()
    {
        // Returns null when no children were added.
        if(children.size() > 0)
            return (ToggleButton)children.get(0);
        else
            return null;
    }

    @Override
    public boolean onTouchDown(int i, int j)
    {
        // A press on a child only checks that child. The widget's own pressed state is left as it
        // is.
        if(!contains(i, j))
            return false;
        if(!children.isEmpty())
        {
            for(ToggleButton togglebutton : (LinkedList<ToggleButton>)children)
            {
                if(togglebutton.contains(i, j))
                {
                    togglebutton.setChecked(true);
                    return true;
                }
            }
        }
        // Toggles rather than sets. onTouchUp does not clear the flag; only setChecked does.
        pressed ^= true;
        return true;
    }

    @Override
    public boolean onTouchUp(int i, int j)
    {
        if(!contains(i, j))
            return false;
        // Cleared on every release inside the widget, so getSelectedName is null after a tap on
        // the body and holds a child's id only when a child was hit.
        selectedName = null;
        if(!children.isEmpty())
        {
            for(ToggleButton togglebutton : (LinkedList<ToggleButton>)children)
            {
                if(togglebutton.contains(i, j))
                {
                    togglebutton.setChecked(false);
                    // The id is recorded before notifyListener, so the listener can read it
                    // through getSelectedName.
                    selectedName = togglebutton.getId();
                    notifyListener();
                    return true;
                }
            }
        }
        notifyListener();
        return true;
    }

    protected BitmapDrawer icon;
    protected String label;
    /**
     * Holds ToggleButton objects. They are drawn and hit-tested only in the single-line layout
     * branch and the touch handlers.
     */
    LinkedList children;
    String selectedName;
    protected boolean pressed;
    String subtitle;
    float textSize;
    int textColor;
    int highlightColor;
    protected Paint paint;
    /**
     * Fraction of the widget height used as the starting text size in measureTextBounds.
     */
    protected float textScale;
    protected BitmapDrawer offIcon;
    protected BitmapDrawer onIcon;
    /**
     * Values above 1 switch onDraw to the wrapped-text layout.
     */
    protected int maxLines;
    /**
     * Extra left indent in pixels, applied before the icon and the text.
     */
    protected int leftOffset;
}
