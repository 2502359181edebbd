/*
 * A Widget that keeps a checked flag and swaps its icon between the skin images cb_off and cb_on.
 * Key codes 21 and 22 and a touch release through the base Widget all go through notifyListener,
 * which toggles before the listener is told.
 */
package app.select;

import skins.SkinBitmapCache;

public final class CheckBoxWidget extends Widget
{

    public CheckBoxWidget(String s, String s1)
    {
        super(s, "cb_off", s1);
        checked = false;
    }

    @Override
    public final boolean onKeyPress(char c, int i, boolean flag)
    {
        if(i == 21 || i == 22)
        {
            notifyListener();
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public final void notifyListener()
    {
        // The flip happens before the base call, so the listener already sees the new state.
        setChecked2(!checked);
        super.notifyListener();
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final void setChecked2(boolean flag)
    {
        // The icon is reloaded only when the value really changes.
        if(checked != flag)
        {
            checked = flag;
            icon = SkinBitmapCache.getInstance().getSkinImage((new StringBuilder()).append("cb_").append(flag ? "on" : "off").toString());
        }
    }

    boolean checked;
}
