/*
 * Gives spoken and vibration cues during interval training, driven by repeated calls to update().
 * Each call reads the session's analytics, timer and latest record, and finds the current interval
 * from elapsed seconds and distance. It announces that interval once, when the index changes. It
 * then checks point.weight against the interval's speed bounds and point.calories against its
 * heart-rate bounds. Each out-of-range condition must persist 15 s, and repeats are spaced by a 35
 * s gap: one gap is shared by the two speed checks and another by the two heart-rate checks.
 */
package app.announcer;

import app.session.SessionController;
import geo.GeoMath;
import app.training.Interval;
import app.training.IntervalTraining;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.util.UnitFormat;
import app.vibration.VibratorHelper;
import i18n.Translations;

/**
 * Speaks and vibrates on every lap and anomaly during interval training.
 */
public final class BeatAnnouncer {

	static BeatAnnouncer instance;
	/**
	 * Shared speech output and settings; its flags (speakEnabled, speakSpeed, speakPace,
	 * speakHeartRate, playSounds) gate each part of every message.
	 */
	TalkingInformationEngine settings = TalkingInformationEngine.getInstance();

	/**
	 * Start time of each out-of-range condition, 0 while none is active: primary is speed below
	 * the minimum, secondary is speed above the maximum, tertiary is heart rate below the minimum.
	 */
	long lastPrimaryTime = 0;
	long lastSecondaryTime = 0;
	long lastTertiaryTime = 0;

	/**
	 * lastAccentTime and lastPauseTime hold when the last heart-rate and speed warning fired;
	 * lastRestTime is the start of heart rate above the maximum.
	 */
	long lastAccentTime = 0;
	long lastRestTime = 0;
	long lastPauseTime = 0;
	/**
	 * Index of the interval last announced; -1 means none yet, so the first update that gets past
	 * the checks always announces.
	 */
	int lastBeatIndex = -1;


	/**
	 * Synchronized singleton factory.
	 */
	public static synchronized BeatAnnouncer getInstance() {
		if (instance == null) {
			instance = new BeatAnnouncer();
		}
		return instance;
	}


