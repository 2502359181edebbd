package android.support.wearable.watchface.decomposition;

import android.graphics.drawable.Icon;
import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Stands in for the wearable support library's glyph sheet font (no registry here serves that
 * library), under the shrunk member names the renderer calls: font id (g), image (i), glyphs keyed
 * by character (h), kerning keyed by the character pair (first << 16 | second) (j).
 */
public class CustomFontComponent {

    private final int id;
    private final Icon image;
    private final SparseArray<GlyphDescriptor> glyphs;
    private final SparseIntArray kerning;

    public CustomFontComponent(int id, Icon image, SparseArray<GlyphDescriptor> glyphs, SparseIntArray kerning) {
        this.id = id;
        this.image = image;
        this.glyphs = glyphs;
        this.kerning = kerning;
    }

    public int g() {
        return id;
    }

    public Icon i() {
        return image;
    }

    public SparseArray<GlyphDescriptor> h() {
        return glyphs;
    }

    public SparseIntArray j() {
        return kerning;
    }
}
