/*
 * A TextPanel whose content area holds a ScrollList built from a data string. Touches and keys go
 * to the list before the panel's own handling. The type passed to initMenu chooses the bottom
 * buttons from static labels that setLabels must supply first.
 */
package app.ui;

import app.panel.BasePanel;
import widget.ScrollList;
import widget.TextLabel;

public final class MenuScreen extends TextPanel {
	static String okLabel;
	static String okTarget;
	static String backLabel;
	ScrollList menu;
	TextLabel overlay;

	public MenuScreen(int flags, String name, String title, String data) {
		super(name, title, "", null, new BasePanel());
		initMenu(flags, data);
	}

	/**
	 * Uses the returnToParent id and type 1, which leaves a single back button.
	 */
	public MenuScreen(String title, String data) {
		super("returnToParent", title, "", null, new BasePanel());
		initMenu(1, data);
	}

	public static void setLabels(String ok, String okAction, String back) {
		okLabel = ok;
		okTarget = okAction;
		backLabel = back;
	}

	/**
	 * Type 2 shows okLabel, with okTarget as the second button's text; type 1 shows the back label
	 * and removes the second button. Any other type keeps the empty primary label.
	 */
	final void initMenu(int type, String data) {
		menu = new ScrollList(data);
		menu.setBackgroundColor(itemColor);
		screen.add(menu);
		if (type == 2) {
			setButtonLabels(okLabel, okTarget);
		}

		if (type == 1) {
			setButtonLabels(backLabel, null);
		}

	}

	@Override
	public final boolean onKeyDown(int keyCode, boolean isLongPress) {
		// Keys go to the list but are reported as unhandled.
		if (menu != null) {
			menu.onKeyDown(keyCode, isLongPress);
		}

		return false;
	}

	@Override
	public final boolean onTouchDown(int startX, int startY) {
		if (menu != null) {
			menu.onTouchDown(startX, startY);
		}

		super.onTouchDown(startX, startY);
		return true;
	}

	@Override
	public final boolean onTouchMove(int currentX, int currentY) {
		if (menu != null) {
			menu.onTouchMove(currentX, currentY);
		}

		return super.onTouchMove(currentX, currentY);
	}

	@Override
	public final boolean onTouchUp(int endX, int endY) {
		if (menu != null) {
			menu.onTouchUp(endX, endY);
		}

		super.onTouchUp(endX, endY);
		return true;
	}

	@Override
	public final void layout(int x, int y, int width, int height) {
		// super.layout places screen first, so the overlay and list can copy its bounds.
		super.layout(x, y, width, height);
		if (overlay != null) {
			overlay.layout(screen.getX(), screen.getTop(), screen.getWidth(), screen.getHeight());
		}

		if (menu != null) {
			menu.layout(screen.getX(), screen.getTop(), screen.getWidth(), screen.getHeight());
		}

	}
}
