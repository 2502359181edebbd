/*
 * Orders drawn components by ascending a(), so lower values come first in the sorted list and are
 * painted underneath later ones.
 */
package watchface.render;

import android.support.wearable.watchface.decomposition.WatchFaceDecomposition$DrawnComponent;

import java.util.Comparator;

final class ZOrderComparator implements Comparator {
    @Override
    public final int compare(Object x, Object y) {
        WatchFaceDecomposition$DrawnComponent lhs = (WatchFaceDecomposition$DrawnComponent) x;
        WatchFaceDecomposition$DrawnComponent rhs = (WatchFaceDecomposition$DrawnComponent) y;
        return lhs.a() - rhs.a();
    }
}
