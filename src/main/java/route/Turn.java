/*
 * Holds one detected or synthesized turn: its angle, the point where it happens, and the point
 * indexes that bound it.
 */
package route;

public final class Turn {
   /**
    * offset is the angle from GeoMath.turnAngle. previousIndex and nextIndex bound the span whose
    * inner points are excluded from further turns.
    */
   public int offset, pointIndex, nextIndex, previousIndex;
   /**
    * Set for the turn selectTurn builds on its fast path; updateLastDistance returns the speed for
    * such turns.
    */
   public boolean isEndpoint=false;
}
