/*
 * Speaks the nearest stored waypoint, found with a limit of 150 around the current position, at
 * most once every 3 s, and skips places said recently. announceNearby() is synchronized on the
 * shared instance from getInstance().
 */
package app.announcer;

import java.util.LinkedList;

import app.geo.GeoPoint2;
import app.session.SessionController;
import geo.GeoMath;
import app.util.UnitFormat;
import app.waypoints.Waypoint;
import app.waypoints.WaypointList;
import i18n.Translations;
import i18n.TranslationsFallback;

/**
 * Announces nearby waypoints and points of interest via text-to-speech.
 */
public final class NearbyAnnouncer {

	static NearbyAnnouncer instance;
	private long lastAnnounceTime = 0;
	private Waypoint lastPlace;
	private LinkedList recentPlaces = new LinkedList();


	/**
	 * Synchronized singleton factory.
	 */
	public static synchronized NearbyAnnouncer getInstance() {
		if (instance == null) {
			instance = new NearbyAnnouncer();
		}
		return instance;
	}


	/**
	 * Announces the nearest waypoint or place of interest.
	 */
	public synchronized void announceNearby() {

		final TalkingInformationEngine speech = TalkingInformationEngine.getInstance();
		if (!speech.speakEnabled || !speech.speakPlacemarks) {
			return;
		}

		final long now = GeoMath.now();
		// The rate limit is checked before any lookup; lastAnnounceTime only advances when
		// something is spoken.
		if (now - lastAnnounceTime < 3000) {
			return;
		}


		final GeoPoint2 pos = SessionController.getInstance().getLocationSource()
				.getPosition();
		final WaypointList poi = SessionController.getInstance().getStore();
		final Waypoint place = poi.nearestWaypoint(pos,
				150 );

		if (place != null) {

			// prevent repetition
			if (lastPlace != null) {
				final GeoPoint2 current = place.position;
				final GeoPoint2 previous = lastPlace.position;
				// A place with the same coordinates as the last announced one is skipped, even
				// when it is a different waypoint object.
				if (previous != null && previous.latitude == current.latitude && previous.longitude == current.longitude) {
					return;
				}
			}

			// prevent repetition
			if (recentPlaces.contains(place.position)) {
				return;
			}

			// update queue
			recentPlaces.add(place.position);
			if (recentPlaces.size() > 4) {
				recentPlaces.remove(0);
			}

			lastPlace = place;

			// The distance to the place is formatted with the elevation formatter and its unit
			// label.
			String msg = TranslationsFallback.getLine(153) + poi.labelFor(place.kind) + ": " +
					"\"" + place.name + "\", "
					+ UnitFormat.formatElevation(pos.distanceTo(place.position)) + " " + UnitFormat.elevationUnitLabel() + " " + Translations.getLine(512) + " . " + place.description;
			// Doubled single quotes in the text are turned into a double quote before speaking.
			msg = msg.replace("''", "\"");

			// do not repeat too often
			speech.speak(msg, false, true, false);
			lastAnnounceTime = now;
		}
	}
}
