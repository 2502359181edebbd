package android.support.wearable.watchface.decomposition;

import android.graphics.drawable.Icon;

/**
 * Stands in for the wearable support library's digit font (no registry here serves that library),
 * under the shrunk member names the renderer calls: font id (g), row count of the image strip (h),
 * image (i).
 */
public class FontComponent {

    private final int id;
    private final int rowCount;
    private final Icon image;

    public FontComponent(int id, int rowCount, Icon image) {
        this.id = id;
        this.rowCount = rowCount;
        this.image = image;
    }

    public int g() {
        return id;
    }

    public int h() {
        return rowCount;
    }

    public Icon i() {
        return image;
    }
}
