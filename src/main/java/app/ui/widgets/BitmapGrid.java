/*
 * Lays out square tiles in rows: setBitmaps replaces every child with one IconWidget per bitmap,
 * and both it and layout rerun layoutTiles.
 */
package app.ui.widgets;

import android.graphics.Bitmap;

import app.bitmap.BitmapDrawer;
import app.panel.BasePanel;
import app.core.ActionDispatcher;
import app.core.Component;

import java.util.List;

public final class BitmapGrid extends BasePanel {
	int spacing;

	public BitmapGrid(int tileSize) {
		this.spacing = tileSize;
	}

	// Lays the tiles out in rows; stops once a new row no longer fits.
	public final void layoutTiles() {
		int padding = ActionDispatcher.dp(2);
		int cursorX = 0;
		int cursorY = 0;
		for (Component child : children) {
			// e.g. width 100, spacing 30 and padding 4 put tiles at 0, 34 and 68, then wrap; tiles
			// after a row that overflows the height keep their old layout.
			if (cursorX + spacing > width) {
				cursorX = 0;
				cursorY += spacing + padding;
				if (cursorY + spacing > height)
					return;
			}
			child.layout(x + cursorX, y + cursorY, spacing, spacing);
			cursorX += spacing + padding;
		}
	}

	public final void setBitmaps(List<Bitmap> bitmaps) {
		children.clear();
		for (Bitmap bitmap : bitmaps) {
			IconWidget icon = new IconWidget(new BitmapDrawer(bitmap));
			add(icon);
		}
		layoutTiles();
	}

	@Override
	public final void layout(int x, int y, int width, int height) {
		super.layout(x, y, width, height);
		layoutTiles();
	}
}
