/*
 * Drawable.Callback given to every complication drawable: each invalidation they request becomes
 * an invalidation of the owning DecompositionDrawable, while schedule and unschedule requests are
 * dropped.
 */
package watchface.render;

import android.graphics.drawable.Drawable;

final class InvalidateCallback implements Drawable.Callback {
    final DecompositionDrawable owner;

    InvalidateCallback(DecompositionDrawable owner) {
        this.owner = owner;
    }

    @Override
    public final void invalidateDrawable(Drawable who) {
        owner.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
