/*
 * Cycles through options by tap, horizontal drag or left and right keys, drawing the label between
 * a left and a right arrow. Forward steps past the end reset to index 0, and backward steps below
 * 0 jump to the last option. Each change updates the label and calls the inherited notifyListener.
 * onDraw stores textCenterX, which onTouchUp uses to pick the tap direction, so taps depend on an
 * earlier draw.
 */
package app.select;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import app.bitmap.BitmapDrawer;
import app.core.ActionDispatcher;
import geometry.Bounds;
import app.skin.Skin;
import skins.SkinBitmapCache;

public final class SwipeSelectButton extends Widget {

	String[] options;
	String title;
	int selectedIndex = 0;
	BitmapDrawer rightArrow;
	int textCenterX;
	int touchStartX;
	/**
	 * touchStartX follows the drag and is -1 when no drag is active; touchDownX keeps the press
	 * position for the movement threshold.
	 */
	int touchDownX;

	public SwipeSelectButton(final String name,
			final String title, final String[] options, final int selected) {
		super(name, "selectLeft", "");
		this.rightArrow = SkinBitmapCache.getInstance().getSkinImage("selectRight");
		this.textCenterX = 0;
		this.touchStartX = touchDownX = -1;
		this.options = options;
		this.title = title;
		if ((selected >= 0) && (selected < options.length)) {
			this.selectedIndex = selected;
		}
		updateText();
	}

	/**
	 * Nothing happens until the finger is more than 2 pixels from where it went down. Each move is
	 * measured from the last handled one, at one step per dp(2) pixels, and touchStartX is reset
	 * even when that division gives 0 steps. Forward overflow resets to 0 instead of wrapping by
	 * the remainder: with 5 options at index 3, three steps give 6, which becomes 0.
	 */
	@Override
	public final boolean onTouchMove(final int touchX, final int touchY) {
		if (touchStartX != -1 && Math.abs(touchX - touchDownX) > 2) {
			final int deltaX = touchX - touchStartX;
			if (deltaX != 0) {
				if (deltaX > 0) {
					selectedIndex += deltaX / ActionDispatcher.dp(2);
					if (selectedIndex >= options.length) {
						selectedIndex = 0;
					}
					updateText();
					// super.notifyListener is used so this class's notifyListener does not advance the
					// selection a second time.
					super.notifyListener();
				} else {
					stepBy(-deltaX / ActionDispatcher.dp(2));
				}
				touchStartX = touchX;
				return true;
			}
		}
		return false;
	}

	@Override
	public final void notifyListener() {
		++selectedIndex;
		if (selectedIndex >= options.length)
			selectedIndex = 0;
		updateText();
		super.notifyListener();
	}

	/**
	 * Releasing ends any drag, so onDraw stops drawing the indicator at the old touch point.
	 */
	@Override
	public final void setChecked(boolean pressed) {
		if (!pressed) {
			touchStartX = -1;
		}
		this.pressed = pressed;
	}

	final void stepBy(final int delta) {
		selectedIndex -= delta;
		if (selectedIndex < 0) {
			selectedIndex = options.length - 1;
		}
		updateText();
		super.notifyListener();
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setSelectedIndex(final int selected) {
		this.selectedIndex = selected;
		updateText();
	}

	/**
	 * An option that is not in the list selects index 0.
	 */
	public final void selectOption(final String option) {
		int i = 0;
		while (i < options.length && !options[i].equals(option))
			++i;
		selectedIndex = (i < options.length) ? i : 0;
		updateText();
	}

	final void updateText() {
		setLabel(title + ((title.length() > 0) ? ": " : "") + options[selectedIndex]);
	}

	@Override
	public final boolean onKeyPress(final char keyChar, final int keyCode, final boolean flag) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			notifyListener();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			stepBy(1);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onTouchDown(final int touchX, final int touchY) {
		if (!contains(touchX, touchY))
			return false;
		touchStartX = touchX;
		touchDownX = touchX;
		return true;
	}

	/**
	 * A release inside the bounds also steps once after a drag.
	 */
	@Override
	public final boolean onTouchUp(final int touchX, final int touchY) {
		touchStartX = -1;
		touchDownX = -1;
		final boolean contains = contains(touchX, touchY);
		if (contains) {
			// a tap right of the text centre steps forward, left of it steps back
			if (touchX > x + textCenterX)
				notifyListener();
			else
				stepBy(1);
		}
		return contains;
	}

	@Override
	public final void onDraw(final Canvas g2) {
		if (width == 0 || height == 0)
			return;
		g2.save();
		drawBackground(g2, pressed ? highlightColor : backgroundColor);
		final int widthRem = width;
		final int newHeight = height - ActionDispatcher.dp(2);
		// The arrow is scaled to the widget height minus dp(2), keeping its aspect ratio. For
		// example, a 20x30 icon in a 38-pixel-high widget with dp(2)=2 is drawn 36 high and 24
		// wide.
		final int arrowWidth = icon.getWidth() * newHeight / icon.getHeight();
		icon.draw(g2, new Bounds(x + leftOffset, y, arrowWidth, newHeight));
		final int textOffsetX = ActionDispatcher.dp(3) + arrowWidth + leftOffset;
		// textOffsetX is reserved on both sides, which leaves room for the right arrow.
		final int newWidth = widthRem - textOffsetX - textOffsetX;
		final int textWidth = measureTextBounds(newWidth).width();
		textCenterX = textWidth / 2 + textOffsetX;
		paint.setColor(pressed ? backgroundColor : Skin.getColor("horizButtonFG"));
		Paint.FontMetrics textMetrics = paint.getFontMetrics();
		final int textHeight = (int) (textMetrics.bottom - textMetrics.top);
		g2.drawText(label, x + textOffsetX, y + textHeight, paint);
		final int rightArrowX = ActionDispatcher.dp(3) + textWidth + textOffsetX;
		// The right arrow sits dp(3) after the text but is pulled back so that it ends at the
		// right edge.
		final int rightArrowOffset = rightArrowX + arrowWidth > width ? width - arrowWidth : rightArrowX;
		rightArrow.draw(g2, new Bounds(x + rightArrowOffset, y, arrowWidth, newHeight));
		if (touchStartX != -1 || pressed) {
			final int indicatorLength = ActionDispatcher.dp(5);
			// The red mark follows the drag, or sits at the text centre while pressed without a
			// drag.
			final int indicatorX = (touchStartX == -1) ? (x + textCenterX) : touchStartX;
			paint.setColor(Color.RED);
			g2.drawLine(indicatorX, y + height - indicatorLength, indicatorX, y + height, paint);
			paint.setColor(Color.rgb(196, 196, 196));
			g2.drawLine(x, y + height - 2, x + width, y + height - 2, paint);
			paint.setColor(Color.rgb(64, 64, 64));
			g2.drawLine(x, y + height - 1, x + width, y + height - 1, paint);
		}
		g2.restore();
	}

}
