package android.support.wearable.watchface.decomposition;

import java.util.List;

/**
 * Stands in for the wearable support library's watch face decomposition (no registry here serves
 * that library), under the shrunk member names the renderer calls: whether positions are relative
 * to the bounds (f), colour format, where 0 is low-bit ambient (a), images (j), numbers (k),
 * coloured numbers (c), date and time texts (h), complications (e), digit fonts (i) and glyph
 * fonts (g).
 */
public class WatchFaceDecomposition {

    private final boolean relativeToBounds;
    private final int colorFormat;
    private final List<ImageComponent> images;
    private final List<NumberComponent> numbers;
    private final List<ColorNumberComponent> colorNumbers;
    private final List<DateTimeComponent> dateTimes;
    private final List<ComplicationComponent> complications;
    private final List<FontComponent> fonts;
    private final List<CustomFontComponent> customFonts;

    public WatchFaceDecomposition(boolean relativeToBounds, int colorFormat, List<ImageComponent> images,
            List<NumberComponent> numbers, List<ColorNumberComponent> colorNumbers,
            List<DateTimeComponent> dateTimes, List<ComplicationComponent> complications,
            List<FontComponent> fonts, List<CustomFontComponent> customFonts) {
        this.relativeToBounds = relativeToBounds;
        this.colorFormat = colorFormat;
        this.images = images;
        this.numbers = numbers;
        this.colorNumbers = colorNumbers;
        this.dateTimes = dateTimes;
        this.complications = complications;
        this.fonts = fonts;
        this.customFonts = customFonts;
    }

    public boolean f() {
        return relativeToBounds;
    }

    public int a() {
        return colorFormat;
    }

    public List<ImageComponent> j() {
        return images;
    }

    public List<NumberComponent> k() {
        return numbers;
    }

    public List<ColorNumberComponent> c() {
        return colorNumbers;
    }

    public List<DateTimeComponent> h() {
        return dateTimes;
    }

    public List<ComplicationComponent> e() {
        return complications;
    }

    public List<FontComponent> i() {
        return fonts;
    }

    public List<CustomFontComponent> g() {
        return customFonts;
    }
}
