package androidx.core;

/**
 * Stands in for the resource ids of the androidx core library, which its build tool would generate
 * into the app: the colour state list item attributes that ColorStateListParser reads. The
 * library's own alpha attribute is declared in the app's res/values/libraries.xml. The styleable array
 * is sorted by id, as obtainAttributes needs.
 */
public final class R {

    public static final class attr {
        public static final int alpha = de.alsanor.rungps_lite.R.attr.alpha;
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {android.R.attr.color, android.R.attr.alpha, attr.alpha};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
    }
}
