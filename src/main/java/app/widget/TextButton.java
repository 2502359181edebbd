package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import skins.SkinBitmapCache;
import app.bitmap.BitmapDrawer;
import geometry.Bounds;
import app.skin.Skin;
import app.core.ActionDispatcher;
import app.ui.widgets.IconWidget;

public final class TextButton extends BaseButton {

	BitmapDrawer icon;
	String topText;
	String bottomText;
	boolean pressed = false;
	private boolean touchActive = false;
	
	Paint paint;
	IconWidget background;
	int normalColor;
	int pressedColor;
	
	public TextButton(String name, String commonImageName, String topText_, String bottomText_) {
		icon = SkinBitmapCache.getInstance().getSkinImage(commonImageName);
		this.id = name;
		topText = topText_;
		bottomText = bottomText_;
		
		background = new IconWidget("grb1", true);
		paint = new Paint();
		normalColor = Skin.getColor("buttonFG");
		pressedColor = Skin.getColor("buttonPressedFG");
		paint.setAntiAlias(true);
	}

	@Override
	public final void setChecked(boolean checked) {
		pressed = checked;
	}

	@Override
	public final boolean onTouchDown(int x, int y) {
        if (!contains(x, y)) return false;
        // pressed flips here and again on release. A full tap restores the prior state, and
        // a release outside flips it back without notifying.
        pressed = !pressed;
        touchActive = true;
        return true;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
        if(!contains(x, y)) {
            if (touchActive) {
                pressed = !pressed;
                touchActive = false;
            }
            return false;
        }
        touchActive = false;
        pressed = !pressed;
        notifyListener();
        return true;
	}

	@Override
	public final void layout(int x, int y, int w, int h) {
		super.layout(x, y, w, h);
		// The background is drawn in the pressed state, so it must follow the button bounds.
		background.layout(x, y, w, h);
	}
	
	@Override
	public final void onDraw(Canvas c) {
        if (width == 0 || height == 0) return;
        // The save/restore pair keeps the clip from affecting later drawing on the canvas.
        c.save();
        c.clipRect(x, y, x + width, y + height);

        if (pressed) {
            background.onDraw(c);
        }
        else {
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(x, y, x + width, y + height, paint);
        }

        // With topText, the icon takes 60% of the height, capped at dp(44). lines is half
        // the remaining height, capped at width / 5. For example, with height 100, width 200 and
        // no cap, iconH is 60 and lines is 20.
        int iconH = height, lines = 1;
        if (topText != null) {
            iconH = height * 6 / 10;
            if (iconH > ActionDispatcher.dp(44)) iconH = ActionDispatcher.dp(44);
            lines = (height - iconH) / 2;
            int lines2 = width / 5;
            if (lines > lines2) lines = lines2;
        }

        // Draw icon
        if (icon != null) {
            // Scales the icon to height iconH while keeping its aspect ratio.
            int iconW = icon.getWidth() * iconH / icon.getHeight();
            int iconX = x + (width - iconW) / 2;
            icon.draw(c, new Bounds(iconX, y, iconW, iconH));
        }

        // Draw texts
        if (topText != null || bottomText != null) {
            paint.setColor(pressed ? pressedColor : normalColor);
            // lines acts as the line height, and the text is 60% of it before scaling.
            paint.setTextSize(ActionDispatcher.scaleText(lines * 0.6f));
            Rect rect = new Rect();

            // The top text's height (or the bottom text's, if there is no top text) is also used
            // to place the bottom text one lines step lower.
            String measured = topText != null ? topText : bottomText;
            paint.getTextBounds(measured, 0, measured.length(), rect);
            int h = rect.height();
            int w = rect.width();

            if (topText != null) {
                c.drawText(topText, x + (width - w) / 2, y + iconH + h, paint);
            }

            if (bottomText != null) {
                paint.getTextBounds(bottomText, 0, bottomText.length(), rect);
                w = rect.width();
                c.drawText(bottomText, x + (width - w) / 2, y + iconH + lines + h, paint);
            }
        }
        c.restore();
	}
}
