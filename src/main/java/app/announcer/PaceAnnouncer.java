/*
 * Drives route navigation speech from repeated update() calls. After checking that a session,
 * route, training profile and last record exist, it may announce the route start once, speak a
 * heading sector, report the route offset distance and call out upcoming turns. Heading, distance
 * and turn announcements each keep their own timestamps and flags in the shared instance. When
 * onlyDuringTraining is set, nothing is done unless the timer is running and not paused.
 */
package app.announcer;

import java.util.Calendar;

import app.geo.GeoPoint2;
import route.Progress;
import route.Route;
import app.session.SessionController;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import app.vibration.VibratorHelper;
import i18n.Translations;

/**
 * Speaks navigation cues, remaining distance, and compass direction during outdoor training.
 */
public final class PaceAnnouncer {

	static PaceAnnouncer instance;
	TalkingInformationEngine settings = TalkingInformationEngine.getInstance();

	/**
	 * Time the current heading sector was first seen; lastHeadingTime and lastHeadingIndex record
	 * the last spoken heading.
	 */
	long lastAlertTime = 0;

	long lastSpeedTime = 0;
	long lastDistanceTime = 0;
	long lastHeadingTime = 0;

	int lastHeadingIndex = -1;
	int lastHeading = 0;

	/**
	 * Per-turn flags for the 200, 100 and 35 mark calls; they are cleared when the route's turn
	 * index changes.
	 */
	boolean announcedFirst = false;
	boolean announcedSecond = false;
	boolean announcedThird = false;

	int lastCadence = -1;
	boolean wasMoving = false;
	double lastDistance = 0;


	/**
	 * Synchronized singleton factory.
	 */
	public static synchronized PaceAnnouncer getInstance() {
		if (instance == null) {
			instance = new PaceAnnouncer();
		}
		return instance;
	}


