package android.support.wearable.complications;

import android.graphics.drawable.Icon;

/**
 * Stands in for the wearable support library's complication data (no registry here serves that
 * library): a type and an icon, made by b_2.
 */
public final class ComplicationData {

    public static final int TYPE_ICON = 6;

    private final int type;
    private final Icon icon;

    ComplicationData(int type, Icon icon) {
        this.type = type;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public Icon getIcon() {
        return icon;
    }
}
