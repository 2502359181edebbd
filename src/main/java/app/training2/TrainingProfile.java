/*
 * Records one training session and keeps it on disk. Each incoming record goes through addEntry,
 * which updates distance, speeds, heart-rate, altitude and per-lap statistics, keeps the route
 * used for display, and appends the records it keeps to entries and to the binary data.gpb file. A
 * record may come from a GPS fix (onSensorUpdate), a periodic or manual entry, or a start, stop or
 * lap marker (addMarkerEntry). Until startTime is set, getTrainingDir returns null and saveXml and
 * openDataFile return at once; addEntry sets startTime on the first type-10 record, and the
 * loaders set it from file. saveXml and saveSummary write training.xml and training.quk, while
 * loadFromDir, loadXml and loadEntries rebuild a profile, the last by replaying stored records
 * through addEntry; the export methods turn entries into CSV, GPX, KML or TCX. Entry and file
 * writes share the entries lock, and the route lists are locked routePoints first, then
 * routeEntries.
 */
package app.training2;

import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import app.account.UserProfile;
import activity.CalorieCalculator;
import chrono.DualChrono;
import config.AppConfig;
import app.dialog.MessageDialog;
import app.core.ActionDispatcher;
import app.gpx.GpxParser;
import kml.KmlParser;
import app.geo.GeoPoint;
import app.geo.GeoPoint2;
import app.geo.GpsFix;
import app.heartrate.HeartRateZones;
import i18n.Translations;
import app.license.DistanceFormat;
import location.LocationProvider;
import geo.GeoMath;
import app.model.HeartRateProvider;
import app.session.SessionController;
import app.settings.AppConfiguration;
import app.smoothing.AscentFilter;
import fensanex.export.TcxBuilder;
import app.settings2.TrackingSettings;
import app.util.AltitudeUnit;
import app.util.FileUtils;
import app.util.UnitFormat;
import xml.XmlElement;
import xmlutil.SettingsXml;

/**
 * Serves both the live session and stored trainings: loadFromDir reads only the compact summary,
 * while loadEntries or setTrainingDir replays the full record file into the same statistics
 * fields.
 */
public final class TrainingProfile {
	/**
	 * Records kept for the session in arrival order; also the lock that serialises appends,
	 * protocol-file writes and stream open/close.
	 */
	Vector entries = new Vector();
	/**
	 * Session altitude extremes taken from recorded type-2 records; the infinite start values let
	 * the first real altitude replace both.
	 */
	public double maxAltitude = Double.NEGATIVE_INFINITY;
	public double minAltitude = Double.POSITIVE_INFINITY;
	/**
	 * Split objects, one added per type-4 record by startNewLap; saveXml writes their count as
	 * numberOfLaps.
	 */
	Vector snapshots = new Vector();
	public double maxSpeed = 0;
	/**
	 * Auto-lap state for onSensorUpdate: the previous distance-to-start reading, the last non-zero
	 * change in it, and the flag that must be false before an auto lap can fire.
	 */
	double prevSample = 0;
	double prevDelta = 0;
	boolean autoLapArmed = true;
	/**
	 * Incremented by onSensorUpdate for every lap marker it adds, whichever of its three triggers
	 * caused it.
	 */
	public int autoLapCount = 0;
	/**
	 * Distance-lap state: the last lap boundary, as a multiple of the configured lap distance, and
	 * the time of the last distance lap, used for a 10-second gap.
	 */
	double lapDistanceStep = 0;
	long lastLapTime = 0;
	/**
	 * Last recorded type-2 record; addEntry adds the time to the next one as active time only if
	 * this one's weight exceeds 2, and a stop record clears it so no time is counted across a
	 * pause.
	 */
	Record previousEntry = null;

	public static final int ZERO = 0;
	public String sport = "";
	public String description = "";
	public long startTime = 0;
	/**
	 * Offset of the default time zone at construction, in milliseconds; saveXml writes it and
	 * loadXml replaces it with the stored value.
	 */
	public int timezoneOffset = TimeZone.getDefault().getOffset(new Date().getTime());
	String name;

	/**
	 * Manually entered distance, added to the recorded distance in summaries, total speed and
	 * calories.
	 */
	public double manualDistance = 0;

	/**
	 * Manually entered duration in seconds; with storedDurationMillis at 0 it makes the training
	 * manual-only (isManualOnly).
	 */
	public int manualDurationSec = 0;
	public double distance = 0;
	public double avgSpeedActive = 0;
	public double avgSpeedTotal = 0;
	/**
	 * Held in milliseconds: updateSpeeds divides distance by it, and saveXml multiplies it by
	 * 10000 to write 100-ns ticks.
	 */
	public long activeTimeTicks = 0;

	/**
	 * Session ascent and descent, fed with (distance, altitude) pairs for each recorded type-2
	 * record.
	 */
	AscentFilter ascentFilter = new AscentFilter();

	/**
	 * Raw extremes start at 0, so the minimum never rises above 0 and the maximum never falls
	 * below it.
	 */
	public double minRawSpeed = 0;
	public double maxRawSpeed = 0;
	/**
	 * Session timer; whether it is running and not paused decides if addEntry treats a record as
	 * recorded.
	 */
	DualChrono timer = new DualChrono();
	/**
	 * Duration and distance as of the last saveXml or file load; saveXml adds only the growth
	 * since then to the user's per-sport totals.
	 */
	public long storedDurationMillis;
	public double storedDistance;

	public double minRawAltitude = 0;
	public double maxRawAltitude = 0;
	/**
	 * Calories as of the last saveXml or as loaded; saveXml adds only computeCalories() minus this
	 * value to the profile total.
	 */
	public double calories = 0;

	CalorieCalculator calorieCalculator = new CalorieCalculator();

	public double ascent = 0;
	/**
	 * Session singleton, read for tracker options, position cache, scheduler and sensor hub.
	 */
	SessionController settings = SessionController.getInstance();
	String trainingDir;

	/**
	 * Starts as a type-1 placeholder, a type addEntry never stores; afterwards it is the most
	 * recent record passed to addEntry, whether or not it was kept.
	 */
	Record lastEntry = new Record(1);
	/**
	 * Last stored type-2 record, the baseline for the next distance step; null again after each
	 * stop record.
	 */
	Record lastRecordedEntry = null;
	/**
	 * First type-2 record accepted while recording within the DOP limit; anchors the route and
	 * supplies the XML latitude and longitude.
	 */
	Record startEntry = null;
	/**
	 * Protocol file streams; null whenever closed, so writeEntry knows to reopen in append mode.
	 */
	FileOutputStream fileOutputStream;
	DataOutputStream os;
	/**
	 * Set when a recorded record other than type 3 is stored; finish writes the XML only if it is
	 * set.
	 */
	boolean dirty = false;
	/**
	 * Per-service upload and sync flags; true for a new training, persisted in training.xml and
	 * restored by loadXml.
	 */
	public boolean notUploadedYet = true;
	public boolean notUploadedGpsIes = true;
	public boolean notSyncedToWear = true;

	public boolean notUploadedOsm = true;
	public boolean notUploadedFensanex = true;
	public boolean notUploadedGoogleFit = true;
	public boolean notUploadedDropbox = true;

	/**
	 * Static, so shared by all instances: a closed pause interval is kept in laps only if it
	 * lasted longer than this.
	 */
	static long lapTimeoutMillis = 5000L;

	public double userWeight;

	/**
	 * Per-lap maxima, minima, time and elevation; startNewLap resets them when a type-4 record
	 * arrives.
	 */
	public double lapMaxSpeed = 0;
	public long lapTime = 0;
	public double lapMaxAltitude = Double.NEGATIVE_INFINITY;
	public double lapMinAltitude = Double.POSITIVE_INFINITY;

	AscentFilter lapElevation = new AscentFilter();

	/**
	 * Heart-rate aggregates taken from the calories field of type-2 and type-12 records while
	 * recording; averages are running means over the count fields.
	 */
	public double avgHeartRate = 0;
	int heartRateCount = 0;
	public int maxHeartRate = Integer.MIN_VALUE;
	public int minHeartRate = Integer.MAX_VALUE;
	public double avgCadence = 0;
	int cadenceCount = 0;
	public int maxCadence = Integer.MIN_VALUE;
	public int minCadence = Integer.MAX_VALUE;

	/**
	 * Time of the previous beat sample, 0 before the first; RR intervals are measured from it.
	 */
	long lastBeatTime = 0;
	protected HeartRateZones heartRateZones = new HeartRateZones();

	/**
	 * Beat timestamps in milliseconds, every sample appended whether or not its interval was
	 * accepted; saved as offsets to hr-data.dat.
	 */
	public Vector heartRateSamples = new Vector();

	/**
	 * Running sums for the RR-interval standard deviation computed in addHeartRateSample.
	 */
	int rrCount = 0;
	double rrSum = 0;
	int lastRr = 0;
	double rrSumSquares = 0;
	public double rrDeviation = 0;

	/**
	 * Aggregates fed from powerTenths / 10 while recording; only positive values count.
	 */
	public double avgTemperature = 0;
	int temperatureCount = 0;
	public int maxTemperature = Integer.MIN_VALUE;
	public int minTemperature = Integer.MAX_VALUE;

	public double avgPower = 0;
	int powerCount = 0;
	public int maxPower = Integer.MIN_VALUE;
	public int minPower = Integer.MAX_VALUE;
	/**
	 * Aggregates fed from cadenceTenths / 10 while recording; zero values are skipped.
	 */
	public double avgAltitudeSample = 0;
	int altitudeCount = 0;
	public double maxAltitudeSample = Integer.MIN_VALUE;
	public double minAltitudeSample = Integer.MAX_VALUE;

