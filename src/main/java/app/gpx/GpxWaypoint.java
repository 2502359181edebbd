package app.gpx;

import app.geo.GeoPoint2;

/**
 * A named point of a GPX file (wpt).
 */
public final class GpxWaypoint {
	public String name;
	public final GeoPoint2 point = new GeoPoint2();
}
