/*
 * Runnable holding the component given to its constructor; its run method does nothing but check
 * that component is non-null through Check.
 */
package app.route;

import check.Check;
import app.core.Component;

public final class GuiObjectRunnableC
    implements Runnable {

    public final Component guiObject;

    public GuiObjectRunnableC(Component guiObject) {
        this.guiObject = guiObject;
    }

    @Override
    public final void run() {
        Check.checkNotNull(guiObject, "$guiObject");
    }
}
