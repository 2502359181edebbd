package geo;

import app.geo.GeoPoint;
import app.geo.GeoPoint2;

/**
 * Clock and geodesy on a sphere of radius EARTH_RADIUS metres (the radius GeoPoint2.move uses).
 * Positions relative to an origin are in metres, x east and y north; bearings and headings are
 * clockwise from north.
 */
public final class GeoMath {

   public static final double EARTH_RADIUS = 6.371007E06;

   public static long now() {
      return System.currentTimeMillis();
   }

   /**
    * A new user id is the time it was made, which the trial licence takes as its start.
    */
   public static long createUserId() {
      return now();
   }

   public static double toRadians(double degrees) {
      return Math.toRadians(degrees);
   }

   public static double toDegrees(double radians) {
      return Math.toDegrees(radians);
   }

   /**
    * Great-circle distance in metres (haversine), e.g. one degree of latitude is about 111195 m.
    */
   public static double distance(double lat1, double lon1, double lat2, double lon2) {
      double dLat = toRadians(lat2 - lat1);
      double dLon = toRadians(lon2 - lon1);
      double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
      return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
   }

   /**
    * The point (lon, lat) seen from (lon0, lat0) on a sphere of the given radius, in metres: the
    * inverse of GeoPoint2.move.
    */
   public static GeoPoint relativePosition(double lon, double lat, double lon0, double lat0, double radius) {
      double dLon = lon - lon0;
      // Across the date line the shorter way round is taken.
      if (dLon > 180) dLon -= 360;
      if (dLon < -180) dLon += 360;
      return new GeoPoint(toRadians(dLon) * Math.cos(toRadians(lat0)) * radius, toRadians(lat - lat0) * radius);
   }

   /**
    * Bearing in degrees 0..360 of a relative position, e.g. (1,0) is 90 (east).
    */
   public static double bearingOf(GeoPoint p) {
      double b = toDegrees(Math.atan2(p.x, p.y));
      return b < 0 ? b + 360 : b;
   }

   /**
    * Bearing in radians 0..2*PI of (lon, lat) seen from (lon0, lat0).
    */
   public static double bearingRadians(double lon, double lat, double lon0, double lat0, double radius) {
      return toRadians(bearingOf(relativePosition(lon, lat, lon0, lat0, radius)));
   }

   /**
    * Heading in degrees 0..360 of the way from one point to the other.
    */
   public static double headingBetween(GeoPoint2 from, GeoPoint2 to) {
      return bearingOf(relativePosition(to.longitude, to.latitude, from.longitude, from.latitude, EARTH_RADIUS));
   }

   /**
    * Change of heading at point on the way prev, point, next, in degrees -180..180: positive turns
    * right, negative left, 0 goes straight on.
    */
   public static int turnAngle(GeoPoint2 prev, GeoPoint2 point, GeoPoint2 next) {
      int turn = (int) (headingBetween(point, next) - headingBetween(prev, point));
      if (turn > 180) turn -= 360;
      if (turn < -180) turn += 360;
      return turn;
   }

   /**
    * Distance of p from the segment a-b, all relative positions in metres. Where p lies beyond an
    * end, the distance on the sphere from pos to that end's point (posA or posB) is returned.
    */
   public static double distanceToSegment(double ax, double ay, double bx, double by, double px, double py,
         GeoPoint2 pos, GeoPoint2 posA, GeoPoint2 posB) {
      double dx = bx - ax, dy = by - ay;
      double len2 = dx * dx + dy * dy;
      double t = len2 == 0 ? 0 : ((px - ax) * dx + (py - ay) * dy) / len2;
      if (t <= 0) return distance(pos.latitude, pos.longitude, posA.latitude, posA.longitude);
      if (t >= 1) return distance(pos.latitude, pos.longitude, posB.latitude, posB.longitude);
      return Math.abs((px - ax) * dy - (py - ay) * dx) / Math.sqrt(len2);
   }
}
