/*
 * Draws its text wrapped to its width, clipped to its bounds and shifted vertically by offset, one
 * line every lineHeight pixels. Each draw stores the wrapped line count and the line height, which
 * a scrolling parent reads to bound its offset. A maxLines of 1 draws the text unwrapped on a
 * single line.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

import app.skin.Skin;
import app.core.ActionDispatcher;
import app.core.Component;

public final class TextLabel extends Component {
	Paint p = new Paint();
	String text;
	int color = Skin.getColor("labelFG");
	/**
	 * Pixel shift added to the first line's position; negative values move the text up.
	 */
	int offset = 0;
	int lineHeight = 0;
	int lineCount = 0;
	int topPadding = ActionDispatcher.dp(5);
	/**
	 * Upper bound on drawn lines; only the value 1 also turns off wrapping.
	 */
	int maxLines = 999;
	// constructor
	public TextLabel (String t) {
		text = t;
		p.setTextSize((float) ActionDispatcher.scale * ActionDispatcher.fontScale);
		p.setAntiAlias(true);
	}
	// getter
	public final String getText() { return text; }
	// setter
	public final void setTextSize(float size) {
		p.setTextSize(size); 
	}
	
	public final void setColor(int color) {
		this.color = color; 
	}
	public final void setText(String text) { this.text = text; }
	public final void clearTopPadding() { topPadding = 0; }
	
    @Override
	public final void onDraw(Canvas c)
    {
		if(width == 0 || height == 0) return;
		drawBackground(c);
		
		if(text == null) return;

		// The clip is set between save and restore, so it does not apply to later drawing on the
		// same canvas.
		c.save();
		c.clipRect(this.x, this.y, this.x + width, this.y + height);
		final int p1 = ActionDispatcher.dp(3); 
		// Leaves p1 + 3 px of margin on each side for wrapping, e.g. dp(3) = 6 gives width - 18.
		final int w = width - (int)(2.0f * (p1 + 3));
		Vector lines;
		if(maxLines == 1) {
			lines = new Vector();
			lines.add(text);
		} else lines = ActionDispatcher.wrapText(w, p, text);
		// Counts every wrapped line, including those the loop below stops before drawing, so the
		// scroll range covers the whole text.
		lineCount = lines.size();
		int x = this.x + p1 + 3;
		int y = this.y + topPadding + offset;
		p.setColor(color);

		final Paint.FontMetrics fm = p.getFontMetrics();
		// Line spacing is the font's full top-to-bottom extent, truncated to whole pixels.
		lineHeight = (int)(fm.bottom - fm.top);
		int lc = 0;
		for(int i = 0; i<lines.size(); i++) {
			final String line = ((String)lines.elementAt(i));
			// y is advanced before drawing because drawText places text on its baseline, so the
			// first baseline sits at y + topPadding + offset + lineHeight.
			y+=lineHeight;
			c.drawText(line, x, y, p);
			// Stops once a baseline reaches the bottom edge; the line just drawn there is clipped.
			if(y >= this.y + height) break;
			if(++lc >= maxLines) break;
		}
		c.restore();
	}
}
