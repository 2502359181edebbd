package watchface.render;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.wearable.watchface.decomposition.GlyphDescriptor;
import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Draws one character of a custom font. The glyph sheet holds the glyphs side by side in
 * ascending character order, each as wide as its descriptor says and as tall as the sheet; the
 * sheet is shifted so the current character lands in these bounds, then clipped, and tinted with
 * the set colour.
 */
@TargetApi(23)
final class AccessRequestState extends Drawable {
    private final Rect sheetBounds = new Rect();
    private Drawable sheet;
    private SparseArray<GlyphDescriptor> glyphs = new SparseArray<GlyphDescriptor>();
    private SparseIntArray kerning = new SparseIntArray();
    private char character;

    @Override
    public final void setAlpha(int alpha) {
        if (sheet != null) {
            sheet.setAlpha(alpha);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        if (sheet != null) {
            sheet.setColorFilter(cf);
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Example: glyphs '0' (width 10) and '1' (width 8); '1' starts 10 pixels into the sheet, so
     * the sheet is drawn from 10 pixels left of the bounds.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (sheet == null || getGlyph(character) == null) {
            return;
        }
        int offset = 0;
        for (int i = 0; i < glyphs.size() && glyphs.keyAt(i) < character; i++) {
            offset += glyphs.valueAt(i).b;
        }
        Rect bounds = getBounds();
        sheetBounds.set(bounds.left - offset, bounds.top,
                bounds.left - offset + sheet.getIntrinsicWidth(), bounds.bottom);
        sheet.setBounds(sheetBounds);
        canvas.save();
        canvas.clipRect(bounds);
        sheet.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getIntrinsicHeight() {
        return sheet == null ? 0 : sheet.getIntrinsicHeight();
    }

    public final void setDrawable(Drawable sheet) {
        this.sheet = sheet;
    }

    public final void setGlyphDescriptors(SparseArray<GlyphDescriptor> glyphs) {
        this.glyphs = glyphs;
    }

    /**
     * Kerning by character pair, keyed by (first << 16) | second.
     */
    public final void setKerning(SparseIntArray kerning) {
        this.kerning = kerning;
    }

    public final void setCharacter(char character) {
        this.character = character;
    }

    public final void setColor(int color) {
        setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Null for a character the font does not hold.
     */
    public final GlyphDescriptor getGlyph(char c) {
        return glyphs.get(c);
    }

    /**
     * Extra space between the two characters; 0 for a pair without an entry.
     */
    public final int getKerning(char first, char second) {
        return kerning.get((first << 16) | second);
    }
}
