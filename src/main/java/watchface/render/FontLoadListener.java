/*
 * Receives the asynchronously loaded sprite sheet for one FontComponent and wraps it in a
 * SpriteDrawable whose row count comes from h(). It stores that under g() in the owner's
 * fontDrawables, where number components look it up by h(), and invalidates the owner so it
 * redraws.
 */
package watchface.render;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.support.wearable.watchface.decomposition.FontComponent;

final class FontLoadListener implements Icon.OnDrawableLoadedListener {
    final DecompositionDrawable owner;
    final FontComponent component;

    FontLoadListener(DecompositionDrawable owner, FontComponent component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    public final void onDrawableLoaded(Drawable grid) {
        SpriteDrawable drawable = new SpriteDrawable();
        drawable.setDrawable(grid);
        drawable.setRowCount(component.h());
        owner.fontDrawables.put(component.g(), drawable);
        owner.invalidateSelf();
    }
}
