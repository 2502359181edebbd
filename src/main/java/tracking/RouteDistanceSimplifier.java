/*
 * Adds route-distance totals that TrackProcessor keeps across simplify calls.
 */
package tracking;

public final class RouteDistanceSimplifier extends PolylineSimplifier
{
  double sumDistance = 0.0D;
  double currentDistance = 0.0D;
  double maxDistance = 0.0D;
}
