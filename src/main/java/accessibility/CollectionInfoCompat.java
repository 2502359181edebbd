/*
 * Wraps a platform CollectionInfo for a row and column count, built with whichever obtain overload
 * the SDK level provides.
 */
package accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class CollectionInfoCompat {
    final Object info;

    CollectionInfoCompat(Object obj) {
        this.info = obj;
    }

    /**
     * The info is non-hierarchical with selection mode 0 on 21 and up and non-hierarchical on 19
     * and 20; below 19 the wrapper holds null.
     */
    public static CollectionInfoCompat obtain(int rowCount, int columnCount) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new CollectionInfoCompat(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, 0));
        }
        if (Build.VERSION.SDK_INT >= 19) {
            return new CollectionInfoCompat(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false));
        }
        return new CollectionInfoCompat(null);
    }
}
