/*
 * Wraps the asynchronously loaded drawable for one Icon in a RotateDrawable, stores it in the
 * owner's iconDrawables keyed by that Icon and invalidates the owner; draw then sets the angle and
 * pivot on every frame.
 */
package watchface.render;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.RotateDrawable;

final class IconLoadListener implements Icon.OnDrawableLoadedListener {
    final DecompositionDrawable owner;
    final Icon icon;

    IconLoadListener(DecompositionDrawable owner, Icon icon) {
        this.owner = owner;
        this.icon = icon;
    }

    @Override
    public final void onDrawableLoaded(Drawable grid) {
        RotateDrawable drawable = new RotateDrawable();
        drawable.setDrawable(grid);
        // Absolute pivots let draw give the pivot in pixels relative to the drawable's bounds.
        drawable.setPivotXRelative(false);
        drawable.setPivotYRelative(false);
        owner.iconDrawables.put(icon, drawable);
        owner.invalidateSelf();
    }
}
