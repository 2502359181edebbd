/*
 * Orders list items alphabetically by label for Collections.sort, comparing only items that are
 * Widgets and treating any other pair as equal.
 */
package app.training3;

import app.select.Widget;
import app.widget.BaseButton;

import java.util.Comparator;

public final class ItemNameComparator implements Comparator {

    @Override
    public final int compare(Object _item1, Object _item2) {
        BaseButton item1 = (BaseButton) _item1;
        BaseButton item2 = (BaseButton) _item2;

        // If either item is not a Widget, the comparison returns 0, so such items are never
        // ordered before or after their neighbours.
        if (item1 instanceof Widget && item2 instanceof Widget) {
            Widget m1 = (Widget) item1;
            Widget m2 = (Widget) item2;
            return m1.getLabel().compareTo(m2.getLabel());
        } else
            return 0;
    }
}
