package route;

import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import geo.GeoMath;
import routing.RouteLoader;

/**
 * Progress along the route being followed: the route itself, where the last position lies on it,
 * and what is left to go. Each recorded position comes in through updatePosition.
 */
public final class Progress {

   public RouteDirectory routeDirectory = new RouteDirectory();

   final RouteLoader loader = new RouteLoader();

   Route route;

   /** Last position, and the first one, which laps on the start point measure from. */
   GeoPoint2 position, start;

   /** Metres moved and milliseconds taken since the route was set, for the remaining time. */
   double movedDistance;
   long movedTime, lastTime;

   public final Route getRoute() {
      return route;
   }

   /**
    * Follows the given route from now on, or none with null. The waypoint of the route left is
    * taken out of the store.
    */
   public final synchronized void setRoute(Route newRoute) {
      if (route != null && route != newRoute)
         route.release();
      route = newRoute;
      movedDistance = 0;
      movedTime = 0;
   }

   public final RouteLoader getLoader() {
      return loader;
   }

   /**
    * Asks the routing service for a route from the current position to the target and follows it.
    *
    * @return null on success, else the reason of the failure
    */
   public final String planRoute(GeoPoint2 target, ProgressBar progress) {
      Route planned = loader.requestRoute(SessionController.getInstance().getLocationSource().getPosition(), target, progress);
      if (planned == null)
         return loader.getError() != null ? loader.getError() : "no route";
      setRoute(planned);
      return null;
   }

   /**
    * Places a new position on the route: the nearest segment gives the point to reach next, and
    * the remaining distance counts from there.
    *
    * @param reference the position the map draws around
    */
   public final synchronized void updatePosition(GeoPoint2 pos, GeoPoint2 reference) {
      // A position of exactly (0,0) is no position.
      if (pos == null || pos.isZero())
         return;
      long now = GeoMath.now();
      if (start == null)
         start = pos.clone();
      if (position != null && route != null && lastTime > 0) {
         movedDistance += pos.distanceTo(position);
         movedTime += now - lastTime;
      }
      position = pos.clone();
      lastTime = now;

      Route r = route;
      if (r == null || r.getPointCount() == 0)
         return;
      if (r.getPointCount() > 1) {
         r.updateProjection(position, false);
         r.lastIndex = r.index;
         r.index = r.nearestSegment(position);
         r.searchStart = r.index;
         // Route keeps the distance from the route as speed; the position lies at the centre of
         // the projection.
         GeoPoint a = r.projectedPoints[r.index - 1], b = r.projectedPoints[r.index];
         r.speed = GeoMath.distanceToSegment(a.x, a.y, b.x, b.y, 0, 0, position, r.getPoint(r.index - 1),
               r.getPoint(r.index));
      }
      r.currentPoint = r.getPoint(r.index);
      r.offset = position.distanceTo(r.currentPoint);
      r.navigating = true;
      r.finished = r.index == r.getPointCount() - 1 && r.offset < 20;
      r.updateTarget();
   }

   /**
    * Metres from the first position to the last; 0 until a position is known, as the training
    * starts where its first position will be.
    */
   public final double getDistanceToStart() {
      return start == null || position == null ? 0 : position.distanceTo(start);
   }

   /**
    * Metres still to go to the end of the route, 0 without a route.
    */
   public final double getRemainingDistance() {
      return route == null ? 0 : route.getOffset();
   }

   /**
    * Seconds to the end of the route at the speed kept since it was set, or -1 while unknown.
    */
   public final int getRemainingSeconds() {
      if (route == null || movedDistance <= 0 || movedTime <= 0)
         return -1;
      return (int) (getRemainingDistance() / (movedDistance * 1000.0 / movedTime));
   }

   /**
    * Seconds by which the route's recorded times lead the clock (see Route.getRecordedIndex), or
    * Integer.MIN_VALUE without a route or times.
    */
   public final int getEstimatedOffset() {
      return route == null ? Integer.MIN_VALUE : route.getRecordedIndex();
   }

   /**
    * Heading in degrees from the last position to the route point to reach next, or
    * NEGATIVE_INFINITY without one.
    */
   public final double getBearing() {
      if (route == null || route.getPointCount() == 0 || position == null)
         return Double.NEGATIVE_INFINITY;
      return GeoMath.headingBetween(position, route.getCurrentPoint());
   }
}
