/*
 * An image button whose two bitmaps swap roles on each toggle. offImage always holds the picture
 * for the current checked state, and onImage holds the one shown while a finger is down. A press
 * inside the bounds shows onImage until release. The release restores offImage and notifies the
 * listener, but does not toggle. The checked state changes only through toggle or setChecked.
 * onDraw scales the current image to fit the button and keeps its aspect ratio.
 */
package app.widget;

import android.graphics.Canvas;

import skins.SkinBitmapCache;
import app.bitmap.BitmapDrawer;
import geometry.Bounds;

public final class ToggleButton extends BaseButton {
	
	BitmapDrawer offImage;
	BitmapDrawer onImage;
	BitmapDrawer currentImage;
	boolean checked = false;
	boolean pressed = false;
	
	public final void loadImages(String commonImageName) {
		offImage = SkinBitmapCache.getInstance().getSkinImage(commonImageName);
		// The pressed image is looked up under the common name plus "_p".
		onImage = SkinBitmapCache.getInstance().getSkinImage(commonImageName + "_p");
		currentImage = offImage;
	}

	public final void loadImagePair(String offImageName, String onImageName) {
		offImage = SkinBitmapCache.getInstance().getSkinImage(offImageName);
		onImage = SkinBitmapCache.getInstance().getSkinImage(onImageName);
		currentImage = offImage;
	}

	/**
	 * With this constructor, no images are loaded, and onDraw draws nothing until loadImages or
	 * loadImagePair is called.
	 */
	public ToggleButton() { }
	
	public ToggleButton(String name, String offImageName, String onImageName) {
		this.id = name;
		if(onImageName == null) loadImages(offImageName);
		else loadImagePair(offImageName, onImageName);
	}

	@Override
	public final void setChecked(boolean checked) {
		// This toggles only on a real change, so repeated calls with the same value do not swap
		// the images again.
		if(checked != this.checked) toggle();
	}

	public final boolean isChecked() {
		synchronized (this) { return checked; }
	}

	public final void toggle() {
        synchronized (this) {
            checked = !checked;
            // swap images
            BitmapDrawer tmp = onImage;
            onImage = offImage;
            offImage = tmp;
            // After the swap, the resting image shows the new state, and the press image shows the
            // state the button would switch to.
            currentImage = offImage;
        }
    }
	
	@Override
	public final boolean onTouchDown(int x, int y) { 
        if (!contains(x, y)) { pressed = false; return false; }
        pressed = true;
        currentImage = onImage;
        return true;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
        if (currentImage != offImage) currentImage = offImage;
        // The listener fires whenever the down was inside, even if the release is outside the
        // bounds.
        if (!pressed) return false;
        pressed = false;
        notifyListener();
        return true;
	}

	@Override
	public final void onDraw(Canvas c) {
        if (currentImage == null) return;
        int inw = currentImage.getWidth();
        int inh = currentImage.getHeight();
        int outw = width;
        int outh = height;
        double iwfh = ((double) inw) / ((double) inh);
        double owfh = ((double) outw) / ((double) outh);

        // Wenn iwfh > owfh, ist das Bild "relativ breit":
        // es füllt die Breite, die Höhe wird angepasst und zentriert.
        int dx = 0;
        int dy = 0;

        // For example, an image of 200x100 in a 100x100 button gives iwfh 2 > 1. Then outh = 100 /
        // (200 / 100) = 50 and dy = 25, so the image is centred vertically.
        if (iwfh > owfh) {
            // volle Breite, Höhe anpassen
            outh = (int) (((double) inh) / (((double) inw) / ((double) outw)));
            dy = (height - outh) / 2;
        }
        else {
            // volle Höhe, Breite anpassen
            outw = (int) (((double) inw) / (((double) inh) / ((double) outh)));
            dx = (width - outw) / 2;
        }

        currentImage.draw(c, new Bounds(x + dx, y + dy, outw, outh));
	}
}
