/*
 * Draws a bordered bar whose left part shows a skin image stretched to the current percentage and
 * whose rest is filled gray unless hideRemainder was called. setPercent clamps its input to 0–100
 * and requests a repaint once the bar has a size.
 */
package app.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import app.bitmap.BitmapDrawer;
import geometry.Bounds;
import skins.SkinBitmapCache;
import app.core.ActionDispatcher;
import app.core.Component;

public final class ProgressBar extends Component implements ProgressListener {
	BitmapDrawer image;
	Paint paint;
	boolean showRemainder;
	int percent;

	public ProgressBar() {
		showRemainder = true;
		paint = new Paint();
		percent = 0;
	}

	public final void loadTrackImage() {
		image = SkinBitmapCache.getInstance().getSkinImage("dbfrt");
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (this.width == 0 || this.height == 0)
			return;

		// Without a prior loadTrackImage call, the "dbfr" image is loaded on the first draw.
		if (image == null) {
			image = SkinBitmapCache.getInstance().getSkinImage(
					"dbfr");
		}

		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(this.x, y, this.x + width - 1, y + height
				- 1, paint);

		int innerWidth = width - 2;
		int innerHeight = height - 2;
		// The fill covers the area inside the 1 px border; e.g. width 102 gives 100 inner px, so
		// 37% fills 37 px.
		int filledWidth = (this.percent * innerWidth) / 100;

		if (filledWidth > 0 && image != null) {
			image.draw(canvas, new Bounds(this.x + 1, y + 1,
					filledWidth, innerHeight));
		}

		if (showRemainder && filledWidth < innerWidth) {
			paint.setColor(Color.GRAY);
			paint.setStyle(Style.FILL);
			canvas.drawRect(this.x + filledWidth + 1, y + 1,
					this.x + innerWidth + 1, y + innerHeight + 1, paint);
		}
	}

	public final void hideRemainder() {
		showRemainder = false;
	}

	@Override
	public final void setPercent(int value) {
		if (value < 0)
			value = 0;
		if (value > 100)
			value = 100;
		// Progress only moves forward, except for a reset to zero.
		if (value == 0 || value > this.percent) {
			this.percent = value;
		}
		if (this.width > 0 && this.height > 0) {
			ActionDispatcher.getInstance().repaint();
		}
	}
}
