/*
 * Orders waypoints by name, ignoring case, for sorting the waypoint list. A null waypoint or a
 * null name sorts before a non-null one, and two nulls compare as equal.
 */
package app.waypoints;

import java.util.Comparator;

public final class NameComparator implements Comparator
{
        public int compare(Object a, Object b)
        {
                Waypoint wa = (Waypoint)a;
                Waypoint wb = (Waypoint)b;

                if (wa == null || wb == null)
                        return (wa == null ? 0 : 1) - (wb == null ? 0 : 1);

                if (wa.name == null || wb.name == null)
                        return (wa.name == null ? 0 : 1) - (wb.name == null ? 0 : 1);

                return wa.name.toLowerCase().compareTo(wb.name.toLowerCase());
        }
}
