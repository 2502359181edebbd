/*
 * Holds one other user's waypoint, message and time from a ping reply.
 */
package app.tracking2;

import app.waypoints.Waypoint;

public final class PingResult
{
  public Waypoint user;
  public String message;
  public long time;
}