	/**
	 * Record count read from a qi-1.1 summary; hasData treats more than 30 as having data.
	 */
	public int storedCount;

	/**
	 * Fixed bounds for record timestamps; loadEntries stops reading at the first record outside
	 * them.
	 */
	public static long maxValidTime = new GregorianCalendar(2030, Calendar.FEBRUARY, 1).getTime().getTime();
	public static long minValidTime = new GregorianCalendar(2007, Calendar.AUGUST, 1).getTime().getTime();

	/**
	 * Last sensor distance reading and when it was taken; a new reading adds distance only if it
	 * came less than 5 s later.
	 */
	double lastEnergy = 0;
	/**
	 * Sensor source for beat samples, connection state, speed and distance.
	 */
	HeartRateProvider device = SessionController.getInstance().getSettings();
	long lastEnergyTime = 0;
	/**
	 * Cached projection of the last record and the reference position it was computed for.
	 */
	GeoPoint currentPoint = null;
	GeoPoint2 currentPosition = new GeoPoint2();
	/**
	 * Parallel lists: routePoints holds projected points and routeEntries the records they came
	 * from.
	 */
	Vector routePoints = new Vector();
	Vector routeEntries = new Vector();
	/**
	 * Pause intervals longer than lapTimeoutMillis, returned by getPauses.
	 */
	Vector laps = new Vector();
	/**
	 * Pause interval in progress; endTime stays 0 while it is open.
	 */
	Interval currentLap;

	/**
	 * Route bounding box; these defaults hold until the first route point resets it.
	 */
	public double routeMinX = -100;
	public double routeMinY = -100;
	public double routeMaxX = 100;
	public double routeMaxY = 100;

	/**
	 * Interval index seen last by onSensorUpdate; -1 means none yet, so the first index never
	 * causes a split.
	 */
	private int lastZoneIndex = -1;

	/**
	 * Version written in a new protocol header and passed to each Record.write; loadEntries
	 * replaces it with the version read from the file.
	 */
	int formatVersion = 230;
	/**
	 * Records written since the last flush; writeEntry flushes at 32.
	 */
	int unflushedWrites = 0;

	/**
	 * Takes the sport last used from the recorder profile, falling back to the first element of
	 * the sensor hub list, and copies the profile weight into userWeight.
	 */
	public TrainingProfile() {
		UserProfile profile = SessionController.getInstance().getRecorder();
		sport = profile.getString("lastSport", (String) SessionController.getInstance().getSensorHub().elementAt(0));
		name = "";
		userWeight = profile.weight;
		saveXml(null);
	}

	/**
	 * Rebuilds every route point as the GeoPoint that computeDistance gives for each stored route
	 * entry relative to a new reference position, and recomputes the bounding box. Nothing happens
	 * if the position is unchanged.
	 */
	public final void reprojectRoute(GeoPoint2 position) {
		if (position.latitude != currentPosition.latitude ||
				position.longitude != currentPosition.longitude) {
			// Same lock order as addEntry, routePoints then routeEntries, so the two cannot block
			// each other.
			synchronized (routePoints) {
				synchronized (routeEntries) {
					// Bounds start at the opposite extremes so the first projected point sets all
					// four.
					routeMinX = Double.MAX_VALUE;
					routeMaxX = -Double.MAX_VALUE;
					routeMinY = Double.MAX_VALUE;
					routeMaxY = -Double.MAX_VALUE;
					routePoints.clear();
					GeoPoint next = new GeoPoint();
					for (Iterator it = routeEntries.iterator(); it.hasNext();) {
						Record r = (Record) it.next();
						next = r.computeDistance(position);
						routePoints.add(next);
						double x = next.x;
						if (x < routeMinX) {
							routeMinX = x;
						}
						double y = next.y;
						if (y < routeMinY) {
							routeMinY = y;
						}
						if (x > routeMaxX) {
							routeMaxX = x;
						}
						if (y > routeMaxY) {
							routeMaxY = y;
						}
					}
					// Leaves currentPoint at the last entry's projection, or at a new empty
					// GeoPoint when there are no route entries.
					currentPoint = next;
				}
				currentPosition = position;
			}
		}
	}

	/**
	 * Writes the compact summary that loadFromDir reads back, in this order: tag, name, sport,
	 * total distance with manual distance, duration in seconds with manual seconds, start time,
	 * calories and record count. Errors are shown to the user, not thrown.
	 */
	public final void saveSummary() {
		String path = getTrainingDir() + File.separatorChar + "training.quk";
		try {
			FileOutputStream fos = new FileOutputStream(path, false);
			DataOutputStream os = new DataOutputStream(fos);
			os.writeUTF("qi-1.1");
			os.writeUTF(name == null ? "" : name);
			os.writeUTF(sport != null ? sport : "");
			// Manual values are folded in here, so a reader gets one total distance and duration.
			os.writeDouble(distance + manualDistance);
			os.writeInt(((int) (timer.getElapsedMillis() / 1000)) + manualDurationSec);
			os.writeLong(startTime);
			os.writeDouble(this.computeCalories());
			os.writeInt(entries.size());
			os.close();
			fos.close();
		} catch (Exception x) {
			ActionDispatcher.getInstance().showMessage("Exception",
					"Error writing '" + path + "', message: " + x.getMessage());
		}
	}

	/**
	 * Builds the directory once and caches it: <profile
	 * dir>/trainings<year><month>/<yymmdd_HHMMSS>_<suffix>, where the date parts come from
	 * startTime. Returns null while startTime is 0.
	 */
	public final String getTrainingDir() {
		if (trainingDir != null) {
			return trainingDir;
		}
		if (startTime == 0) {
			return null;
		}

		String userDir = UserProfile.getProfileDirectory();

		Date d = new Date(startTime);

		String yyyymm = "trainings" + String.format("%tY%tm", d, d);
		new File(AltitudeUnit.appendCharAndString(new StringBuilder().append(userDir), File.separatorChar, yyyymm)).mkdirs();
		// Suffix from the current time, not the start time: the last six digits of the epoch
		// seconds, so a 10-digit value keeps only its final six digits.
		String tstamp = "" + new Date().getTime() / 1000;
		if (tstamp.length() > 6) {
			tstamp = tstamp.substring(tstamp.length() - 6);
		}

		String title = new StringBuilder("").append(String.format("%ty%tm%td_%tH%tM%tS", d, d, d, d, d, d)).append("_").append(tstamp).toString();

		trainingDir = AltitudeUnit.appendCharAndString(new StringBuilder().append(userDir).append(File.separatorChar).append(yyyymm), File.separatorChar, title);

		try {
			new File(trainingDir).mkdirs();
		} catch (Exception e) {
		}

		return trainingDir;
	}

