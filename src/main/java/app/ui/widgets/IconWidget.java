/*
 * Draws one bitmap stretched over the widget's bounds, taken from a given BitmapDrawer or from the
 * skin cache by name. A null name in setImage clears the image, and nothing is drawn then or while
 * either size is zero.
 */
package app.ui.widgets;

import android.graphics.Canvas;

import app.bitmap.BitmapDrawer;
import geometry.Bounds;
import skins.SkinBitmapCache;
import app.core.Component;

public final class IconWidget extends Component {
	BitmapDrawer image;

	public IconWidget(BitmapDrawer drawer) {
		this.image = drawer;
	}

	public IconWidget(String skinName, boolean usePng) {
		this.image = SkinBitmapCache.getInstance().getSkinImage(skinName);
	}

	public final void setImage(String name) {
		image = (name == null) ? null
				: SkinBitmapCache.getInstance().getSkinImage(name);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (this.width == 0 || this.height == 0 || image == null)
			return;

		image.draw(canvas, new Bounds(x, y, this.width, this.height));
	}
}
