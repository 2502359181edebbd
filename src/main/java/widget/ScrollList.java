/*
 * Shows a wrapping text label beside up and down buttons on its right edge, scrolled by keys,
 * buttons or finger drags. scrollOffset is a vertical pixel shift that is zero at the top and
 * grows negative as the text moves up. Each input changes it, clampScroll bounds it with the
 * label's line height and count from its last draw, and the result is copied into label.offset,
 * which TextLabel adds to the y of its first line. A drag starts only on a touch inside the label
 * and ends on the next touch up.
 */
package widget;

import android.graphics.Canvas;
import android.view.KeyEvent;

import java.util.Iterator;

import app.panel.BasePanel;
import app.core.ActionDispatcher;
import app.core.Component;
import app.widget.ToggleButton;
import watchface.listener.ComponentListener;

public final class ScrollList
extends BasePanel
implements ComponentListener
{
	TextLabel label = new TextLabel("");
	/**
	 * Starts positive, but label.offset stays 0 until the first input, and clampScroll then pulls
	 * any positive value back to 0.
	 */
	int scrollOffset = 12;
	boolean dragging = false;
	int lastY;
	ToggleButton upButton, downButton;
	
	public ScrollList(String text) {
		// Opaque black, shared with the label and buttons.
		setBackgroundColor(0xFF000000);

		label.text = text;
		label.setBackgroundColor(backgroundColor);
		add(label);
		
		upButton = new ToggleButton();
		upButton.loadImages("up");
		upButton.setListener(this);
		upButton.setBackgroundColor(backgroundColor);
		add(upButton);
		
		downButton = new ToggleButton();
		downButton.loadImages("down");
		downButton.setListener(this);
		downButton.setBackgroundColor(backgroundColor);
		add(downButton);
	}
	
	final void clampScroll() {
		// Full text height minus visible height plus dp(20) of slack; e.g. 10 lines of 30 px in a
		// 200 px panel allow 100 + dp(20) px. Before the label's first draw lineCount is 0, so
		// scrolling stays pinned at 0.
		int maxScroll = label.lineHeight * label.lineCount - height;
		maxScroll += ActionDispatcher.dp(20);
		if(maxScroll < 0) maxScroll = 0;
		if(scrollOffset > 0) scrollOffset = 0;
		if(scrollOffset < -maxScroll) scrollOffset = -maxScroll;			
	}
	
	// setter
	public final void setLabelTextSize(float size) { label.setTextSize(size); }
	/**
	 * Returns both the panel's and the label's offset to the top.
	 */
	public final void reset(int i) {
		scrollOffset = 0;
		label.offset = 0;
	}
	public final void setLabelTextColor(int color) { label.setColor(color); }
	/**
	 * The label shares the list's background, as it does from the start.
	 */
	@Override
	public final void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		label.setBackgroundColor(color);
	}
	/**
	 * Replaces the text but keeps the current scroll offset.
	 */
	public final void setLabelText(String text) {
		label.text = text;
	}

	@Override
	public final boolean onKeyDown(int keyCode, boolean shiftPressed)
	{
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Up shifts the text down by half the panel height, e.g. +100 for a 200 px panel, and
			// the clamp stops it at the top.
			scrollOffset += height / 2;
			clampScroll();
			label.offset = scrollOffset;
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			scrollOffset -= height / 2;
			clampScroll();
			label.offset = scrollOffset;
			return true;
		}
		
		return false;
	}
	
	@Override
	public final boolean onTouchMove(int x, int y)
	{
		if(dragging) {
			// Moves the text twice the finger distance: a finger moving up 10 px gives lastY - y =
			// 10 and subtracts 20. Updating lastY makes each event apply only the movement since
			// the previous one.
			scrollOffset -= 2 * (lastY-y);
			clampScroll();
			label.offset = scrollOffset;
			lastY = y;	
			return true;
		}
		return super.onTouchMove(x, y);
	}


	@Override
	public final void onComponent(Component c)
	{
		// The button passed in is compared with the two buttons by reference; any other component
		// changes nothing.
		if(c == upButton) {
			scrollOffset += height / 2;
			clampScroll();
			label.offset = scrollOffset;
		}
		if(c == downButton) {
			scrollOffset -= height / 2;
			clampScroll();
			label.offset = scrollOffset;			
		}
	}
	
	@Override
	public final boolean onTouchDown(int x, int y) {
		// Touches outside the label, such as on the buttons, go to the base panel's handling
		// instead of starting a drag.
		if(label.contains(x, y)) {
			dragging = true;
			lastY = y;
			return true;
		}

		return super.onTouchDown(x, y);
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
		// Consumes the touch up that ends a drag, so it is not passed to the base panel.
		if(dragging) {
			dragging = false;
			return true;
		}
		return super.onTouchUp(x, y);
	}
	
	@Override
	public final void onDraw(Canvas c)
    {
		drawBackground(c);
		// The children list is locked while it is iterated for drawing.
		synchronized (children) {
			final Iterator i = children.iterator();
			while(i.hasNext())
				((Component)(i.next())).onDraw(c);
		}
	}
	
	@Override
	public final void layout(final int x, final int y, final int w, final int h) {
		super.layout(x, y, w, h);
		
		// Buttons are dp(20) squares inset dp(2) from the right edge; e.g. w = 300 with dp(20) =
		// 40 and dp(2) = 4 gives a 252 px label and buttons at x + 256.
		final int size = ActionDispatcher.dp(20);
		final int padding = ActionDispatcher.dp(2);
		
		label.layout(x, y, w - padding * 2 - size, h);
		upButton.layout(x + w - padding - size, y + padding, size, size);
		downButton.layout(x + w - padding - size, y + h - padding - size, size, size);
	}

}
