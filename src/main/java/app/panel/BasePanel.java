package app.panel;

import android.graphics.Canvas;

import app.core.Component;
import app.layout.LayoutRegistry;
import layout.FormLayout;

import java.util.Vector;

/**
 * A component that holds other components. It draws its background and then the children in the
 * order they were added, and passes touches and keys to every child. With a FormLayout the
 * children are placed in its cells whenever the panel is laid out.
 */
public class BasePanel extends Component {
    protected final Vector<Component> children = new Vector<Component>();
    protected FormLayout formLayout;

    public void add(Component child) {
        children.add(child);
    }

    public void setLayout(FormLayout layout) {
        formLayout = layout;
    }

    /**
     * Uses the layout registered under the name; an unknown name leaves the children where they
     * are.
     */
    public void setLayout(String name) {
        setLayout(LayoutRegistry.get(name));
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        if (formLayout != null) {
            formLayout.apply(children, x, y, width, height);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawChildren(canvas);
    }

    public final void drawChildren(Canvas canvas) {
        for (Component child : snapshot()) {
            child.onDraw(canvas);
        }
    }

    /**
     * Every child sees the event, so each can track its own pressed state. The result tells
     * whether any of them used it.
     */
    @Override
    public boolean onTouchDown(int x, int y) {
        boolean handled = false;
        for (Component child : snapshot()) {
            handled |= child.onTouchDown(x, y);
        }
        return handled;
    }

    @Override
    public boolean onTouchMove(int x, int y) {
        boolean handled = false;
        for (Component child : snapshot()) {
            handled |= child.onTouchMove(x, y);
        }
        return handled;
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        boolean handled = false;
        for (Component child : snapshot()) {
            handled |= child.onTouchUp(x, y);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, boolean longPress) {
        boolean handled = false;
        for (Component child : snapshot()) {
            handled |= child.onKeyDown(keyCode, longPress);
        }
        return handled;
    }

    @Override
    public boolean onKeyPress(char keyChar, int keyCode, boolean longPress) {
        boolean handled = false;
        for (Component child : snapshot()) {
            handled |= child.onKeyPress(keyChar, keyCode, longPress);
        }
        return handled;
    }

    @Override
    public boolean onScale(float factor) {
        boolean handled = false;
        for (Component child : snapshot()) {
            handled |= child.onScale(factor);
        }
        return handled;
    }

    /**
     * A copy, so that a handler may add or remove children while the event goes round.
     */
    final Component[] snapshot() {
        return children.toArray(new Component[0]);
    }
}
