package app.ui;

import app.core.Component;
import watchface.listener.ActionListener;

/**
 * Base for UI parts that report to one ActionListener and may have a parent.
 */
public abstract class Widget extends Component {
    public ActionListener listener;
    protected Widget parent;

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

    public final void setParent(Widget parent) {
        this.parent = parent;
    }
}
