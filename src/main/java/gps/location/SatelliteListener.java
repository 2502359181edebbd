package gps.location;

import android.location.GnssStatus;

/**
 * Keeps the satellite report that the location service sends last, for GpsTracker.getSatellites2.
 */
final class SatelliteListener extends GnssStatus.Callback {

	private final GpsTracker tracker;

	SatelliteListener(GpsTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public final void onSatelliteStatusChanged(GnssStatus status) {
		tracker.satelliteStatus = status;
	}
}