	/**
	 * Does nothing before the training has started. Otherwise it first adds this save's growth in
	 * distance, time and calories to the user's per-sport totals, then writes training.xml and, if
	 * that succeeds, training.quk.
	 */
	public final void saveXml(String updateUserName) {
		if (startTime == 0) {
			return;
		}
		UserProfile profile = SessionController.getInstance().getRecorder();

		double odo = profile.getDouble("odo_km_" + UnitFormat.toSafeName(sport));
		int timeProfile = profile.getInt("time_s_" + UnitFormat.toSafeName(sport), 0);
		double caloriesProfile = profile.getDouble("total_calories");

		// Growth since the last save; for example distance 5000 with storedDistance 3000 adds 2.0
		// to the odometer key. The stored values are overwritten further down, so these
		// differences must be taken first.
		double distanceDelta = (this.distance - storedDistance) / 1000;
		int timeDelta = (int) ((this.timer.getElapsedMillis() - storedDurationMillis) / 1000);
		// Uses this.calories before it is updated below, so repeated saves add each calorie only
		// once.
		double calorieDiff = this.computeCalories() - this.calories;

		double updatedOdo = odo + distanceDelta;
		int updatedTime = timeProfile + timeDelta;
		double updatedCalories = caloriesProfile + calorieDiff;

		profile.setParameter("odo_km_" + UnitFormat.toSafeName(sport),
				UnitFormat.formatPrecise(updatedOdo));
		profile.setParameter("time_s_" + UnitFormat.toSafeName(sport),
				"" + updatedTime);
		profile.setParameter("total_calories",
				UnitFormat.formatPrecise(updatedCalories));

		XmlElement x;
		try {
			x = new XmlElement();
			x.setTagName("training");
			SettingsXml.addSetting(x, "name", "" + this.name);
			SettingsXml.addSetting(x, "sport", "" + this.sport);
			SettingsXml.addSetting(x, "distance", UnitFormat.formatPrecise(this.distance));
			this.storedDistance = this.distance;
			long delta = timer.getElapsedMillis();
			// Milliseconds times 10000 gives 100-ns ticks; loadXml divides by 10000 to get
			// milliseconds back.
			SettingsXml.addSetting(x, "time", "" + (delta * 10000));
			this.storedDurationMillis = delta;
			SettingsXml.addSetting(x, "description", "" + description);
			SettingsXml.addSetting(x, "startDateTicks", "" + UnitFormat.toDotNetTicks(startTime));
			SettingsXml.addSetting(x, "timezoneOffsetMS", String.valueOf(timezoneOffset));
			SettingsXml.addSetting(x, "manualDistance", UnitFormat.formatPrecise(manualDistance));
			SettingsXml.addSetting(x, "manualDurationSec", "" + manualDurationSec);
			SettingsXml.addSetting(x, "hasNotBeenUploadedYet", "" + notUploadedYet);
			SettingsXml.addSetting(x, "hasNotBeenUploadedYetGPSIES", "" + notUploadedGpsIes);
			SettingsXml.addSetting(x, "hasNotBeenSyncedToWearHost", "" + notSyncedToWear);

			SettingsXml.addSetting(x, "hasNotBeenUploadedYetOSM", "" + notUploadedOsm);
			SettingsXml.addSetting(x, "hasNotBeenUploadedYetFENSANEX", "" + notUploadedFensanex);
			SettingsXml.addSetting(x, "hasNotBeenUploadedYetGOOGLEFIT", "" + notUploadedGoogleFit);
			SettingsXml.addSetting(x, "hasNotBeenUploadedYetDROPBOX", "" + notUploadedDropbox);

			SettingsXml.addSetting(x, "calories", UnitFormat.formatPrecise(this.computeCalories()));
			// Becomes the baseline for the next save's calorie difference.
			this.calories = this.computeCalories();
			SettingsXml.addSetting(x, "avgSpeedActive", UnitFormat.formatPrecise(avgSpeedActive));
			SettingsXml.addSetting(x, "avgSpeedTotal", UnitFormat.formatPrecise(avgSpeedTotal));
			SettingsXml.addSetting(x, "numberOfLaps", "" + snapshots.size());

			SettingsXml.addSetting(x, "maxAltitude", UnitFormat.formatPrecise(maxAltitude));
			SettingsXml.addSetting(x, "minAltitude", UnitFormat.formatPrecise(minAltitude));
			SettingsXml.addSetting(x, "elevationUp", UnitFormat.formatPrecise(ascentFilter.ascent));
			SettingsXml.addSetting(x, "elevationDown", UnitFormat.formatPrecise(ascentFilter.descent));

			SettingsXml.addSetting(x, "activeTime", "" + (activeTimeTicks * 10000));
			SettingsXml.addSetting(x, "heartRateZones", heartRateZones.getZoneHeartRatesString());
			SettingsXml.addSetting(x, "heartRateZoneStats", heartRateZones.getZoneCountsString());
			String minRelevant = String.valueOf(SessionController.getInstance().getTracker().getMinRelevantPauseDurationSec());
			SettingsXml.addSetting(x, "minRelevantPauseDurationSec", minRelevant);

			if (updateUserName != null) {
				SettingsXml.addSetting(x, "userName", updateUserName);
			} else {
				SettingsXml.addSetting(x, "userName", profile.userName);
			}
			SettingsXml.addSetting(x, "userWeight", "" + UnitFormat.formatPrecise(this.userWeight));
			SettingsXml.addSetting(x, "userSize", "" + profile.size);
			SettingsXml.addSetting(x, "userSex", "" + (profile.isFemale ? "female" : "male"));
			SettingsXml.addSetting(x, "userAge", "" + profile.age);
			SettingsXml.addSetting(x, "userOdoDistance", UnitFormat.formatPrecise(profile.odoDistance));

			SettingsXml.addSetting(x, "deviceID", "unknown");
			SettingsXml.addSetting(x, "build", "" + SessionController.count);
			int count = SessionController.count;
			// license level: 4 light, 5 full, 6 full pro
			String version;
			// Falls back to retryCount only when lastErrorCode is none of 4, 5 or 6, and stays
			// Trial when retryCount is neither 5 nor 6.
			if (AppConfig.lastErrorCode == 4) {
				version = "Light";
			} else if (AppConfig.lastErrorCode == 5) {
				version = "Full";
			} else if (AppConfig.lastErrorCode == 6) {
				version = "Full Pro";
			} else {
				version = "Trial";
				if (AppConfig.retryCount == 5) {
					version = "Full";
				} else if (AppConfig.retryCount == 6) {
					version = "Full Pro";
				}
			}
			String deviceInformation;
			String[] names = device.getConnectedSensorNames();
			// An empty or missing sensor list is written as "[]".
			if (names == null || names.length <= 0) {
				deviceInformation = "[]";
			} else {
				deviceInformation = Arrays.toString(names);
			}
			// Fields are joined with '|': platform, model, device, version prefix with level,
			// build count and connected sensors.
			SettingsXml.addSetting(x, "deviceType", (AppConfig.isBlackBerry ?
					"blackberry" : "android") +
					"|" + Build.MODEL +
					"|" + Build.DEVICE +
					"|" + SessionController.VERSION_PREFIX +
					" " + version + "|" + count + "|" + deviceInformation);

			// Coordinates are written only once a start record has been chosen.
			if (startEntry != null) {
				SettingsXml.addSetting(x, "latitude", UnitFormat.formatPrecise(startEntry.position.latitude));
				SettingsXml.addSetting(x, "longitude", UnitFormat.formatPrecise(startEntry.position.longitude));
			}

			String trainingDir = getTrainingDir();
			SettingsXml.addSetting(x, "trainingPath", "" + trainingDir);
			SettingsXml.addSetting(x, "trainingDir", "" + new File(trainingDir).getName());
			SettingsXml.addSetting(x, "trainingMonthDir", "" + new File(trainingDir).getParentFile().getName());
			SettingsXml.addSetting(x, "complement", "" + SessionController.getInstance().getTracker().getNotes());
			SettingsXml.addSetting(x, "versionInfo", "-9999");
			String path = trainingDir + File.separatorChar + "training.xml";

			String xml = x.toString();
			FileOutputStream fos = new FileOutputStream(path);
			PrintWriter opw = new PrintWriter(fos);
			opw.println(xml);

			// PrintWriter does not throw on write errors, so checkError after close is the only
			// way a failed write is noticed.
			opw.close();
			if (opw.checkError())
				throw new IOException("Failed to write " + path);
			fos.close();
		} catch (Exception e) {
			Log.e(AppConfig.appName, "TrainingProfile.savexml", e);
			MessageDialog.showMessage("Error writing to training profile file");
			return;
		}

		// Reached only if the XML was written; on failure the method returns before updating the
		// summary.
		saveSummary();
	}

	/**
	 * Sets the static pause threshold for all instances; 30 gives 30000 ms.
	 */
	public static void setPauseTimeoutSeconds(int i) {
		lapTimeoutMillis = i * 1000L;
	}

	/**
	 * Appends the beat and updates the RR deviation. Intervals from 250 to 2000 ms exclusive are
	 * accepted, and one enters the statistics only if it differs by less than 300 ms from the
	 * previous accepted one. Example: 800 only sets lastRr; 820 gives count 1, deviation 0; 780
	 * gives mean 800, mean of squares 640400, deviation sqrt(400) = 20.
	 */
	final void addHeartRateSample(long beatTime) {
		if (lastBeatTime != 0) {
			int interval = (int) (beatTime - lastBeatTime);
			if (interval < 2000 && interval > 250) {
				if (lastRr != 0) {
					int delta = Math.abs(lastRr - interval);
					if (delta < 300) {
						rrCount++;
						rrSum += interval;
						double mean = rrSum / rrCount;
						rrSumSquares += (interval * interval);
						double meanSquares = rrSumSquares / rrCount;
						// Deviation as the square root of the mean of squares minus the squared
						// mean, over the accepted intervals.
						rrDeviation = Math.sqrt(meanSquares - (mean * mean));
					}
				}
				lastRr = interval;
			}
		}
		lastBeatTime = beatTime;
		heartRateSamples.add(Long.valueOf(beatTime));
	}

	/**
	 * Adds a type-12 record built from the last stored record, or from lastEntry if none, with its
	 * power advanced by distanceDelta and its weight set to the given speed.
	 */
	public final void addManualEntry(double distanceDelta, double speed) {
		synchronized (entries) {
			Record last;
			if (entries.size() > 0) {
				last = (Record) entries.elementAt(entries.size() - 1);
			} else {
				last = lastEntry;
			}
			Record r = new Record(last, 12, true);
			r.refreshStats();
			// With barometric altitude on and fresh tracking settings, altitude comes from the
			// tracking interval plus the manual correction.
			if (settings.getTracker().getUseBarometricAltitude()) {
				TrackingSettings s = TrackingSettings.getInstance();
				if (s.isDirty()) {
					r.position.altitude =
						s.getInterval() + settings.getTracker().getManualAltitudeCorrection();
				}
			}
			r.speedTenths = (int) (GpsFix.dopPaddedLimit * 10.0);
			// Power is cumulative, so addEntry can add the step distanceDelta to distance when it
			// is positive and below 800.
			r.power = last.power + distanceDelta;
			r.weight = speed;

			// updateStats true allows that distance step while no type-2 record has been stored
			// since the last stop.
			addEntry(r, GeoMath.now(), false, true);
		}
	}

	/**
	 * Closes the protocol stream, removes the lock file and nulls both fields, so the next
	 * writeEntry reopens the file in append mode.
	 */
	final void closeStreams() {
		synchronized (entries) {
			try {
				if (os != null) {
					os.close();
				}
				if (fileOutputStream != null) {
					os.close();
				}
			} catch (IOException x) {
				ActionDispatcher.getInstance().showMessage("Exception",
						"Error closing training protocol, message: " + x.getMessage());
			}
			deleteLockFile();
			os = null;
			fileOutputStream = null;
		}
	}

	/**
	 * Ends the session: if the timer is running, a stop record is appended first so the file ends
	 * with it, then the streams close. The store is saved for the directory, the XML only if
	 * something changed, then the heart-rate file.
	 */
	public final void finish() {
		synchronized (entries) {
			if (timer.isRunning()) {
				addMarkerEntry(11, false);
			}
			closeStreams();

			SessionController.getInstance().getStore().save(3, trainingDir);

			if (this.dirty) {
				saveXml(null);
			}
			saveHeartRates();
		}
	}

