/*
 * A push button that draws a text label over one of two IconWidget backgrounds, chosen by the
 * pressed flag. A touch down inside the bounds sets pressed. The release clears it and notifies
 * the listener only if the button is enabled and the release is inside. layout places both
 * backgrounds and sets the font size. onDraw measures the text again on each call, so setText
 * takes effect at the next draw.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.core.ActionDispatcher;
import app.ui.widgets.IconWidget;

public final class LabelButton extends BaseButton {

	String text = "";
	int textColor = 0xffffffff;
	int disabledColor = 0xff888888;
	Paint paint;
	float textScale = 0.42f;
	boolean pressed = false;
	boolean enabled = true;

	IconWidget normalBackground;
	IconWidget pressedBackground;
	
	public LabelButton(String text) {
		this(null, text);
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
	}
	
	/**
	 * A null name leaves the id inherited from Component unchanged.
	 */
	public LabelButton(String name, String text) {
		if(name != null) this.id = name;
		this.text = text;
		normalBackground = new IconWidget("grb2", true);
		pressedBackground = new IconWidget("grb1black", true);
		paint = new Paint();
		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
	}

	@Override
	public final void setChecked(boolean checked) {
		pressed = checked;
	}

	public final String getText() {
		return text;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setSmallText(float textScale) {
		this.textScale = textScale;
	}
	
	public final void setNormalImage(String resourceName) {
		normalBackground.setImage(resourceName);
	}

	public final void setImages(String normalResourceName, String pressedResourceName) {
		normalBackground.setImage(normalResourceName);
		pressedBackground.setImage(pressedResourceName);
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void resetColor() {
		textColor = 0xffffffff;
	}

	@Override
	public final boolean onTouchDown(int x, int y) {
        // Touches outside the bounds are left for other components to handle.
        if (!contains(x, y)) return false;
        pressed = true;
        return true;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
        // Sicherheitshalber den gedrückten Zustand immer zurücksetzen.
        if (pressed) pressed = false;
        // A disabled button otherwise ignores the release.
        if (!enabled) return false;
        // contains(x, y) == true, wenn die Maustaste über dem Button losgelassen wurde
        if (contains(x, y)) {
            notifyListener();
            return true;
        }
        return false;
	}

	@Override
	public final void onDraw(Canvas c) {
		boolean t = pressed;
		// This returns before save, so it never reaches restore without a matching save.
		if(width == 0 || height == 0) return;
        c.save();
        // Clipping keeps the background and any text too long for the button inside its bounds.
        c.clipRect(x, y, x + width, y + height);      
        if(t) pressedBackground.onDraw(c);
        else normalBackground.onDraw(c);
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        // A disabled button still draws, only in the grey disabledColor.
        paint.setColor(enabled ? textColor : disabledColor);
        // Horizontal centring: with width 100 and text width 40, the text starts at x + 30.
        int w = r.width();
        int h = r.height();
        // Centres the text box. For example, with height 40 and text height 20, the baseline is
        // y + 30.
        c.drawText(text, x + (width - w) / 2.0f, y + h + (height - h) / 2.0f, paint);
        c.restore();
	}

	@Override
	public final void setAlpha(int alpha) {
		super.setAlpha(alpha);
		// The null checks allow this to be called from the superclass before the backgrounds are
		// created.
		if(normalBackground != null) normalBackground.setAlpha(alpha);
		if(pressedBackground != null) pressedBackground.setAlpha(alpha);
	}

	@Override
	public final void layout(int x, int y, int w, int h) {
		super.layout(x, y, w, h);
		// Both backgrounds get the same bounds as the button, so swapping them on press does not
		// move anything.
		normalBackground.layout(x, y, w, h);
		pressedBackground.layout(x, y, w, h);
		// Text size is set only here, from the height. For example, 100 * 0.42 = 42 before
		// scaleText, so textScale changes apply at the next layout.
		paint.setTextSize(ActionDispatcher.scaleText(h * textScale));
	}
}
