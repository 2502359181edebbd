/*
 * Reduces a point list to where the path turns: simplify reads points, stamps each with its list
 * index and rebuilds simplified, which callers then read.
 */
package tracking;

import geo.GeoMath;

import java.util.Iterator;
import java.util.LinkedList;

public class PolylineSimplifier
{
  LinkedList points = new LinkedList();
  LinkedList simplified = new LinkedList();

  /**
   * Rebuilds the simplified list: keeps the first and last point and every point
   * where the bearing change weighted by the covered distance is large enough.
   */
  protected final void simplify()
  {
    RoutePoint p = new RoutePoint();
    RoutePoint last = new RoutePoint();
    RoutePoint first = new RoutePoint();
    simplified.clear();

    int index = 0;
    double lastBearing = 0.0D;

    Iterator it = this.points.iterator();
    while (it.hasNext()) {
      p = (RoutePoint)it.next();
      p.index = index;

      if (++index == 1) {
        simplified.add(p);
        first = p;
      }

      if (index == 2)
        last = p;

      if (index >= 3) {
        double distance = GeoMath.distance(first.latitude, first.longitude, last.latitude, last.longitude);
        double bearing = GeoMath.toDegrees(GeoMath.bearingRadians(p.longitude, p.latitude, last.longitude, last.latitude, 6371007));

        // The bearing difference is folded into 0 to 180, so 350 and 10 give 20.
        int diff = Math.abs((int)lastBearing-(int) bearing);
        if (diff > 180) diff = 360 - diff;

        // The held point is kept when turn times span exceeds 800, e.g. 20 degrees over a span of
        // 50 gives 1000; it then becomes the new anchor.
        if (diff * distance > 800.0D) {
          simplified.add(last);
          first = last;
          lastBearing = bearing;
        }

        last = p;
      }
    }

    // With exactly two input points, only the first ends up in simplified.
    if (index > 2)
      simplified.add(p);
  }
}
