package android.support.wearable.complications;

import android.graphics.drawable.Icon;

/**
 * Stands in for the shrunk complication data builder of the wearable support library, which the
 * renderer calls under the name b_2: set the icon (e), build (c).
 */
public final class b_2 {

    private final int type;
    private Icon icon;

    public b_2(int type) {
        this.type = type;
    }

    public b_2 e(Icon icon) {
        this.icon = icon;
        return this;
    }

    public ComplicationData c() {
        return new ComplicationData(type, icon);
    }
}
