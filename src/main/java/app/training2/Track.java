/*
 * Keeps an origin and caches the geodesic offset of the last position from it.
 */
package app.training2;

import geo.GeoMath;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;

public class Track {
	
	GeoPoint2 lastPosition = new GeoPoint2();
	
	public double totalDistance = 0;


	GeoPoint geodesic = new GeoPoint();

	
	GeoPoint2 origin = new GeoPoint2();
	

	public final void restore(GeoPoint2 o, GeoPoint g, GeoPoint2 v)
	{
		origin = o;
		geodesic = g;
		lastPosition = v;
	}
	
	
	public final GeoPoint updateGeodesic(GeoPoint2 position)
	{
		// An altitude-only change returns the cached offset without recomputing.
		if (position.latitude != lastPosition.latitude
				|| position.longitude != lastPosition.longitude)
		{
			
			geodesic = GeoMath.relativePosition(origin.longitude, origin.latitude, position.longitude, position.latitude, 6372795.5);
			
			lastPosition = position.clone();
		}

		return geodesic;
	}
	
	
}
