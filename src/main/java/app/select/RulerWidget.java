package app.select;

import android.graphics.Canvas;

import app.skin.Skin;

/**
 * A non-interactive separator. It ignores touches, and its listener call does nothing.
 */
public final class RulerWidget extends Widget
{

    public RulerWidget(String s, String s1, String s2)
    {
        super(s, s1, s2);
        // The ruler colour replaces the normal label colour.
        textColor = Skin.getColor("horizButtonRuler");
    }

    @Override
    public final boolean onTouchDown(int i, int j)
    {
        return false;
    }

    @Override
    public final boolean onTouchUp(int i, int j)
    {
        return false;
    }

    @Override
    public final void notifyListener()
    {
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // The base onDraw runs first, so the rule is drawn on top of the background.
        super.onDraw(canvas);
        if(width == 0 || height == 0)
            return;
        // without a label a horizontal rule is drawn through the middle
        if(label == null || label.length() == 0)
        {
            int i = y + height / 2;
            paint.setColor(highlightColor);
            canvas.drawLine(x, i, x + width, i, paint);
        }
    }
}
