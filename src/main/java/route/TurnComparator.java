package route;

import java.util.Comparator;

/**
 * Orders turn candidates sharpest first, and equal angles in route order, so that computeTurns
 * keeps the sharpest turn of a bend.
 */
final class TurnComparator implements Comparator {
   // The turns are the route's own; their angles and indices are all the order needs.
   TurnComparator(Route route) {
   }

   @Override
   public final int compare(Object a, Object b) {
      Turn t1 = (Turn)a, t2 = (Turn)b;
      int diff = Math.abs(t2.offset) - Math.abs(t1.offset);
      return diff != 0 ? diff : t1.pointIndex - t2.pointIndex;
   }
}
