/*
 * Route position with fix time and its index in points.
 */
package tracking;

final class RoutePoint
{
  int index;
  double latitude;
  double longitude;
  long time;
}
