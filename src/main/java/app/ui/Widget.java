package app.ui;

import app.core.Component;
import app.skin.Skin;
import watchface.listener.ActionListener;

/**
 * Base for UI parts that report to one ActionListener and may have a parent.
 */
public abstract class Widget extends Component {
    public ActionListener listener;
    protected Widget parent;
    /**
     * Colour behind the items of a list or grid.
     */
    protected int itemColor = Skin.getColor("dialogBG");
    /**
     * What the widget is about, e.g. the sensor that a confirmation removes.
     */
    Object value;

    /**
     * No-op defaults; subclasses override only what they need.
     */
    public void reset() {
    }

    public void bindData(String key, String value, boolean full) {
    }

    public final Widget getParent() {
        return parent;
    }

    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public final Object getValue() {
        return value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    public final void setParent(Widget parent) {
        this.parent = parent;
    }
}