	/**
	 * Processes navigation cues, distance and compass direction announcements.
	 */
	public void update() {

		final SessionController session = SessionController.getInstance();
		if (session == null) {
			return;
		}

		final Progress cache = session.getCache();
		if (cache == null) {
			return;
		}

		final Route route = cache.getRoute();
		if (route == null) {
			return;
		}

		final TrainingProfile ags = session.getSink();
		if (ags == null) {
			return;
		}

		final Record point = ags.getLastEntry();
		if (point == null) {
			return;
		}

		final boolean moving = (!ags.getTimer().isRunning() || ags.getTimer().isPaused()) ? false : true;

		if (settings.onlyDuringTraining && !moving) {
			return;
		}

		// The repeat interval is speakInterval × 30 s: a value of 2 gives 60000 ms. A negative
		// result falls back to 300 s.
		long waitTime = settings.speakInterval * 30L * 1000L;
		if (waitTime < 0) {
			waitTime = 300 * 1000;
		}

		if (settings.speakEnabled
				&& route.announceStart
				&& !route.startAnnounced) {
			// The flag is set on the route, so the start is spoken once per route.
			route.startAnnounced = true;
			speak(Translations.getLine(757));
		}

		// alert: heading steady at...
		if (settings.speakEnabled
				&& settings.speakDirection
				&& (!settings.speakDirectionOnlyOffRoute || (route.isNavigating() || route.getPointCount() == 1))) {

			final SessionController ct = SessionController.getInstance();
			final TrainingProfile sink = ct != null ? ct.getSink() : null;
			double bearing = 0;
			if (sink != null) {
				final double ascent = sink.ascent;
				bearing = cache.getBearing();
				if (bearing != Double.NEGATIVE_INFINITY) {
					// The bearing minus the profile's ascent is wrapped into 0 to 360. An infinite
					// bearing or a missing profile counts as 0.
					bearing -= ascent;
					while (bearing < 0) {
						bearing += 360;
					}
					while (bearing >= 360) {
						bearing -= 360;
					}
				} else {
					bearing = 0;
				}
			}

			// Sector 1 to 12, each 30° wide and centred on its multiple: bearing 100 gives (100 +
			// 15) / 30 = 3. Bearings below 15 give 0, which is spoken as 12.
			final int heading = ((int) ((bearing + 15) / 30));
			int inServiceAt = heading != 0 ? heading : 12;

			// A new sector only restarts the 2 s hold. It is spoken once it has stayed 2 s,
			// differs from the last spoken sector and 10 s have passed since the last heading
			// speech.
			if (inServiceAt != lastHeading) {
				lastHeading = inServiceAt;
				lastAlertTime = Calendar.getInstance().getTimeInMillis();
			} else {

				if (isElapsed(lastAlertTime, 2 * 1000)
						&& lastHeadingIndex != inServiceAt
						&& isElapsed(lastHeadingTime, 10 * 1000)) {
					final String finalMessage = Translations.getLine(758) + " " + inServiceAt;
					speak(finalMessage);
					lastHeadingIndex = inServiceAt;
					lastHeadingTime = Calendar.getInstance().getTimeInMillis();
				}
			}
		}


		double distance = route.getOffset();

		// avoid announcing any information if the user has not entered a route
		if (route.getPointCount() > 1) {

			// distance alerts, repeated sooner when the distance changes a lot
			if (settings.speakNaviRoute) {
				if (route.isNavigating()) {

					wasMoving = true;
					boolean playSound2 = false;
					double factor = 1.0;
					// Ratio of old to new offset, inverted when the offset grew: 300 then 150
					// gives 2, and 100 then 200 also gives 2 but marks growth for the ding. Above
					// 1.5, the repeat comes after 10 s instead of waitTime.
					if (lastDistance != 0 && distance != 0) {
						factor = lastDistance / distance;
						if (factor < 1.0) {
							factor = 1.0 / factor;
							playSound2 = true; // the distance has grown
						}
					}
					if (isElapsed(lastSpeedTime, waitTime)
							|| (factor > 1.5 && isElapsed(lastSpeedTime, 10 * 1000))) {
						if (session.getTracker().isVibrationEnabled()) {
							VibratorHelper.vibrate();
						}
						String warningPlaySound = (settings.playSounds && playSound2) ? "[ding] " : "";
						String message = Translations.getLine(368) + ' '
								+ UnitFormat.formatElevation(distance) + " " + UnitFormat.elevationUnitLabel();
						if (settings.speakEnabled) {
							speak(warningPlaySound + message);
						}

						lastSpeedTime = Calendar.getInstance().getTimeInMillis();
						lastDistance = distance;
					}
				} else {
					// Zero makes the first report after navigation resumes immediate.
					lastSpeedTime = 0;
					// Spoken once when navigation stops after it was running, and no more often
					// than every 10 s.
					if (wasMoving
							&& isElapsed(lastDistanceTime, 10 * 1000)) {
						if (settings.speakEnabled) {
							speak(Translations.getLine(943));
						}
						lastDistanceTime = Calendar.getInstance()
								.getTimeInMillis();
					}
					wasMoving = false;
				}
			}

			// alert: turning ... in ... m
			if (settings.speakEnabled && settings.speakNaviRoute && !route.isFinished()) {

				int cadence = route.getTurnIndex();
				if (lastCadence != cadence) {
					lastCadence = cadence;
					announcedFirst = announcedSecond = announcedThird = false;
				}

				final boolean imperial = (UnitFormat.elevationMode == 2);
				// The spoken distances become 300 and 600 when elevationMode is 2, while m is
				// still compared against 35, 100 and 200.
				int multiplier = imperial ? 3 : 1;

				final GeoPoint2 loc = point.position;
				int n = route.selectTurn(loc, point.heartRate);
				int m = (int) route.updateLastDistance(loc);

				String text = "";

				// Turns are called only when the offset from selectTurn exceeds the route's
				// threshold; a large offset label overrides the slight one.
				if (Route.exceeds(n, route.getTurnThreshold())) {

					String dir = n > 0 ? Translations.getLine(759) : Translations.getLine(760);

					String add = "";
					if (Route.isSlightOffset(n)) {
						add = Translations.getLine(761);
					}
					if (Route.isLargeOffset(n)) {
						add = Translations.getLine(762);
					}

					final int distance2 = (int) route.getSegmentDistance();
					final int offset2 = route.getTurnOffset();

					String dir2 = offset2 > 0 ? Translations.getLine(759) : Translations.getLine(760);

					String add2 = "";
					if (Route.isSlightOffset(offset2)) {
						add2 = Translations.getLine(761);
					}
					if (Route.isLargeOffset(offset2)) {
						add2 = Translations.getLine(762);
					}

					// The next turn's direction is appended when it lies more than 5 and less than
					// 100 away and has a nonzero offset.
					if (distance2 < 100 && distance2 > 5 && offset2 != 0) {
						text = " " + Translations.getLine(764) + ' ' + Translations.getLine(763) + ' ' + add2 + " " + dir2 + " ";
					}

					// The windows 0–35, 65–100 and 165–200 fire once each. The closer call also
					// sets the farther flags, so entering a turn late skips the outdated calls.
					if (!announcedThird && m < 35 && m > 0) {
						announcedThird = true;
						announcedSecond = announcedFirst = true;
						text = " " + Translations.getLine(763) + ' ' + add + " " + dir + text;
						speak(text);
					}

					if (!announcedSecond && m < 100 && m > 65) {
						announcedSecond = announcedFirst = true;
						text = Translations.getLine(765) + " " + 100 * (multiplier) + " " + UnitFormat.elevationUnitLabel() + " " + Translations.getLine(763) + " " + add + " " + dir + text;
						speak(text);
					}

					if (!announcedFirst && m < 200 && m > 165) {
						announcedFirst = true;
						text = Translations.getLine(765) + " " + 200 * (multiplier) + " " + UnitFormat.elevationUnitLabel() + " " + Translations.getLine(763) + " " + add + " " + dir + text;
						speak(text);
					}
				}
			}
		}
	}


	/**
	 * Releases the singleton so it can be garbage-collected.
	 */
	public void destroy() {
		instance = null;
	}


	/**
	 * Speaks the given text.
	 */
	void speak(String text) {
		settings.say(text, true);
		Calendar.getInstance().getTimeInMillis();
	}


	/**
	 * Returns true if the specified time has passed since refTime.
	 */
	boolean isElapsed(long refTime, long waitTime) {
		// Inclusive compare against wall-clock milliseconds; a refTime of 0 counts as elapsed for
		// any wait shorter than the current epoch time.
		return refTime + waitTime <= Calendar.getInstance().getTimeInMillis();
	}
}
