/*
 * Receives the asynchronously loaded glyph atlas for one CustomFontComponent and wraps it in an
 * AccessRequestState carrying the component's h() glyph descriptors and j() kerning. It then
 * stores that state in the owner's customFontDrawables and invalidates the owner so the text
 * appears on the next draw.
 */
package watchface.render;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.support.wearable.watchface.decomposition.CustomFontComponent;

final class CustomFontLoadListener implements Icon.OnDrawableLoadedListener {
    final DecompositionDrawable owner;
    final CustomFontComponent component;

    CustomFontLoadListener(DecompositionDrawable owner, CustomFontComponent component) {
        this.owner = owner;
        this.component = component;
    }

    @Override
    public final void onDrawableLoaded(Drawable grid) {
        AccessRequestState drawable = new AccessRequestState();
        drawable.setDrawable(grid);
        drawable.setGlyphDescriptors(component.h());
        drawable.setKerning(component.j());
        // Keyed by g(); DecompositionDrawable.draw looks entries up by ColorNumberComponent.h()
        // and DateTimeComponent.i() and skips the text until this entry exists.
        owner.customFontDrawables.put(component.g(), drawable);
        owner.invalidateSelf();
    }
}
