/*
 * Runnable that keeps a constructor-supplied component; running it only checks that component is
 * non-null through Check.
 */
package app.route;

import check.Check;
import app.core.Component;

public final class GuiObjectRunnableB
    implements Runnable {

	public final Component guiObject;

	public GuiObjectRunnableB(Component guiObject) {
		this.guiObject = guiObject;
	}

	@Override
	public final void run() {
		Check.checkNotNull(guiObject, "$guiObject");
	}
}