	/**
	 * Closes the open pause interval at now; it is kept in laps only if it lasted longer than
	 * lapTimeoutMillis, and a shorter one is dropped. A closed interval has endTime above 0, so
	 * addEntry will open a new one next time.
	 */
	private void closeCurrentLap(long now) {
		if (currentLap != null && currentLap.endTime == 0) {
			currentLap.endTime = now;
			if (currentLap.getDuration() > lapTimeoutMillis) {
				synchronized (laps) {
					laps.add(currentLap);
				}
			}
		}
	}

	/**
	 * Central update for every record: applies start/stop/lap effects, updates statistics and the
	 * route, and stores and writes the records it keeps. finishTraining true means the record
	 * comes from a file replay and is not written again; updateStats lets non-GPS records add
	 * their power step to distance.
	 */
	final void addEntry(Record entry, long now, boolean finishTraining, boolean updateStats) {
		AppConfiguration tracker = settings.getTracker();
		// Sensor distance and speed are used only when enabled and the device reports speed data.
		boolean distanceFromSensor =
			tracker.getUseDistanceFromSensor() &&
			device.hasSpeedData();

		boolean speedFromSensor =
			tracker.getUseSpeedFromSensor() &&
			device.hasSpeedData();

		// Recording means the timer runs and is not paused; types 11 and 10
		// below override this for the current record.
		boolean recording = timer.isRunning() && !timer.isPaused();

		// Before a start record exists, a type-7 record within the DOP limit is turned into type 2
		// so it can become the start point.
		if (startEntry == null) {
			if (entry.speedTenths <= GpsFix.dopLimit * 10.0) {
				if (entry.recordType == 7) {
					entry.recordType = 2;
				}
			}
		}
		// Stop record: clears previousEntry so no active time is counted across the pause, adds a
		// route break point with the previous record, resets the distance baseline and closes any
		// open pause.
		if (entry.recordType == 11) {
			timer.startAll(now);

			this.previousEntry = null;
			synchronized (routePoints) {
				routePoints.add(new GeoPoint(Double.MAX_VALUE, Double.MAX_VALUE));
				synchronized (routeEntries) {
					// lastEntry is still the previous record here; it is replaced by the new one
					// further down.
					routeEntries.add(lastEntry);
				}
			}
			lastRecordedEntry = null;
			closeCurrentLap(now);
			recording = false;
		}

		// Start or resume record: starts the timer, sets startTime only the first time, and counts
		// this record as recorded.
		if (entry.recordType == 10) {
			timer.start(now);
			if (startTime == 0) {
				startTime = now;
			}
			recording = true;
		}

		GeoPoint2 poi = LocationProvider.getPoint(true);

		// A lap record starts a new lap only after the timer has started at least once.
		if (entry.recordType == 4 &&
				timer.getFirstStart() != 0) {
			startNewLap(now, poi);
		}
		// From here on lastEntry and entry are the same object.
		lastEntry = entry;
		entry.lastSaved = timer.getLapDifference(now);
		if (entry.slope < minRawSpeed) {
			minRawSpeed = entry.slope;
		}
		if (entry.slope > maxRawSpeed) {
			maxRawSpeed = entry.slope;
		}

		if (entry.offset < minRawAltitude) {
			minRawAltitude = entry.offset;
		}
		if (entry.offset > maxRawAltitude) {
			maxRawAltitude = entry.offset;
		}

		// Heart rate comes from the calories field. Zones get every positive value, with the
		// recording flag passed through, while averages and extremes change only while recording.
		// Each average is a running mean: average 100 over 3 samples plus 120 gives (300 + 120) /
		// 4 = 105.
		if (lastEntry.recordType == 12 ||
				lastEntry.recordType == 2) {
			if (lastEntry.calories > 0) {
				heartRateZones.recordHeartRate(lastEntry.timestamp, lastEntry.calories, recording);
			}
			if (recording) {
				if (lastEntry.calories > 0) {
					avgHeartRate =
						(avgHeartRate * heartRateCount + lastEntry.calories)
						/ (heartRateCount + 1);
					heartRateCount++;
					if (lastEntry.calories > maxHeartRate) {
						maxHeartRate = lastEntry.calories;
					}
					if (lastEntry.calories < minHeartRate) {
						minHeartRate = lastEntry.calories;
					}
					avgCadence =
						(avgCadence * cadenceCount + lastEntry.calories)
						/ (cadenceCount + 1);
					cadenceCount++;
					if (lastEntry.calories > maxCadence) {
						maxCadence = lastEntry.calories;
					}
					if (lastEntry.calories < minCadence) {
						minCadence = lastEntry.calories;
					}
				}

				// powerTenths / 10 feeds both the temperature and the power aggregates; values of
				// 0 or below are skipped.
				double temperature = lastEntry.powerTenths / 10.0;

				if (temperature > 0) {
					avgTemperature =
						(avgTemperature * temperatureCount + temperature)
						/ (temperatureCount + 1);
					temperatureCount++;
					if (temperature > maxTemperature) {
						maxTemperature = (int) temperature;
					}

					avgPower =
						(avgPower * powerCount + temperature)
						/ (powerCount + 1);
					powerCount++;
					if (temperature > maxPower) {
						maxPower = (int) temperature;
					}
					if (temperature < minPower) {
						minPower = (int) temperature;
					}
				}
				if (temperature > 0 && temperature < minTemperature) {
					minTemperature = (int) temperature;
				}

				// cadenceTenths / 10 feeds the altitude-sample aggregates; a raw 0 is skipped.
				int currentAltitudeSample = lastEntry.cadenceTenths;
				if (currentAltitudeSample != 0) {
					double slope = currentAltitudeSample / 10.0;
					avgAltitudeSample =
						(avgAltitudeSample * altitudeCount + slope)
						/ (altitudeCount + 1);

					altitudeCount++;

					if (slope > maxAltitudeSample) {
						maxAltitudeSample = slope;
					}
					if (slope < minAltitudeSample) {
						minAltitudeSample = slope;
					}
				}
			}
		}

		// Type 7 and type 2 records refresh the cached projection and the position cache, even
		// when not recording.
		if (lastEntry.recordType == 7 ||
				lastEntry.recordType == 2) {
			this.currentPoint = lastEntry.computeDistance(poi);
			this.currentPosition = poi;
			this.settings.getCache().updatePosition(lastEntry.position, poi);

			// Only type-2 records taken while recording and within the DOP limit go into the
			// route, active time and altitude statistics.
			if (lastEntry.recordType == 2 && recording) {
				if (entry.speedTenths <= GpsFix.dopLimit * 10.0) {
					// The first such record becomes the start point, and the projection is
					// recomputed with a fresh reference point.
					if (startEntry == null) {
						startEntry = lastEntry;
						poi = LocationProvider.getPoint(true);
						this.currentPoint = lastEntry.computeDistance(poi);
						this.currentPosition = poi;
					}
					synchronized (routePoints) {
						GeoPoint gp = null;
						if (routePoints.size() > 0) {
							gp = (GeoPoint) routePoints.elementAt(routePoints.size() - 1);
						} else {
							// An empty route resets the bounds to the opposite extremes so the
							// first kept point sets them.
							routeMinX = Double.MAX_VALUE;
							routeMaxX = -Double.MAX_VALUE;
							routeMinY = Double.MAX_VALUE;
							routeMaxY = -Double.MAX_VALUE;
						}
						// only points at least 10 units away from the last one are kept
						if (gp == null ||
							Math.abs(gp.x - currentPoint.x) >= 10.0 ||
							Math.abs(gp.y - currentPoint.y) >= 10.0) {

							routePoints.add(currentPoint);
							synchronized (routeEntries) {
								routeEntries.add(lastEntry);
							}
							if (currentPoint.x < routeMinX) {
								routeMinX = currentPoint.x;
							}
							if (currentPoint.y < routeMinY) {
								routeMinY = currentPoint.y;
							}
							if (currentPoint.x > routeMaxX) {
								routeMaxX = currentPoint.x;
							}
							if (currentPoint.y > routeMaxY) {
								routeMaxY = currentPoint.y;
							}
						}
					}
					// Moving case: when the previous recorded point had weight above 2, the time
					// between the two records is added to active and lap time and any open pause
					// ends.
					if (previousEntry != null && previousEntry.weight > 2) {
						long delta = previousEntry.timeDifference(lastEntry);
						this.activeTimeTicks += delta;
						lapTime += delta;

						closeCurrentLap(now);
					} else {
						// Not-moving case: once more than 20 s have passed on the timer's lap
						// difference, a pause interval opens if none is open, keeping the start
						// time and the current distance.
						if (currentPoint != null) {
							long timeDiff = timer.getLapDifference(now);
							if (timeDiff > 20 * 1000) {
								if (currentLap == null ||
										currentLap.endTime > 0) {
									currentLap = new Interval();
									currentLap.startTime = now;
									currentLap.ratio = distance;
									currentLap.restore(entry.position,
											currentPoint, poi);
								}
							}
						}
					}
					double alt = lastEntry.position.altitude;
					// NaN altitudes are left out of the extremes but are still passed to both
					// filters.
					if (!Double.isNaN(alt)) {
						if (alt > maxAltitude) {
							maxAltitude = alt;
						}
						if (alt < minAltitude) {
							minAltitude = alt;
						}

						if (alt > lapMaxAltitude) {
							lapMaxAltitude = alt;
						}
						if (alt < lapMinAltitude) {
							lapMinAltitude = alt;
						}
					}

					ascentFilter.addSample(this.distance, alt);
					lapElevation.addSample(this.distance, alt);

					if (lastEntry.weight > this.maxSpeed) {
						this.maxSpeed = lastEntry.weight;
					}
					if (lastEntry.weight > lapMaxSpeed) {
						lapMaxSpeed = lastEntry.weight;
					}
					previousEntry = lastEntry;
				}
			}
		}

		// ascent follows the record's gain when either heading option is set or the record's
		// weight exceeds 2.
		if (tracker.getUseHeadingValueFromGPS() ||
				tracker.getUseMagneticCompassHeading() ||
				(lastEntry.weight > 2)) {
			ascent = lastEntry.gain;
		}

		// Type 7 and type 1 records are never stored or written.
		if (lastEntry.recordType != 7 &&
			lastEntry.recordType != 1) {

			// Type-2 records are stored only while recording. Distance grows by the power
			// difference to the last stored type-2 record when it is positive, below 800, and
			// sensor distance is off: powers 1200 then 1235 add 35, while a jump of 900 adds
			// nothing.
			if (lastEntry.recordType == 2) {
				if (recording) {
					synchronized (entries) {
						if (lastRecordedEntry != null) {
							double energyDiff = lastEntry.power - lastRecordedEntry.power;
							if (energyDiff > 0 &&
									!distanceFromSensor &&
									energyDiff < 800) {
								distance += energyDiff;
							}
						}
						// Each stored record carries the cumulative distance in its energy field.
						lastEntry.energy = distance;
						entries.add(lastEntry);
						if (!finishTraining) {
							writeEntry(lastEntry);
						}
					}
					lastRecordedEntry = lastEntry;

					updateSpeeds(now);
				}
			} else {
				// For other types, a power step adds distance only if no type-2 record has been
				// stored since the last stop and entries is not empty, and only with sensor
				// distance or updateStats.
				if (lastRecordedEntry == null && !entries.isEmpty()) {
					Record rr = (Record) entries.elementAt(entries.size() - 1);
					double energyDiff = lastEntry.power - rr.power;
					if (energyDiff > 0 && (distanceFromSensor || updateStats) &&
							energyDiff < 800) {
						distance += energyDiff;
					}
				}

				lastEntry.energy = distance;

				// Markers and other types are always stored; type 12 is stored only while
				// recording.
				if (recording || lastEntry.recordType != 12) {
					synchronized (entries) {
						entries.add(lastEntry);
						if (!finishTraining) {
							writeEntry(lastEntry);
						}
					}
				}
			}
			if (recording && lastEntry.recordType != 3) {
				this.dirty = true;
			}
		}

		// Pending beat samples are taken from the device only while recording.
		if (recording) {
			for (Long beat : (Vector<Long>) device.takeSamples()) {
				addHeartRateSample(beat);
			}
		}

		// For records that are not GPS fixes, sensor readings can replace speed and add distance.
		// Example: a reading of 1500 then 1512 one second later adds 12 to distance, and also 1000
		// ms of active time if the record's weight exceeds 2.
		if (lastEntry.recordType != 2 &&
			device.isConnected() &&
			device.hasSpeedData()) {
			if (speedFromSensor) {
				lastEntry.weight = device.getSpeed();
			}
			if (distanceFromSensor) {
				double energy = device.getDistance();
				if (energy > 0) {
					long delta = now - lastEnergyTime;
					// A reading is compared with the previous one only if that came less than 5 s
					// earlier; otherwise it just becomes the new baseline.
					if (recording && lastEnergy > 0 && delta < 5000) {
						double energyDiff = energy - lastEnergy;
						if (energyDiff > 0) {
							distance += energyDiff;
						}
						if (lastEntry.weight > 2) {
							this.activeTimeTicks += delta;
							lapTime += delta;
							closeCurrentLap(now);
						}
					}

					lastEnergy = energy;
					lastEnergyTime = now;
				}
			}
		}

		if (recording) {
			updateSpeeds(now);
		}
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName2() {
		return name;
	}

	/**
	 * Average speeds from distance and milliseconds, times 3600: 5000 over 1500000 ms of active
	 * time gives 12. The total average includes manual distance and seconds and is 0 while the
	 * timer difference and manual duration are both 0 or less.
	 */
	public final void updateSpeeds(long now) {
		if (activeTimeTicks > 0) {
			avgSpeedActive = distance / activeTimeTicks * 3600;
		} else {
			avgSpeedActive = 0;
		}
		if (timer.getLapDifference(now) <= 0 && manualDurationSec <= 0) {
			avgSpeedTotal = 0;
		} else {
			avgSpeedTotal =
				(distance + manualDistance) /
				(manualDurationSec * 1000L + timer.getLapDifference(now)) * 3600;
		}
	}

	/**
	 * Fixes the calorie result to the given value instead of computing it.
	 */
	public final void addCalorieAdjustment(double totalCalories) {
		this.calorieCalculator.setFixedValue(totalCalories);
	}

	/**
	 * Forces buffered records to disk and resets the write counter; does nothing while the stream
	 * is closed.
	 */
	public final void flushProtocol() {
		synchronized (entries) {
			DataOutputStream stream = os;
			if (stream == null) {
				return;
			}
			try {
				synchronized (stream) {
					os.flush();
					unflushedWrites = 0;
				}
			} catch (Exception x) {
				ActionDispatcher.getInstance().showMessage("Exception",
						"Error writing to training protocol, message: " + x.getMessage()
						+ ", training dir: " + getTrainingDir());
			}
		}
	}

	/**
	 * Appends one record to the protocol file, opening it first if needed. If it still cannot be
	 * opened, for example before startTime is set, the record is not written. Up to 31 records may
	 * wait in the buffer until the next flush.
	 */
	final void writeEntry(Record entry) {
		synchronized (entries) {
			if (os == null) {
				openDataFile();
			}
			DataOutputStream stream = os;
			if (stream == null) {
				return;
			}
			try {
				synchronized (stream) {
					// Locks entries then the stream, the same order as flushProtocol.
					entry.write(this.os, formatVersion);
					unflushedWrites++;
					if (unflushedWrites >= 32) {
						os.flush();
						unflushedWrites = 0;
					}
				}
			} catch (Exception x) {
				ActionDispatcher.getInstance().showMessage("Exception",
						"Error writing to training protocol, message: " + x.getMessage()
						+ ", training dir: " + getTrainingDir());
			}
		}
	}

	/**
	 * Opens data.gpb for appending, writing the header only when the file is new, so reopening
	 * after closeStreams continues the same file. loadEntries reads the header back as a length
	 * byte, the tag bytes, the version and eight ints. A lock file then records the training
	 * directory.
	 */
	final void openDataFile() {
		if (startTime == 0) {
			return;
		}
		synchronized (entries) {
			String path = getTrainingDir() + File.separatorChar + "data.gpb";
			try {
				boolean isNewFile = !new File(path).exists();
				fileOutputStream = new FileOutputStream(path, true);
				os = new DataOutputStream(fileOutputStream);

				if (isNewFile) {
					// header: length-prefixed tag, format version and eight reserved ints
					os.writeByte((byte) 9);
					os.write("rungps_uv".getBytes("iso-8859-1"));
					os.writeInt(formatVersion);
					os.writeInt(0);
					os.writeInt(0);
					os.writeInt(0);
					os.writeInt(0);
					os.writeInt(0);
					os.writeInt(0);
					os.writeInt(0);
					os.writeInt(0);
				}
			} catch (Exception x) {
				ActionDispatcher.getInstance().showMessage("Exception",
						"Error writing '" + path + "', message: " + x.getMessage());
			}
			// Written even if opening failed; closeStreams deletes it again.
			writeLockFile();
		}
	}

	/**
	 * The Split is built from this profile before the lap fields are reset, so it sees the values
	 * of the lap that just ended. Heart-rate, temperature and altitude-sample aggregates are not
	 * reset here.
	 */
	final void startNewLap(long now, GeoPoint2 poi) {
		synchronized (snapshots) {
			snapshots.add(new Split(this, now, poi));
			lapMaxSpeed = 0;
			lapTime = 0;
			lapMaxAltitude = Double.NEGATIVE_INFINITY;
			lapMinAltitude = Double.POSITIVE_INFINITY;
			lapElevation.reset();
			// Restarts the timer's lap measurement at now, which the pause and speed logic read
			// through getLapDifference.
			timer.reset(now);
			avgCadence = 0;
			cadenceCount = 0;
			maxCadence = Integer.MIN_VALUE;
			minCadence = Integer.MAX_VALUE;
			avgPower = 0;
			powerCount = 0;
			maxPower = Integer.MIN_VALUE;
			minPower = Integer.MAX_VALUE;
		}
	}

	public final void clearDirty() {
		dirty = false;
	}

	/**
	 * True for manual-only trainings, after a start point, with more than 30 records in memory or
	 * in the stored count, or with any stored distance or timer time.
	 */
	public final boolean hasData() {
		return isManualOnly() ||
				(startEntry != null) ||
				(entries.size() > 30) ||
				storedDistance > 0 ||
				timer.getElapsedMillis() > 0 ||
				storedCount > 30;
	}

	public final Record getLastEntry() {
		return lastEntry;
	}

	/**
	 * Builds a one-line listing "HH:MM (duration) sport distance unit name" from the stored and
	 * manual values, so it reflects the last save or load rather than live totals.
	 */
	public final String getSummaryLine() {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(startTime);
		String string = String.format("%tR", c) + " (" + UnitFormat.formatDuration(
				manualDurationSec * 1000L + storedDurationMillis)
				+ ") " + settings.getSensorHub().translate(sport) + " "
				+ UnitFormat.formatDistanceTwoDecimals(
				(storedDistance + manualDistance) / 1000d)
				+ UnitFormat.distanceUnitLabel() +
				" " + name;
		return string;
	}

	/**
	 * Replay and sensor path: the same as addEntry with updateStats false.
	 */
	final void recordEntry(Record entry, long lapTime, boolean finishTraining) {
		addEntry(entry, lapTime, finishTraining, false);
	}

	/**
	 * Recomputes the projection of the last record only when the reference position changes;
	 * otherwise returns the cached point.
	 */
	public final GeoPoint projectPoint(GeoPoint2 poi) {
		if (poi.latitude != currentPosition.latitude ||
				poi.longitude != currentPosition.longitude) {

			this.currentPoint = lastEntry.computeDistance(poi);
			this.currentPosition = poi;
		}
		return this.currentPoint;
	}

	/**
	 * Turns a GPS fix into a record, passes it to addEntry, then checks three lap triggers while
	 * recording and adds at most one lap marker. Returns false without recording when debug mode
	 * is on.
	 */
	public final boolean onSensorUpdate(GpsFix fix) {
		if (AppConfig.debugEnabled) {
			return false;
		}
		boolean pausing = false;
		Record entry = new Record(fix);
		long now = GeoMath.now();
		recordEntry(entry, now, false);
		if (timer.isRunning() && !timer.isPaused()) {
			if (settings.getTracker().getAutomaticLapDetection()) {
				double distanceToStart = settings.getCache().getDistanceToStart();

				// A positive delta means the start is getting closer; passed becomes true on the
				// first reading that moves away again after approaching.
				double delta = prevSample - distanceToStart;
				boolean passed = prevDelta > 0 && delta < 0;
				boolean stationary = distanceToStart <= 50;

				// A lap fires only when autoLapArmed is false, the start is within 50 and the
				// closest approach has just passed. Firing sets the flag, and it is cleared again
				// once the distance exceeds 50, so each approach gives at most one lap.
				if (!autoLapArmed && stationary && passed) {
					autoLapArmed = true;
					pausing = true;
				} else {
					pausing = false;
				}

				if (!stationary) {
					autoLapArmed = false;
				}
				// Equal consecutive readings leave the previous trend in place.
				if (delta != 0) {
					prevSample = distanceToStart;
					prevDelta = delta;
				}
			}
			if (settings.getTracker().getDistanceLapDetection()) {
				double d = settings.getTracker().
					getDistanceLapDetectionDistance();
				// The boundary snaps to the nearest multiple of the lap distance d: with d 1000, a
				// distance of 1003 sets it to 1000, and a distance of 2600 after a gap sets it to
				// 3000. At least 10 s must pass between two such laps.
				if (distance > lapDistanceStep + d && now - lastLapTime > 10000) {
					lastLapTime = now;
					int num = (int) Math.round(distance / d);
					lapDistanceStep = d * num;
					pausing = true;
				}
			}

			if (settings.getTracker().getSplitOnIntervalChange() &&
					settings.getTracker().getIntervalTrainingEnabled()) {
				int zoneIndex = settings.getAnalytics().locateInterval(
						(int) (timer.getElapsedMillis() / 1000), distance);

				// A change of interval index splits, except the first assignment from -1.
				if (lastZoneIndex != zoneIndex) {
					if (lastZoneIndex != -1) {
						pausing = true;
					}
					lastZoneIndex = zoneIndex;
				}
			}
		}
		if (pausing) {
			autoLapCount++;
			// The marker reuses the last stored record's timestamp; addEntry then starts a new lap
			// from it.
			addMarkerEntry(4, true);
		}
		return true;
	}

	public final Vector getRoutePoints() {
		return routePoints;
	}

	public final Vector getRouteEntries() {
		return routeEntries;
	}

	/**
	 * A Split for the current state at the current time and position, not stored in snapshots.
	 */
	public final Split newSnapshot() {
		return new Split(this, GeoMath.now(), LocationProvider.getPoint(false));
	}

	public final AscentFilter getAscentDescent() {
		return ascentFilter;
	}

	/**
	 * Falls back to start time plus manual duration when nothing has been recorded.
	 */
	public final long getLastTimestamp() {
		if (!entries.isEmpty()) {
			return ((Record) entries.lastElement()).timestamp;
		}
		return manualDurationSec * 1000L + startTime;
	}

	public final Record getStartEntry() {
		return startEntry;
	}

	public final HeartRateZones getHeartRateZones() {
		return heartRateZones;
	}

	public final DualChrono getTimer() {
		return timer;
	}

	public final Vector getSnapshots() {
		return this.snapshots;
	}

	public final Vector getPauses() {
		return laps;
	}

	/**
	 * Calories from the sport, total distance, total seconds, session ascent, average heart rate
	 * and the recorder profile's weight, sex and age.
	 */
	public final double computeCalories() {
		UserProfile profile = SessionController.getInstance().getRecorder();
		int elapsedSec = (int) (timer.getElapsedMillis() / 1000);
		return this.calorieCalculator.calculateEnergy(sport,
				distance + manualDistance,
				manualDurationSec + elapsedSec,
				ascentFilter.ascent,
				profile.weight,
				avgHeartRate,
				profile.isFemale,
				profile.age);
	}

	/**
	 * Adds a type-12 record with current values, but only when both the location source and the
	 * sensor device are connected; the record's own timestamp is used as the time.
	 */
	public final void recordAutoEntry() {
		SessionController session = SessionController.getInstance();
		if (!session.getLocationSource().isConnected()) {
			return;
		}
		if (!session.getSettings().isConnected()) {
			return;
		}
		Record r = new Record(12);
		r.refreshStats();
		if (session.getTracker().getUseBarometricAltitude()) {
			TrackingSettings s = TrackingSettings.getInstance();

			if (s.isDirty()) {
				r.position.altitude =
					s.getInterval() + session.getTracker().getManualAltitudeCorrection();
			}
		}
		// The same speedTenths value as manual entries, set from the padded DOP limit.
		r.speedTenths = (int) (GpsFix.dopPaddedLimit * 10.0);

		recordEntry(r, r.timestamp, false);
	}

	/**
	 * Passes all entries and the start position to the scheduler when instant trail mapping is on;
	 * any exception is ignored.
	 */
	public final void updateRoute() {
		if (settings.getTracker().getInstantTrailMapping() && startEntry != null) {
			try {
				settings.getScheduler().matchAll(entries, startEntry.position);
			} catch (Exception e) {
			}
		}
	}

	public final Vector getEntries() {
		return this.entries;
	}

	/**
	 * Adds a marker of the given type. With isAutocentPhoto true it copies the last stored record
	 * and reuses its timestamp; otherwise the copy gets the current time. With no stored records,
	 * lastEntry is copied instead.
	 */
	public final void addMarkerEntry(int recordType, boolean isAutocentPhoto) {
		Record r;
		long ts;

		synchronized (entries) {
			if (this.entries.size() > 0) {
				Record last = (Record) entries.elementAt(entries.size() - 1);
				if (isAutocentPhoto) {
					r = new Record(last, recordType, false);
					ts = last.timestamp;
				} else {
					r = new Record(last, recordType, true);
					ts = GeoMath.now();
				}
			} else {
				r = new Record(lastEntry, recordType, true);
				ts = GeoMath.now();
			}
			recordEntry(r, ts, false);
		}
	}

	public final void save() {
		saveXml(null);
	}

	/**
	 * Writes all records as semicolon-separated lines with a header row, loading them from disk
	 * first if none are in memory. Returns the file path, or "<ERROR>" plus the message on
	 * failure.
	 */
	public final String exportCsv() {
		String trainingFileName;
		synchronized (this.entries) {
			try {
				if (entries.size() == 0) {
					this.loadEntries();
				}
				String name = this.name;
				if (name == null || name.length() == 0) {
					name = Translations.getLine(219);
				}
				trainingFileName = SessionController.getInstance().getBaseDir() + File.separatorChar +
						FileUtils.toFileName(name) + ".csv";

				OutputStreamWriter writer = new OutputStreamWriter(
						new FileOutputStream(trainingFileName));

				writer.write("type;latitude;longitude;speed;heading;altitude;slope;ascentRate;distance;timestamp;heartRate;gpsDilution;temperature;cadence;\n");

				// Re-entering the same lock the method already holds.
				synchronized (this.entries) {
					for (Iterator e = entries.iterator(); e.hasNext();) {
						Record r = (Record) e.next();
						writer.write(r.toCsv() + "\n");
					}
				}
				writer.flush();
				writer.close();
			} catch (Exception x) {
				trainingFileName = "<ERROR>" + x.getMessage();
			}
		}
		return trainingFileName;
	}

	/**
	 * Builds a GPX track from type-2 records only, with times, elevations and segment starts at
	 * each resume. Heart rates are included only if the average exceeds 30, and powerTenths values
	 * only if the average temperature is above 0. Returns the file name or an "<ERROR>" string.
	 */
	public final String exportGpx(String fileName) {
		synchronized (this.entries) {
			try {
				if (entries.size() == 0) {
					this.loadEntries();
				}
				Vector points = new Vector();
				Vector times = new Vector();
				Vector elevations = new Vector();
				ArrayList indices = new ArrayList();
				ArrayList heartRates = new ArrayList();
				ArrayList temperatures = new ArrayList();

				for (Iterator e = entries.iterator(); e.hasNext();) {
					Record r = (Record) e.next();
					if (r.recordType == 2) {
						points.add(r.position);
						times.add(Long.valueOf(r.timestamp));
						elevations.add(Double.valueOf(r.position.altitude));
						heartRates.add(Integer.valueOf(r.calories));
						temperatures.add(Integer.valueOf(r.powerTenths));
					} else if (r.recordType == 10 && points.size() > 0) {
						// A resume starts a new track segment at the next track point; one
						// before the first point gives none.
						indices.add(Integer.valueOf(points.size()));
					}
				}

				GpxParser gpx = new GpxParser();
				String name = this.name;
				if (name == null || name.length() == 0) {
					name = Translations.getLine(219) + " - " + sport;
				}

				gpx.setName(name);
				gpx.setTrackPoints(points);
				gpx.setTimes(times);
				gpx.setElevations(elevations);
				gpx.setLapIndices(indices);
				if (this.avgHeartRate > 30) {
					gpx.setHeartRates(heartRates);
				}
				if (this.avgTemperature > 0) {
					gpx.setPowers(temperatures);
				}
				String error = gpx.write(fileName);
				if (error != null) {
					return "<ERROR>" + error;
				}
			} catch (Exception x) {
				return "<ERROR>" + x.getMessage();
			}
		}
		return fileName;
	}

	/**
	 * Exports to the base directory, named after the training or the translated default name.
	 */
	public final String exportGpxDefault() {
		return exportGpx(SessionController.getInstance().getBaseDir() + File.separatorChar +
				(name != null && name.length() != 0 ?
						FileUtils.toFileName(name) : Translations.getLine(219)) + ".gpx");
	}

	/**
	 * Writes the type-2 positions as a KML file named after the training and returns its path, or
	 * "<ERROR>" plus the message.
	 */
	public final String exportKml() {
		String kmlFileName;
		synchronized (this.entries) {
			try {
				if (entries.size() == 0) {
					this.loadEntries();
				}

				Vector points = new Vector();
				for (Iterator e = entries.iterator(); e.hasNext();) {
					Record r = (Record) e.next();
					if (r.recordType == 2) {
						points.add(r.position);
					}
				}

				KmlParser n = new KmlParser();
				String name = this.name;
				if (name == null || name.length() == 0) {
					name = Translations.getLine(219);
				}

				n.setName(name);
				n.setPoints(points);

				XmlElement root = n.build();
				kmlFileName = SessionController.getInstance().getBaseDir() + File.separatorChar +
						FileUtils.toFileName(name) + ".kml";
				SettingsXml.writeXml(root, kmlFileName);
			} catch (Exception x) {
				return "<ERROR>" + x.getMessage();
			}
		}
		return kmlFileName;
	}

	/**
	 * The TCX builder reads this profile directly; errors are printed and returned with an
	 * "<ERROR> " prefix that has a trailing space, unlike the other exports.
	 */
	public final String exportTcx() {
		String fileName =
			SessionController.getInstance().getBaseDir() + File.separatorChar +
				(name != null && name.length() != 0 ?
				FileUtils.toFileName(name) :
				Translations.getLine(219)) + ".tcx";

		if (entries.size() == 0) {
			this.loadEntries();
		}
		TcxBuilder t = new TcxBuilder();
		String error;
		try {
			SettingsXml.writeXml(t.build(this), fileName);
			error = null;
		} catch (Exception e) {
			e.printStackTrace();
			error = e.getMessage();
		}
		return error != null ? "<ERROR> " + error : fileName;
	}

	/**
	 * Manual-only means no stored duration but a positive manual duration.
	 */
	public final boolean isManualOnly() {
		return storedDurationMillis == 0 && manualDurationSec > 0;
	}

	/**
	 * Replays data.gpb through addEntry with finishTraining true, so nothing is written again,
	 * then restores heart rates, the store and the XML summary. Returns null on a clean read or a
	 * message describing where reading stopped.
	 */
	public final String loadEntries() {
		String trainingFileName = AltitudeUnit.appendCharAndString(
				new StringBuilder().append(trainingDir), File.separatorChar, "data.gpb");
		String message;
		if (!DistanceFormat.fileExists(trainingFileName)) {
			message = null;
		} else {
			synchronized (entries) {
				this.entries.clear();
				FileInputStream fos = null;
				DataInputStream is = null;
				try {
					fos = new FileInputStream(trainingFileName);
					is = new DataInputStream(fos);
					// Header: the length byte gives how many tag bytes to skip, followed by the
					// version and eight unused ints.
					byte len = is.readByte();
					for (int i = 0; i < len; i++) {
						is.readByte();
					}
					formatVersion = is.readInt();
					for (int i = 0; i < 8; i++) {
						is.readInt();
					}
					long lastTimestamp = 0;
					boolean writeStartEntry = true;
					while (true) {
						Record entry = new Record(is, formatVersion);
						// A type-1 record with timestamp -1 ends the file normally; any other
						// type-1 record, or a timestamp outside the valid bounds, stops with a
						// corruption message.
						if (entry.recordType == 1 && entry.timestamp == -1) {
							message = null;
							break;
						}
						if (entry.recordType == 1) {
							message = "Cannot read training fully. Corrupt data in file " + trainingFileName;
							break;
						}
						long nextTimestamp = entry.timestamp;
						if (nextTimestamp < minValidTime ||
								nextTimestamp > maxValidTime) {
							message = "Cannot read training fully. Corrupt data in file " + trainingFileName;
							break;
						}
						// A timestamp earlier than the previous one is raised to it, so replayed
						// time never runs backwards.
						if (nextTimestamp < lastTimestamp) {
							entry.timestamp = lastTimestamp;
						}

						// a training always begins with a start point
						if (writeStartEntry && entry.recordType != 10) {
							recordEntry(new Record(10), entry.timestamp, true);
						}
						recordEntry(entry, entry.timestamp, true);
						lastTimestamp = entry.timestamp;
						writeStartEntry = false;
					}
				} catch (Exception x) {
					message = "Cannot read trainingException: " + x.toString() + " "
						+ x.getStackTrace().toString()
						+ " in file " + trainingFileName;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// A file without a final stop record gets one here, and finish closes and saves
				// the session.
				if (timer.isRunning()) {
					addMarkerEntry(11, true);
					finish();
				}

				// Replaying sets dirty, but the data came from disk, so it is cleared.
				this.dirty = false;
				loadHeartRates();
			}
		}
		// The store is loaded for the parent directory of the training, or the whole path if it
		// has no separator.
		int separatorIndex = trainingDir.lastIndexOf(File.separatorChar);
		SessionController.getInstance().getStore().load(3,
				separatorIndex > 0 ? trainingDir.substring(0, separatorIndex) : trainingDir);

		loadXml(null);
		return message;
	}

	/**
	 * Reads "offset interval" lines from hr-data.dat and feeds offset plus startTime back through
	 * addHeartRateSample, rebuilding the samples and RR statistics. startTime must already be set,
	 * as the replay in loadEntries does; lines with fewer than two fields are skipped.
	 */
	public final void loadHeartRates() {
		synchronized (heartRateSamples) {
			String trainingFileName =
				getTrainingDir() + File.separatorChar +
				"hr-data.dat";

			if (!new File(trainingFileName).exists()) {
				return;
			}
			heartRateSamples.clear();
			try {
				FileReader fileReader = new FileReader(trainingFileName);
				LineNumberReader reader = new LineNumberReader(fileReader);

				try {
					while (true) {
						String line = reader.readLine();
						if (line == null) {
							break;
						}
						String[] parts = line.split(" ");
						if (parts.length >= 2) {
							addHeartRateSample(Long.parseLong(parts[0]) + startTime);
						}
					}
				} finally {
					reader.close();
					fileReader.close();
				}
			} catch (Exception e) {
				ActionDispatcher.getInstance().showMessage("Exception",
						"Error reading '" + trainingFileName + "', message: " + e.getMessage());
			}
		}
	}

	/**
	 * Writes one "offset interval" line per beat, with the offset relative to startTime. The
	 * interval is 0 for the first beat and for gaps outside 250 to 2000 ms. Example: start 1000000
	 * and beats at 1000800 and 1001600 give "800 0" and "1600 800". Beats at or before startTime
	 * are not written.
	 */
	public final void saveHeartRates() {
		synchronized (heartRateSamples) {
			if (heartRateSamples == null || heartRateSamples.size() == 0) {
				return;
			}

			String trainingFileName =
				getTrainingDir() + File.separatorChar +
				"hr-data.dat";

			try {
				FileWriter fileWriter = new FileWriter(trainingFileName, false);
				PrintWriter writer = new PrintWriter(fileWriter);
				long lastBeatTime = 0;
				for (Iterator i = heartRateSamples.iterator(); i.hasNext();) {
					long currentBeatTime = ((Long) i.next()).longValue();
					long interval = (lastBeatTime != 0 ? currentBeatTime - lastBeatTime : 0);
					if (interval < 250 || interval > 2000) {
						interval = 0;
					}
					int timestamp = (int) (currentBeatTime - startTime);
					if (timestamp > 0) {
						writer.println(String.valueOf(timestamp) + " " + String.valueOf(interval));
					}
					lastBeatTime = currentBeatTime;
				}
				writer.close();
				fileWriter.close();
			} catch (Exception e) {
				ActionDispatcher.getInstance().showMessage("Exception",
						"Error writing '" + trainingFileName + "', message: " + e.getMessage());
			}
		}
	}

	/**
	 * Sets the directory and reads training.quk. If only training.xml exists, the summary is first
	 * rebuilt by loading all records and calling saveSummary. A read exception returns the success
	 * flag as it stood.
	 */
	public final boolean loadFromDir(String dir) {
		this.trainingDir = dir;
		boolean success = false;

		String trainingFileName = AltitudeUnit.appendCharAndString(new StringBuilder().append(dir),
				File.separatorChar, "training.quk");
		boolean fileExists = DistanceFormat.fileExists(trainingFileName);
		if (!fileExists) {
			String trainingXmlFileName = AltitudeUnit.appendCharAndString(new StringBuilder().append(dir),
					File.separatorChar, "training.xml");
			if (!DistanceFormat.fileExists(trainingXmlFileName)) {
				return false;
			}
			try {
				loadEntries();
				saveSummary();
			} catch (Exception e) {
				return false;
			}
		}

		int duration;

		try {
			FileInputStream fos = new FileInputStream(trainingFileName);
			DataInputStream is = new DataInputStream(fos);
			try {
				String idFlag = is.readUTF();
				// Both summary versions are read; only qi-1.1 carries the record count.
				if (idFlag.equals("qi-1.0") || idFlag.equals("qi-1.1")) {
					name = is.readUTF();
					sport = is.readUTF();
					storedDistance = is.readDouble();
					duration = is.readInt();
					this.storedDurationMillis = duration * 1000L;
					startTime = is.readLong();
					calories = is.readDouble();
					if (idFlag.equals("qi-1.1")) {
						storedCount = is.readInt();
					}
					success = true;
				} else {
					success = false;
					duration = 0;
				}
			} finally {
				is.close();
				fos.close();
			}
		} catch (Exception x) {
			return success;
		}

		if (duration > 0) {
			// Distance times 3.6 over seconds: 10000 over 3000 s gives 12.
			avgSpeedTotal = storedDistance * 3.6 / ((double) duration);
		}
		return true;
	}

	/**
	 * Parses training.xml, from trainingDir when no path is given, into a map keyed by child name,
	 * where the last child with a name wins, and restores the summary fields. Returns false if the
	 * file cannot be parsed, has no children or a value fails to convert.
	 */
	public final boolean loadXml(String trainingXmlFileName) {
		XmlElement x = new XmlElement();

		if (trainingXmlFileName == null) {
			trainingXmlFileName = AltitudeUnit.appendCharAndString(
				new StringBuilder().append(trainingDir), File.separatorChar,
				"training.xml");
		}
		try {
			Reader reader = new LineNumberReader(new InputStreamReader(
					new FileInputStream(trainingXmlFileName)));
			try {
				x.parse(reader);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e(AppConfig.appName, "save XML", e);
			return false;
		}
		Vector children = x.getChildren();

		if (children == null || children.size() == 0) {
			return false;
		}
		HashMap settings = new HashMap();

		for (Iterator i = children.iterator(); i.hasNext();) {
			XmlElement child = (XmlElement) i.next();
			settings.put(child.getName(), child);
		}
		try {
			name = SettingsXml.getString(settings, "name");
			if (name == null) {
				name = "";
			}
			sport = SettingsXml.getString(settings, "sport");
			storedDistance = SettingsXml.getDouble(settings, "distance");
			storedDurationMillis = SettingsXml.getLong(settings, "time") / 10000;

			this.description = SettingsXml.getString(settings, "description");
			if (this.description == null) {
				this.description = "";
			}

			long startDateTicks = SettingsXml.getLong(settings, "startDateTicks");
			// .NET ticks (100 ns since 0001-01-01) to local milliseconds since 1970
			long localTime = (startDateTicks - 621355968000000000L) / 10000;
			// Subtracts the default zone's offset at that instant to turn the local wall-clock
			// time back into epoch milliseconds.
			startTime = localTime - TimeZone.getDefault().getOffset(localTime);

			this.timezoneOffset = SettingsXml.getInt(settings, "timezoneOffsetMS");
			this.manualDistance = SettingsXml.getDouble(settings, "manualDistance");

			manualDurationSec = SettingsXml.getInt(settings, "manualDurationSec");
			// A stored 0 falls back to the manualDuration value in minutes, times 60.
			if (manualDurationSec == 0) {
				manualDurationSec = SettingsXml.getInt(settings, "manualDuration") * 60;
			}

			calories = SettingsXml.getDouble(settings, "calories");
			// A manual-only training keeps its stored calories by fixing the calculator to them.
			if (isManualOnly() && calories != 0) {
				calorieCalculator.setFixedValue(calories);
			}
			notUploadedYet = SettingsXml.getBoolean(settings, "hasNotBeenUploadedYet");
			notUploadedGpsIes = SettingsXml.getBoolean(settings, "hasNotBeenUploadedYetGPSIES");
			notSyncedToWear = SettingsXml.getBoolean(settings, "hasNotBeenSyncedToWearHost");
			notUploadedOsm = SettingsXml.getBoolean(settings, "hasNotBeenUploadedYetOSM");
			notUploadedFensanex = SettingsXml.getBoolean(settings, "hasNotBeenUploadedYetFENSANEX");
			notUploadedGoogleFit = SettingsXml.getBoolean(settings, "hasNotBeenUploadedYetGOOGLEFIT");
			notUploadedDropbox = SettingsXml.getBoolean(settings, "hasNotBeenUploadedYetDROPBOX");

			SettingsXml.getString(settings, "deviceType");

			userWeight = SettingsXml.getDouble(settings, "userWeight");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.showMessage(
					"Error reading training profile file '"
					+ trainingXmlFileName + "', message: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Removes trailing records whose timestamp is within lastSeconds of the last one, while
	 * keeping the first record. Example: last at 10000000 with 60 gives cutoff 9940000. It then
	 * rewrites data.gpb after backing up the old file and returns a freshly loaded profile. If
	 * nothing was removed, it returns this profile unchanged.
	 */
	public final TrainingProfile stripLastSeconds(int lastSeconds) {
		if (entries.isEmpty()) {
			loadEntries();
		}
		if (entries.isEmpty()) {
			return this;
		}
		boolean removed = false;
		int i = entries.size() - 1;
		long cutoff = ((Record) entries.get(i)).timestamp - lastSeconds * 1000L;
		while (!entries.isEmpty() && i > 0 && ((Record) entries.get(i)).timestamp >= cutoff) {
			entries.remove(i--);
			removed = true;
		}

		if (removed) {
			Log.d(AppConfig.appName, "firstStripTimestamp: " + new Date(cutoff));

			Record last = (Record) entries.elementAt(entries.size() - 1);
			Log.d(AppConfig.appName, "lastTrainingEntryTimestamp: " + new Date(last.timestamp));
			Log.d(AppConfig.appName, "lastTrainingEntry: " + last.toCsv());

			// The stop marker is stamped with the new last record's time, so the rewritten file
			// ends with a stop.
			this.addMarkerEntry(11, true);
			this.closeStreams();

			String data = AltitudeUnit.appendCharAndString(new StringBuilder().append(this.trainingDir),
					File.separatorChar, "data.gpb");

			if (startTime != 0) {
				int n = 1;
				try {
					// The backup takes the first unused number: data.gpb.1.bak, then .2.bak, and
					// so on.
					while (new File(data + "." + n + ".bak").exists()) {
						n++;
					}
					FileUtils.copyFile(data, data + "." + n + ".bak");
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (entries) {
					FileOutputStream rfos = null;
					DataOutputStream rhos = null;
					String message = null;
					try {
						// Overwrites the file with the same header layout openDataFile writes,
						// followed by every remaining record.
						rfos = new FileOutputStream(data, false);
						rhos =
							new DataOutputStream(rfos);

						rhos.writeByte((byte) 9);

						rhos.write("rungps_uv".getBytes("iso-8859-1"));

						// The header carries the same format version the records below are written with.
						rhos.writeInt(formatVersion);
						rhos.writeInt(0);
						rhos.writeInt(0);
						rhos.writeInt(0);
						rhos.writeInt(0);
						rhos.writeInt(0);
						rhos.writeInt(0);
						rhos.writeInt(0);
						rhos.writeInt(0);
						for (Iterator e = entries.iterator(); e.hasNext();) {
							Record record = (Record) e.next();
							record.write(rhos, formatVersion);
						}
					} catch (Exception x) {
						x.printStackTrace();
						message = "Error occurred while writing to training file '" + data + "', message: " + x.getMessage();
						MessageDialog.showMessage(message);
					} finally {
						try {
							if (rhos != null) {
								rhos.close();
							}
							if (rfos != null) {
								rfos.close();
							}
						} catch (IOException e) {
							Log.e(AppConfig.appName, "TrainingProfile.save", e);
						}
					}
				}
			}
			// The returned profile has its statistics rebuilt from the rewritten file instead of
			// this instance's accumulated ones.
			TrainingProfile newProfile = new TrainingProfile();
			newProfile.trainingDir = this.trainingDir;
			newProfile.loadEntries();
			newProfile.saveXml(null);
			return newProfile;
		} else {
			return this;
		}
	}

	/**
	 * Writes the current training directory into the lock file in the base directory; I/O errors
	 * are ignored.
	 */
	final void writeLockFile() {
		String lockFileName = SessionController.getInstance().getBaseDir() + File.separatorChar + "lock";
		try {
			FileOutputStream lockFos = new FileOutputStream(lockFileName, false);
			PrintWriter pWriter = new PrintWriter(lockFos);
			pWriter.print(getTrainingDir());
			pWriter.close();
			lockFos.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Removes the lock file if present; errors are ignored.
	 */
	final void deleteLockFile() {
		String lockFileName = SessionController.getInstance().getBaseDir() + File.separatorChar + "lock";
		try {
			if (new File(lockFileName).exists()) {
				new File(lockFileName).delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the stored lap snapshot at the index, or a fresh snapshot of the current state when
	 * the index is out of range.
	 */
	public final Split getSnapshot(int index) {
		synchronized (snapshots) {
			if (index >= 0 && index < snapshots.size()) {
				return (Split) snapshots.elementAt(index);
			}
			return newSnapshot();
		}
	}

	/**
	 * True only when a start record exists and its speedTenths lies strictly between 0 and 500.
	 */
	public final boolean isStationary() {
		if (startEntry != null &&
			startEntry.speedTenths > 0 &&
			startEntry.speedTenths < 500) {

			return true;
		} else {
			return false;
		}
	}

	public final boolean hasStartPoint() {
		return startEntry != null;
	}

	/**
	 * Points this profile at a stored directory and replays it; returns the message from
	 * loadEntries.
	 */
	public final String setTrainingDir(String dir) {
		this.trainingDir = dir;
		return loadEntries();
	}
}