	/**
	 * Announces each new lap as it is reached and warns when speed or heart rate
	 * leave the lap's range.
	 */
	public void update() {

		final SessionController session = SessionController.getInstance();
		if (session == null) {
			return;
		}
		final IntervalTraining trainer = session.getAnalytics();

		if (!session.getTracker().getIntervalTrainingEnabled()) {
			return;
		}

		if (trainer.getTotalDuration() == 0 && trainer.getTotalDistance() == 0) {
			return;
		}

		final TrainingProfile ags = session.getSink();
		if (ags == null) {
			return;
		}

		if (!ags.getTimer().isRunning()) {
			return;
		}

		final Record point = ags.getLastEntry();
		if (point == null) {
			return;
		}

		final long elapsedMillis = ags.getTimer().getElapsedMillis();
		if (elapsedMillis == 0) {
			return;
		}

		// Elapsed time is passed in whole seconds, truncated: 12,999 ms becomes 12.
		final int index = trainer.locateInterval((int) (elapsedMillis / 1000), ags.distance);

		Interval lap = trainer.getInterval(index);

		// The spoken unit is the speed label uppercased with slashes removed, so a label such as
		// km/h becomes KMH.
		String unit = UnitFormat.speedUnitLabel().toUpperCase().replace("/", "");

		// if we are in a new heat
		if (lastBeatIndex != index) {
			// Stored before speaking, so the announcement and vibration happen once per interval
			// rather than on every call.
			lastBeatIndex = index;

			// vibrate now
			if (session.getTracker().isVibrationEnabled()) {
				VibratorHelper.vibrate();
			}

			if (settings.speakEnabled) {

				// The interval number is spoken one-based: index 0 is announced as 1.
				String start = Translations.getLine(567) + " " + (index + 1) + " ";
				// append duration
				if (trainer.getIntervals().size() > 1) {
					if (trainer.isDistanceMode()) {
						start += " " + Translations.getLine(22) + " " + UnitFormat.formatTwoDecimals(lap.distanceKmOrMi) + ' ' + UnitFormat.distanceUnitLabel();
					} else {
						start += " " + Translations.getLine(103) + " " + settings.formatDuration(lap.durationSec * 1000L);
					}
				}

				// append speed
				if (settings.speakSpeed) {
					start += " " + Translations.getLine(63) + " " + String.format("%.1f", lap.minSpeed) + " " + unit + " " + Translations.getLine(781) + " " + String.format("%.1f", lap.maxSpeed) + " " + unit;
				}

				// append pace
				if (settings.speakPace) {
					// Pace in milliseconds from speed per hour: minSpeed 10 gives 60 / 10 × 60000
					// = 360000 ms. The slower bound yields the longer pace, so the maxSpeed pace
					// is spoken first.
					long pace = (long) (60.0 / lap.minSpeed * 60000.0);
					final long minuteLength = (long) (60.0 / lap.maxSpeed * 60000.0);
					start += " " + Translations.getLine(330) + " " + settings.formatDuration(minuteLength) + " " + Translations.getLine(781) + " " + settings.formatDuration(pace);
				}

				// append heart rate + bpm
				if (settings.speakHeartRate) {
					start += " " + Translations.getLine(641) + " " + lap.minHeartRate + " " + "bpm".toUpperCase() + " " + Translations.getLine(781) + " " + lap.maxHeartRate + " " + "bpm".toUpperCase();
				}
				settings.say(start, false);
			}
		}

		// check for speed above the lap's maximum
		if (point.weight > 0 && (point.weight > (UnitFormat.speedMode == 2 ? lap.maxSpeed / 0.621371 : lap.maxSpeed) ? true : false)) {
			// The first sighting only records the start. The warning needs the condition to hold
			// 15 s and at least 35 s since any speed warning, because lastPauseTime is shared with
			// the below-minimum check.
			if (lastSecondaryTime == 0) {
				lastSecondaryTime = GeoMath.now();
			} else {
				if (isElapsed(lastSecondaryTime, 15000) && isElapsed(lastPauseTime, 35000)) {
					if (session.getTracker().isVibrationEnabled()) {
						VibratorHelper.vibrate();
					}
					if (settings.speakEnabled) {
						String warningPlaySound = settings.playSounds ? "[ding] " : "";
						String text = warningPlaySound + Translations.getLine(755) + ' ' + Translations.getLine(780) + ' ';

						if (settings.speakSpeed) {
							text += " " + Translations.getLine(63) + " " + UnitFormat.formatDistance(point.weight) + " " + unit + " pause";
						}
						if (settings.speakPace) {
							double pace = 60.0 / point.weight;

							// With weight 12 the pace is 60 / 12 = 5, which becomes 300000 ms when
							// speedMode is 1; other modes also divide by 0.621371.
							pace = UnitFormat.speedMode == 1 ? pace * 60000 : (pace * 60000) / 0.621371;
							text += " " + Translations.getLine(330) + " " + settings.formatDuration((long) pace);
						}

						speak(text);
					}
					// Clearing the start time after a warning means a persisting condition is
					// repeated only after another 15 s hold and the 35 s gap.
					lastPauseTime = GeoMath.now();
					lastSecondaryTime = 0;
				}
			}
		} else {
			// Any sample back in range cancels the pending start, so short spikes never warn.
			lastSecondaryTime = 0;
		}

		// check for speed below the lap's minimum
		if (point.weight > 0 && (point.weight < (UnitFormat.speedMode == 2 ? lap.minSpeed / 0.621371 : lap.minSpeed) ? true : false)) {
			if (lastPrimaryTime == 0) {
				lastPrimaryTime = GeoMath.now();
			} else {
				if (isElapsed(lastPrimaryTime, 15000) && isElapsed(lastPauseTime, 35000)) {
					if (session.getTracker().isVibrationEnabled()) {
						VibratorHelper.vibrate();
					}
					if (settings.speakEnabled) {
						String warningPlaySound = settings.playSounds ? "[ding] " : "";
						String text = warningPlaySound + Translations.getLine(755) + ' ' + Translations.getLine(779) + ' ';
						if (settings.speakSpeed) {
							text += " " + Translations.getLine(63) + " " + UnitFormat.formatDistance(point.weight) + " " + unit + " ";
						}

						if (settings.speakPace) {
							double pace = 60.0 / point.weight;

							pace = UnitFormat.speedMode == 1 ? pace * 60000 : (pace * 60000) / 0.621371;

							text += " " + Translations.getLine(330) + " " + settings.formatDuration((long) pace);
						}
						speak(text);
					}
					lastPauseTime = GeoMath.now();
					lastPrimaryTime = 0;
				}
			}
		} else {
			lastPrimaryTime = 0;
		}

		// check for heart rate above the lap's maximum
		if (point.calories > 0 && (point.calories > lap.maxHeartRate ? true : false)) {
			if (lastRestTime == 0) {
				lastRestTime = GeoMath.now();
			} else {
				if (isElapsed(lastRestTime, 15000) && isElapsed(lastAccentTime, 35000)) {
					if (session.getTracker().isVibrationEnabled()) {
						VibratorHelper.vibrate();
					}
					if (settings.speakEnabled) {
						String warningPlaySound = settings.playSounds ? "[ding] " : "";
						String text = warningPlaySound + Translations.getLine(641) + ' ' + Translations.getLine(755) + ' ' + Translations.getLine(780) + ' ';
						if (settings.speakHeartRate) {
							text += " " + Translations.getLine(641) + " " + point.calories + " " + "bpm".toUpperCase();
						}
						speak(text);
					}
					lastAccentTime = GeoMath.now();
					lastRestTime = 0;
				}
			}
		} else {
			lastRestTime = 0;
		}

		// check for heart rate below the lap's minimum
		if (point.calories > 0 && (point.calories < lap.minHeartRate ? true : false)) {
			if (lastTertiaryTime == 0) {
				lastTertiaryTime = GeoMath.now();
			} else {
				if (isElapsed(lastTertiaryTime, 15000) && isElapsed(lastAccentTime, 35000)) {
					if (session.getTracker().isVibrationEnabled()) {
						VibratorHelper.vibrate();
					}
					if (settings.speakEnabled) {
						String warningPlaySound = settings.playSounds ? "[ding] " : "";
						String text = warningPlaySound + Translations.getLine(641) + ' ' + Translations.getLine(755) + ' ' + Translations.getLine(779) + ' ';
						if (settings.speakHeartRate) {
							text += " " + Translations.getLine(641) + " " + point.calories + " " + "bpm".toUpperCase() + " ";
						}
						speak(text);
					}
					lastAccentTime = GeoMath.now();
					lastTertiaryTime = 0;
				}
			}
		} else {
			lastTertiaryTime = 0;
		}

	}


	/**
	 * Releases the singleton so it can be garbage-collected.
	 */
	public void destroy() {
		// Only clears the static reference; the next getInstance() builds a fresh object with all
		// timers at 0.
		instance = null;
	}


	/**
	 * Resets the lap index and the speed warning timers.
	 */
	public void reset() {
		// Setting lastBeatIndex to -1 makes the next update announce the current interval again.
		lastBeatIndex = -1;
		lastSecondaryTime = 0;
		lastPauseTime = 0;
		lastPrimaryTime = 0;
	}


	/**
	 * Speaks the given text.
	 */
	void speak(String text) {
		settings.say(text, true);
	}


	/**
	 * Returns true if the specified time has passed since refTime.
	 */
	boolean isElapsed(long refTime, long waitTime) {
		// Inclusive: exactly waitTime after refTime counts as elapsed.
		return refTime + waitTime <= GeoMath.now();
	}
}
