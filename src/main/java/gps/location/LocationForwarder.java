/*
 * Location listener that passes every location update straight to its GpsTracker's onLocation and
 * ignores provider enable, disable and status callbacks.
 */
package gps.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationForwarder implements LocationListener {

	private final GpsTracker tracker;
	
	LocationForwarder(GpsTracker tracker) {
		this.tracker = tracker;
	}
	
	public final void onProviderDisabled(String s) {}
	
	public final void onProviderEnabled(String s) {}
	
	public final void onStatusChanged(String s, int status, Bundle bundle) {}
	
	public final void onLocationChanged(Location location) {
		tracker.onLocation(location);
	}
	
}
