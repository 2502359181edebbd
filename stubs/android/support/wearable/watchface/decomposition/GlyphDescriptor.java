package android.support.wearable.watchface.decomposition;

/**
 * Stands in for the wearable support library's glyph entry (no registry here serves that library):
 * the renderer reads the glyph width under its shrunk name b.
 */
public class GlyphDescriptor {

    public int b;

    public GlyphDescriptor(int width) {
        b = width;
    }
}
