/*
 * Holds the app's user settings: the constructor assigns built-in defaults, then overlays values
 * from configuration.xml in the session base directory, and save writes the fields back to that
 * file under the same keys. Some settings are mirrored outside this object: DOP limits into GpsFix
 * statics, the pause timeout into TrainingProfile, the route distance into
 * Route.fastSpeedThreshold, display modes into UnitFormat, the sensor type into the session's
 * HeartRateProvider, and tracker options into GpsTracker through pushSettings.
 * SessionController.getInstance() must be usable before construction or save, because both build
 * the file path from its base directory.
 */
package app.settings;

import app.dialog.MessageDialog;
import app.model.HeartRateProvider;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.tracking2.LivePinger;
import app.util.AltitudeUnit;
import app.util.FileUtils;
import app.util.UnitFormat;
import app.license.DistanceFormat;
import geo.format.LonLatFormat;
import gps.location.GpsTracker;
import xml.XmlElement;
import route.Route;
import app.geo.GpsFix;
import xmlutil.SettingsXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Map;

/**
 * Fields are package-private, so code in app.settings can assign them directly and skip the side
 * effects that some setters have: pushSettings, the GpsFix, Route and TrainingProfile statics, and
 * the HeartRateProvider update.
 */
public final class AppConfiguration {

	String textLanguage;
	String voiceLanguage;
	String skin;

	boolean autoConnectGPS;
	boolean useSpeedValueFromGPS;
	boolean useHeadingValueFromGPS;
	boolean useMagneticCompassHeading;
	/**
	 * Stored under the key speedSmoothingBufferSize_v3. On load, only a positive stored value
	 * replaces the default.
	 */
	int speedSmoothingBufferSize;
	int altitudeSmoothingBufferSize;
	boolean useBarometricAltitude;
	/**
	 * Signed and not range-checked: any stored integer, negative included, is taken on load and
	 * passed to the tracker by pushSettings.
	 */
	int manualAltitudeCorrection;
	boolean automaticLapDetection;
	boolean splitOnIntervalChange;
	boolean distanceLapDetection;
	double distanceLapDetectionDistance;
	double swimLaneLength;
	double stepLengthRunning;
	double stepLengthWalking;
	int minRelevantPauseDurationSec;
	/**
	 * Kept in step with GpsFix.dopLimit, dopHalfLimit and dopPaddedLimit by the loader and by
	 * setMaxAcceptedDOP.
	 */
	double maxAcceptedDOP;

	int bringMeBackToRouteDistance;
	boolean doCrossroadsBasedRouting;

	String hrmType;
	String hrmPortName;
	int hrmBaudRate;
	boolean autoConnectHRM;
	boolean fastAutoConnectBLE;
	boolean useSpeedFromSensor;
	boolean useDistanceFromSensor;
	boolean bleHRSensorIsActive;
	boolean bleCSCSensorIsActive;
	boolean bleOximeterSensorIsActive;
	/**
	 * Only positive stored values are taken on load; the setter accepts any value.
	 */
	int wheelCircumference;

	boolean useAndroidWearNotifications;
	boolean useAndroidWearApp;

	boolean useHeartRateFromAndroidWear;
	boolean useHeartRateFromAndroidWearInBackground;
	private boolean keepScreenOnAndroidWear;
	boolean doAndroidWearNotificationUpdates;
	/**
	 * On load, a stored 0 is replaced by 5; negative values are kept as they are.
	 */
	int androidWearUpdateFrequency;
	int androidWearDisplayIndex;
	boolean instantTrailMapping;
	boolean autoActivateMapImage;
	int maxNumberOfMapImagesShown;
	
	String notes;
	/**
	 * One semicolon-separated list of sport names, saved and loaded as a single string.
	 */
	String sports;
	boolean selectSportOnProgramStartup;
	boolean hideStatusBar;
	boolean keepBacklightTurnedOn;
	
	/**
	 * Saved and loaded under the key liveTrackingURL, whose capitalisation differs from the field
	 * name.
	 */
	String liveTrackingUrl;
	boolean intervalTrainingEnabled;
	boolean vibrationEnabled;
	/**
	 * Loaded by reading its element directly rather than through SettingsXml.
	 */
	int trainingStartDelay;
	
	/**
	 * Every field gets its default before the file is touched, so each early return below still
	 * leaves a fully initialised object.
	 */
	public AppConfiguration() {
		textLanguage = "EN";
		voiceLanguage = "EN";
		skin = "modern";
		autoConnectGPS = true;
		useSpeedValueFromGPS = false;
		useHeadingValueFromGPS = false;
		useMagneticCompassHeading = true;
		speedSmoothingBufferSize = 35;
		altitudeSmoothingBufferSize = 60;
		useBarometricAltitude = false;
		manualAltitudeCorrection = 0;
		automaticLapDetection = true;
		splitOnIntervalChange = true;
		distanceLapDetection = false;
		distanceLapDetectionDistance = 1000d;
		swimLaneLength = 50d;
		stepLengthRunning = 1.0d;
		stepLengthWalking = 0.75d;
		minRelevantPauseDurationSec = 5;
		// Copies whatever GpsFix.dopLimit holds at construction time, so the default follows the
		// current static rather than a fixed number.
		maxAcceptedDOP = GpsFix.dopLimit;

		bringMeBackToRouteDistance = 70;
		doCrossroadsBasedRouting = true;

		hrmType = "Bluetooth Low Energy";
		hrmPortName = "COM7";
		hrmBaudRate = 19200;
		autoConnectHRM = false;
		fastAutoConnectBLE = false;
		useSpeedFromSensor = false;
		useDistanceFromSensor = false;
		bleHRSensorIsActive = true;
		bleCSCSensorIsActive = false;
		bleOximeterSensorIsActive = false;
		wheelCircumference = 2220;

		useAndroidWearNotifications = false;
		useAndroidWearApp = true;
		useHeartRateFromAndroidWear = true;
		useHeartRateFromAndroidWearInBackground = true;
		keepScreenOnAndroidWear = true;
		doAndroidWearNotificationUpdates = false;
		androidWearUpdateFrequency = 5;
		androidWearDisplayIndex = 0;
		
		instantTrailMapping = true;
		autoActivateMapImage = true;
		maxNumberOfMapImagesShown = 3;

		notes = "";
		sports = "ball-playing;canoeing;climbing;cross-country-skiing;cycling;driving;drone-flying;ebike;fitness-training;geocaching;golfing;hiking;ice-skating;motorcycling;mountainbiking;mushing;nordic-walking;promenading;race-biking;resting;riding;rollerblading;rowing;running;sailing;sightseeing;skiing;ski-touring;sledding;snowboarding;snowshoeing;soaring;spinning;stand-up-paddling;stretching;swimming;walking;weightlifting;windsurfing";
		selectSportOnProgramStartup = false;
		hideStatusBar = true;
		keepBacklightTurnedOn = false;
		
		// Read once here, so later changes to LivePinger.pingUrl do not reach an existing
		// instance.
		liveTrackingUrl = LivePinger.pingUrl;
		intervalTrainingEnabled = false;
		vibrationEnabled = true;
		trainingStartDelay = 10;
		
		XmlElement root = new XmlElement();
		// save rebuilds this same path, so the two must change together. If the file is absent,
		// all fields keep their defaults.
		String configFileName = SessionController.getInstance().getBaseDir() + File.separatorChar + "configuration.xml";
		File configFile = new File(configFileName);
		if (configFile.exists()) {
			// An empty configuration file is copied to a .bak file and then removed; nothing is read from it
			if (configFile.length() == 0) {
				// The empty file is deleted only when copyFile returns 0, so a failed copy leaves
				// it in place. The return runs in both cases.
				if (FileUtils.copyFile(configFile.getPath(), configFile.getPath() + ".bak") == 0) {
					configFile.delete();
				}
				return;
			}

			// The reader is closed by try-with-resources. Any parse failure shows a message and
			// returns before any field has been read from the file, so all defaults remain.
			try (Reader fsr = new LineNumberReader(new InputStreamReader(new FileInputStream(configFileName)))) {
				root.parse(fsr);
			} catch (Exception ex) {
				MessageDialog.showMessage("Error reading in configuration file '" + configFileName + "', message: " + ex.getMessage());
				return;
			}
			// Each setting is looked up by key in the root's attribute map. String settings
			// replace the default only when their key is present.
			Map<String, XmlElement> settings = root.getAttributes();
			String textLanguageValue = SettingsXml.getString(settings, "textLanguage");
			if (textLanguageValue != null) {
				setTextLanguage(textLanguageValue);
			}
			String voiceLanguageValue = SettingsXml.getString(settings, "voiceLanguage");
			if (voiceLanguageValue != null) {
				setVoiceLanguage(voiceLanguageValue);
			}
			String skinValue = SettingsXml.getString(settings, "skin");
			if (skinValue != null) {
				setSkin(skinValue);
			}

			// From here on, an absent flag takes the parseFlag default written on its line. For
			// useHeartRateFromAndroidWear, automaticLapDetection and splitOnIntervalChange, that
			// default is false while the constructor starts them true.
			autoConnectGPS = parseFlag(SettingsXml.getString(settings, "autoConnectGPS"), true);
			useSpeedValueFromGPS = parseFlag(SettingsXml.getString(settings, "useSpeedValueFromGPS_v2"), false);
			useHeartRateFromAndroidWear = parseFlag(SettingsXml.getString(settings, "useHeartRateFromAndroidWear"), false);
			useHeartRateFromAndroidWearInBackground = parseFlag(SettingsXml.getString(settings, "useHeartRateFromAndroidWearInBackground"), true);
			doAndroidWearNotificationUpdates = parseFlag(SettingsXml.getString(settings, "doAndroidWearNotificationUpdates"), false);
			keepScreenOnAndroidWear = parseFlag(SettingsXml.getString(settings, "keepScreenOnAndroidWear"), true);
			useHeadingValueFromGPS = parseFlag(SettingsXml.getString(settings, "useHeadingValueFromGPS"), false);
			useMagneticCompassHeading = parseFlag(SettingsXml.getString(settings, "useMagneticCompassHeading"), true);

			// A value of 0 or below leaves the default of 35. save writes the same _v3 key.
			int speedSmoothingBufferValue = SettingsXml.getInt(settings, "speedSmoothingBufferSize_v3");
			if (speedSmoothingBufferValue > 0) {
				speedSmoothingBufferSize = speedSmoothingBufferValue;
			}

			// Goes through the setter; a non-positive value keeps 2220.
			int wheelCircumferenceValue = SettingsXml.getInt(settings, "wheelCircumference");
			if (wheelCircumferenceValue > 0) {
				setWheelCircumference(wheelCircumferenceValue);
			}

			int altitudeSmoothingBufferSizeValue = SettingsXml.getInt(settings, "altitudeSmoothingBufferSize");
			if (altitudeSmoothingBufferSizeValue > 0) {
				altitudeSmoothingBufferSize = altitudeSmoothingBufferSizeValue;
			}

			// Taken as read with no positivity test, unlike the two buffer sizes around it.
			manualAltitudeCorrection = SettingsXml.getInt(settings, "manualAltitudeCorrection");
			useBarometricAltitude = parseFlag(SettingsXml.getString(settings, "useBarometricAltitude"), false);

			// A positive value updates both this field and the static TrainingProfile pause
			// timeout. Otherwise TrainingProfile keeps whatever it held.
			int minPauseDuration = SettingsXml.getInt(settings, "minRelevantPauseDurationSec");
			if (minPauseDuration > 0) {
				minRelevantPauseDurationSec = minPauseDuration;
				TrainingProfile.setPauseTimeoutSeconds(minPauseDuration);
			}

			// Accepted only from 4 to 50 inclusive. For example, 10 gives dopLimit 10,
			// dopHalfLimit 5 and dopPaddedLimit 15. Values outside the range leave the field and
			// all three statics unchanged.
			double testValue = SettingsXml.getDouble(settings, "maxAcceptedDOP");
			if (testValue >= 4d && testValue <= 50d) {
				maxAcceptedDOP = testValue;
				GpsFix.dopLimit = testValue;
				GpsFix.dopHalfLimit = testValue / 2;
				GpsFix.dopPaddedLimit = testValue + 5d;
			}
			// Sends the tracker options as the fields hold them at this point to the session's
			// GpsTracker, if one exists.
			pushSettings();

			// The sensor type is stored under hrmType_V2, the key save writes.
			String hrmTypeValue = SettingsXml.getString(settings, "hrmType_V2");
			if (hrmTypeValue != null) {
				hrmType = hrmTypeValue;
			}

			String hrmPortNameValue = SettingsXml.getString(settings, "hrmPortName");
			if (hrmPortNameValue != null) {
				hrmPortName = hrmPortNameValue;
			}

			// Only a positive baud rate replaces 19200.
			int hrmBaudRateValue = SettingsXml.getInt(settings, "hrmBaudRate");
			if (hrmBaudRateValue > 0) {
				hrmBaudRate = hrmBaudRateValue;
			}

			autoConnectHRM = parseFlag(SettingsXml.getString(settings, "autoConnectHRM"), false);
			fastAutoConnectBLE = parseFlag(SettingsXml.getString(settings, "fastAutoConnectBLE"), false);
			useDistanceFromSensor = parseFlag(SettingsXml.getString(settings, "useDistanceFromSensor"), false);
			useSpeedFromSensor = parseFlag(SettingsXml.getString(settings, "useSpeedFromSensor"), false);

			bleHRSensorIsActive = parseFlag(SettingsXml.getString(settings, "bleHRSensorIsActive"), true);
			bleCSCSensorIsActive = parseFlag(SettingsXml.getString(settings, "bleCSCSensorIsActive"), false);
			bleOximeterSensorIsActive = parseFlag(SettingsXml.getString(settings, "bleOximeterSensorIsActive"), false);
			
			// The loaded hrmType is handed to the session's HeartRateProvider; without a provider,
			// only the field holds it.
			HeartRateProvider heartRateProvider = SessionController.getInstance().getSettings();
			if(heartRateProvider != null) {
				heartRateProvider.setSensorType(hrmType);
			}

			useAndroidWearNotifications = parseFlag(SettingsXml.getString(settings, "useAndroidWearNotifications"), false);
			useAndroidWearApp = parseFlag(SettingsXml.getString(settings, "useAndroidWearApp"), true);

			// Only exactly 0 triggers the fallback to 5.
			androidWearUpdateFrequency = SettingsXml.getInt(settings, "androidWearUpdateFrequency");
			if (androidWearUpdateFrequency == 0) {
				androidWearUpdateFrequency = 5;
			}
			
			// Taken without any range check.
			androidWearDisplayIndex = SettingsXml.getInt(settings, "androidWearDisplayIndex");
			
			instantTrailMapping = parseFlag(SettingsXml.getString(settings, "instantTrailMapping"), true);
			
			autoActivateMapImage = parseFlag(SettingsXml.getString(settings, "autoActivateMapImage"), true);
			// A value of 0 or below becomes 3.
			maxNumberOfMapImagesShown = SettingsXml.getInt(settings, "maxNumberOfMapImagesShown");
			if(maxNumberOfMapImagesShown <= 0) {
				maxNumberOfMapImagesShown = 3;
			}
			
			// If the lookup throws IllegalArgumentException, it is caught and
			// UnitFormat.distanceMode keeps its current value. The two format blocks below follow
			// the same pattern. These modes are static, so loading changes formatting app-wide.
			String elevationModeValue = SettingsXml.getString(settings, "lonLatFormat");
			try {
				if (elevationModeValue != null) {
					UnitFormat.distanceMode = LonLatFormat.fromName(elevationModeValue);
				}
			} catch (IllegalArgumentException ucex) {

			}

			String speedModeValue = SettingsXml.getString(settings, "distanceFormat");
			try {
				if (speedModeValue != null) UnitFormat.speedMode = DistanceFormat.ordinalOf(speedModeValue);
			} catch (IllegalArgumentException ucex) {

			}

			String distanceModeValue = SettingsXml.getString(settings, "altitudeFormat");
			try {
				if (distanceModeValue != null) {
					UnitFormat.elevationMode = AltitudeUnit.parse(distanceModeValue);
				}
			} catch (IllegalArgumentException ucex) {

			}
			
			// Kept at the default when the key is missing, like the string settings above.
			String sportsValue = SettingsXml.getString(settings, "sports");
			if (sportsValue != null) {
				sports = sportsValue;
			}

			// The stored key differs from the field name. The setter also updates
			// Route.fastSpeedThreshold.
			int bringMeBackToRoute = SettingsXml.getInt(settings, "bringMeBackToRouteDistanceFromRoute");
			if (bringMeBackToRoute > 0) {
				setBringMeBackToRouteDistance(bringMeBackToRoute);
			}

			doCrossroadsBasedRouting = parseFlag(SettingsXml.getString(settings, "doCrossroadsBasedRouting"), true);
			
			selectSportOnProgramStartup = parseFlag(SettingsXml.getString(settings, "selectSportOnProgramStartup"), false);

			keepBacklightTurnedOn = parseFlag(SettingsXml.getString(settings, "keepBacklightTurnedOn"), false);

			hideStatusBar = parseFlag(SettingsXml.getString(settings, "hideStatusBar"), true);

			automaticLapDetection = parseFlag(SettingsXml.getString(settings, "automaticLapDetection"), false);

			splitOnIntervalChange = parseFlag(SettingsXml.getString(settings, "splitOnIntervalChange"), false);

			distanceLapDetection = parseFlag(SettingsXml.getString(settings, "distanceLapDetection"), false);

			// A value of 0 or below falls back to 1000. The swim lane length below uses the same
			// rule with 50.
			distanceLapDetectionDistance = SettingsXml.getDouble(settings, "distanceLapDetectionDistance");
			if (distanceLapDetectionDistance <= 0d) {
				distanceLapDetectionDistance = 1000d;
			}

			swimLaneLength = SettingsXml.getDouble(settings, "swimLaneLength");
			if (swimLaneLength <= 0d) {
				swimLaneLength = 50d;
			}

			// Both bounds are exclusive: 2.99 is kept, but 3.0 or 0.1 becomes 1.0. Walking step
			// length uses the same window with a fallback of 0.75.
			stepLengthRunning = SettingsXml.getDouble(settings, "stepLengthRunning");
			if (stepLengthRunning <= 0.1d || stepLengthRunning >= 3.0d) {
				stepLengthRunning = 1.0d;
			}

			stepLengthWalking = SettingsXml.getDouble(settings, "stepLengthWalking");
			if (stepLengthWalking <= 0.1d || stepLengthWalking >= 3.0d) {
				stepLengthWalking = 0.75d;
			}
			
			// Replaced only when the key exists, so an absent key keeps the LivePinger default.
			String liveTrackingUrlValue = SettingsXml.getString(settings, "liveTrackingURL");
			if(liveTrackingUrlValue != null) {
				liveTrackingUrl = liveTrackingUrlValue;
			}
			
			intervalTrainingEnabled = parseFlag(SettingsXml.getString(settings, "intervalTrainingEnabled"), false);
			vibrationEnabled = parseFlag(SettingsXml.getString(settings, "vibrationEnabled"), true);
			// An absent element gives 10. A present one is parsed with Integer.parseInt from its
			// raw value.
			XmlElement trainingStartDelayElement = settings.get("trainingStartDelay");
			trainingStartDelay = (trainingStartDelayElement == null ? 10 : Integer.parseInt(trainingStartDelayElement.getValue()));
		}
	}

	/**
	 * Builds a new configuration element holding one setting per saved field and writes it to
	 * configuration.xml. Every key must match the one the constructor reads, including
	 * useSpeedValueFromGPS_v2, speedSmoothingBufferSize_v3, hrmType_V2 and
	 * bringMeBackToRouteDistanceFromRoute, or the value falls back to its default on the next
	 * load. A write failure only shows a message.
	 */
	public void save() {
		XmlElement settings = new XmlElement();
		settings.setTagName("configuration");

		// Concatenating with "" turns each value into text; a null string field becomes the text
		// null, and that text is what the next load reads back.
		SettingsXml.addSetting(settings, "textLanguage", "" + getTextLanguage());
		SettingsXml.addSetting(settings, "voiceLanguage", "" + getVoiceLanguage());
		SettingsXml.addSetting(settings, "skin", "" + getSkin());

		SettingsXml.addSetting(settings, "instantTrailMapping", "" + instantTrailMapping);
		SettingsXml.addSetting(settings, "autoConnectGPS", "" + autoConnectGPS);
		SettingsXml.addSetting(settings, "useSpeedValueFromGPS_v2", "" + useSpeedValueFromGPS);
		SettingsXml.addSetting(settings, "useHeartRateFromAndroidWear", "" + useHeartRateFromAndroidWear);
		SettingsXml.addSetting(settings, "useHeartRateFromAndroidWearInBackground", "" + useHeartRateFromAndroidWearInBackground);
		SettingsXml.addSetting(settings, "doAndroidWearNotificationUpdates", "" + doAndroidWearNotificationUpdates);
		SettingsXml.addSetting(settings, "keepScreenOnAndroidWear", "" + keepScreenOnAndroidWear);
		SettingsXml.addSetting(settings, "useHeadingValueFromGPS", "" + useHeadingValueFromGPS);
		SettingsXml.addSetting(settings, "useMagneticCompassHeading", "" + useMagneticCompassHeading);
		SettingsXml.addSetting(settings, "speedSmoothingBufferSize_v3", "" + speedSmoothingBufferSize);

		SettingsXml.addSetting(settings, "wheelCircumference", "" + getWheelCircumference());
		SettingsXml.addSetting(settings, "altitudeSmoothingBufferSize", "" + altitudeSmoothingBufferSize);
		SettingsXml.addSetting(settings, "manualAltitudeCorrection", "" + manualAltitudeCorrection);
		SettingsXml.addSetting(settings, "useDistanceFromSensor", "" + useDistanceFromSensor);
		SettingsXml.addSetting(settings, "useBarometricAltitude", "" + useBarometricAltitude);
		// Doubles are written through UnitFormat.formatPrecise, not through concatenation like the
		// other values.
		SettingsXml.addSetting(settings, "maxAcceptedDOP", UnitFormat.formatPrecise(maxAcceptedDOP));
		SettingsXml.addSetting(settings, "autoActivateMapImage", "" + autoActivateMapImage);
		SettingsXml.addSetting(settings, "maxNumberOfMapImagesShown", "" + maxNumberOfMapImagesShown);
		
		SettingsXml.addSetting(settings, "hrmType_V2", "" + getHrmType());
		SettingsXml.addSetting(settings, "hrmPortName", "" + hrmPortName);
		SettingsXml.addSetting(settings, "hrmBaudRate", "" + hrmBaudRate);

		SettingsXml.addSetting(settings, "autoConnectHRM", "" + autoConnectHRM);
		SettingsXml.addSetting(settings, "fastAutoConnectBLE", "" + fastAutoConnectBLE);
		SettingsXml.addSetting(settings, "useSpeedFromSensor", "" + useSpeedFromSensor);
		SettingsXml.addSetting(settings, "useDistanceFromSensor", "" + useDistanceFromSensor);
		SettingsXml.addSetting(settings, "bleHRSensorIsActive", "" + bleHRSensorIsActive);
		SettingsXml.addSetting(settings, "bleCSCSensorIsActive", "" + bleCSCSensorIsActive);
		SettingsXml.addSetting(settings, "bleOximeterSensorIsActive", "" + bleOximeterSensorIsActive);
		SettingsXml.addSetting(settings, "bringMeBackToRouteDistanceFromRoute", "" + bringMeBackToRouteDistance);

		SettingsXml.addSetting(settings, "doCrossroadsBasedRouting", "" + doCrossroadsBasedRouting);
		// The static UnitFormat modes are stored as names, the reverse of the lookups the
		// constructor performs.
		SettingsXml.addSetting(settings, "lonLatFormat", "" + LonLatFormat.toName(UnitFormat.distanceMode));
		SettingsXml.addSetting(settings, "distanceFormat", "" + DistanceFormat.nameOf(UnitFormat.speedMode));
		SettingsXml.addSetting(settings, "altitudeFormat", "" + AltitudeUnit.nameOrNull(UnitFormat.elevationMode));
		SettingsXml.addSetting(settings, "sports", "" + getSports());

		SettingsXml.addSetting(settings, "selectSportOnProgramStartup", "" + selectSportOnProgramStartup);
		SettingsXml.addSetting(settings, "keepBacklightTurnedOn", "" + keepBacklightTurnedOn);
		SettingsXml.addSetting(settings, "hideStatusBar", "" + hideStatusBar);
		SettingsXml.addSetting(settings, "automaticLapDetection", "" + automaticLapDetection);
		SettingsXml.addSetting(settings, "splitOnIntervalChange", "" + splitOnIntervalChange);
		SettingsXml.addSetting(settings, "distanceLapDetection", "" + distanceLapDetection);

		SettingsXml.addSetting(settings, "distanceLapDetectionDistance",
				UnitFormat.formatPrecise(distanceLapDetectionDistance));
		SettingsXml.addSetting(settings, "swimLaneLength",
				UnitFormat.formatPrecise(swimLaneLength));
		SettingsXml.addSetting(settings, "stepLengthRunning",
				UnitFormat.formatPrecise(stepLengthRunning));
		SettingsXml.addSetting(settings, "stepLengthWalking",
				UnitFormat.formatPrecise(stepLengthWalking));
		// This is the only value passed without the "" prefix, so a null URL reaches addSetting as
		// null.
		SettingsXml.addSetting(settings, "liveTrackingURL", liveTrackingUrl);
		SettingsXml.addSetting(settings, "intervalTrainingEnabled", "" + intervalTrainingEnabled);
		SettingsXml.addSetting(settings, "vibrationEnabled", "" + vibrationEnabled);
		SettingsXml.addSetting(settings, "trainingStartDelay", "" + trainingStartDelay);
		
		SettingsXml.addSetting(settings, "useAndroidWearNotifications", "" + useAndroidWearNotifications);
		SettingsXml.addSetting(settings, "useAndroidWearApp", "" + useAndroidWearApp);
		SettingsXml.addSetting(settings, "minRelevantPauseDurationSec", "" + minRelevantPauseDurationSec);
		SettingsXml.addSetting(settings, "androidWearUpdateFrequency", "" + androidWearUpdateFrequency);
		SettingsXml.addSetting(settings, "androidWearDisplayIndex", "" + androidWearDisplayIndex);

		// Must stay identical to the path built in the constructor.
		String configFileName = SessionController.getInstance().getBaseDir() + File.separatorChar + "configuration.xml";
		try {
			SettingsXml.writeXml(settings, configFileName);
		} catch (Exception ex) {
			MessageDialog.showMessage("Error writing to configuration file '" + configFileName + "', message: " + ex.getMessage());
		}
	}

	public final String getLiveTrackingUrl() {
		return liveTrackingUrl;
	}

	/**
	 * No range check here: the 0.1 to 3.0 window applies only when loading.
	 */
	public final void setStepLengthRunning(final double stepLengthRunning) {
		this.stepLengthRunning = stepLengthRunning;
	}

	public final int getManualAltitudeCorrection() {
		return manualAltitudeCorrection;
	}

	public final void setStepLengthWalking(final double stepLengthWalking) {
		this.stepLengthWalking = stepLengthWalking;
	}

	public final int getMaxNumberOfMapImagesShown() {
		return maxNumberOfMapImagesShown;
	}

	public final void setSwimLaneLength(final double swimLaneLength) {
		this.swimLaneLength = swimLaneLength;
	}

	public final int getMinRelevantPauseDurationSec() {
		return minRelevantPauseDurationSec;
	}

	public final void setTextLanguage(final String textLanguage) {
		this.textLanguage = textLanguage;
	}

	public final boolean getSelectSportOnProgramStartup() {
		return selectSportOnProgramStartup;
	}

	public final void setTrainingStartDelay(final int trainingStartDelay) {
		this.trainingStartDelay = trainingStartDelay;
	}

	public final String getSkin() {
		return skin;
	}

	public final void setUseAndroidWearApp(final boolean useAndroidWearApp) {
		this.useAndroidWearApp = useAndroidWearApp;
	}

	public final int getSpeedSmoothingBufferSize() {
		return speedSmoothingBufferSize;
	}

	public final void setUseAndroidWearNotifications(
			final boolean useAndroidWearNotifications) {
		this.useAndroidWearNotifications = useAndroidWearNotifications;
	}

	public final boolean getSplitOnIntervalChange() {
		return splitOnIntervalChange;
	}

	/**
	 * Each of the nine fields that pushSettings forwards has a setter that calls it after
	 * assigning, so a running tracker receives the change at once.
	 */
	public void setUseBarometricAltitude(final boolean useBarometricAltitude) {
		this.useBarometricAltitude = useBarometricAltitude;
		pushSettings();
	}

	public final String getSports() {
		return sports;
	}

	public void setUseDistanceFromSensor(final boolean useDistanceFromSensor) {
		this.useDistanceFromSensor = useDistanceFromSensor;
		pushSettings();
	}

	public final double getStepLengthRunning() {
		return stepLengthRunning;
	}

	public void setUseHeadingValueFromGPS(final boolean useHeadingValueFromGPS) {
		this.useHeadingValueFromGPS = useHeadingValueFromGPS;
		pushSettings();
	}

	public final double getStepLengthWalking() {
		return stepLengthWalking;
	}

	public final void setUseHeartRateFromAndroidWear(
			final boolean useHeartRateFromAndroidWear) {
		this.useHeartRateFromAndroidWear = useHeartRateFromAndroidWear;
	}

	public final double getSwimLaneLength() {
		return swimLaneLength;
	}

	public final void setUseHeartRateFromAndroidWearInBackground(
			final boolean useHeartRateFromAndroidWearInBackground) {
		this.useHeartRateFromAndroidWearInBackground = useHeartRateFromAndroidWearInBackground;
	}

	public final String getTextLanguage() {
		return textLanguage;
	}

	public void setUseMagneticCompassHeading(final boolean useMagneticCompassHeading) {
		this.useMagneticCompassHeading = useMagneticCompassHeading;
		pushSettings();
	}

	public final int getTrainingStartDelay() {
		return trainingStartDelay;
	}

	public void setUseSpeedFromSensor(final boolean useSpeedFromSensor) {
		this.useSpeedFromSensor = useSpeedFromSensor;
		pushSettings();
	}

	public final boolean getUseAndroidWearApp() {
		return useAndroidWearApp;
	}

	public void setUseSpeedValueFromGPS(final boolean useSpeedValueFromGPS) {
		this.useSpeedValueFromGPS = useSpeedValueFromGPS;
		pushSettings();
	}

	public final void setVoiceLanguage(final String voiceLanguage) {
		this.voiceLanguage = voiceLanguage;
	}

	public final void setWheelCircumference(final int wheelCircumference) {
		this.wheelCircumference = wheelCircumference;
	}

	public final boolean getUseAndroidWearNotifications() {
		return useAndroidWearNotifications;
	}

	public final boolean getUseBarometricAltitude() {
		return useBarometricAltitude;
	}

	public final boolean getUseDistanceFromSensor() {
		return useDistanceFromSensor;
	}

	public final boolean getUseHeadingValueFromGPS() {
		return useHeadingValueFromGPS;
	}

	public final boolean getUseHeartRateFromAndroidWear() {
		return useHeartRateFromAndroidWear;
	}

	public final boolean getUseHeartRateFromAndroidWearInBackground() {
		return useHeartRateFromAndroidWearInBackground;
	}

	public final boolean getUseMagneticCompassHeading() {
		return useMagneticCompassHeading;
	}

	public final boolean getUseSpeedFromSensor() {
		return useSpeedFromSensor;
	}

	public final boolean getUseSpeedValueFromGPS() {
		return useSpeedValueFromGPS;
	}

	public final String getVoiceLanguage() {
		return voiceLanguage;
	}

	public final int getWheelCircumference() {
		return wheelCircumference;
	}

	public final String getHrmType() {
		return hrmType;
	}
	
	/**
	 * Compares case-insensitively and leans toward the default. With default true, only "false"
	 * yields false; with default false, only "true" yields true; null yields the default. For
	 * example, "yes" gives true with default true but false with default false.
	 */
	final boolean parseFlag(final String boolValue, final boolean defaultValue) {
		if (boolValue == null) {
			return defaultValue;
		}
		String lowerBoolValue = boolValue.toLowerCase();
		if(defaultValue) {
			return ! "false".equals(lowerBoolValue);
		} else {
			return "true".equals(lowerBoolValue);
		}
	}
	
	public final boolean getIntervalTrainingEnabled() {
		return intervalTrainingEnabled;
	}
	
	public void setAltitudeSmoothingBufferSize(final int altitudeSmoothingBufferSize) {
		this.altitudeSmoothingBufferSize = altitudeSmoothingBufferSize;
		pushSettings();
	}

	public final double getMaxAcceptedDOP() {
		return maxAcceptedDOP;
	}

	public final void setAndroidWearDisplayIndex(
			final int androidWearDisplayIndex) {
		this.androidWearDisplayIndex = androidWearDisplayIndex;
	}

	public final boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	public final void setAndroidWearUpdateFrequency(
			final int androidWearUpdateFrequency) {
		this.androidWearUpdateFrequency = androidWearUpdateFrequency;
	}

	public final void setAutoConnectGPS(final boolean autoConnectGPS) {
		this.autoConnectGPS = autoConnectGPS;
	}

	/**
	 * Forwards all nine tracker options in one call; the argument order must match
	 * GpsTracker.setOptions. When the session has no location source it does nothing, and the
	 * values reach a tracker only on a later push.
	 */
	public void pushSettings() { 
		GpsTracker gpsTracker = SessionController.getInstance().getLocationSource();
		if(gpsTracker != null) {
			gpsTracker.setOptions(speedSmoothingBufferSize,
					altitudeSmoothingBufferSize, manualAltitudeCorrection,
					useSpeedValueFromGPS, useSpeedFromSensor, useDistanceFromSensor,
					useHeadingValueFromGPS, useMagneticCompassHeading, useBarometricAltitude);
		}
	}

	public final void setAutoConnectHRM(final boolean autoConnectHRM) {
		this.autoConnectHRM = autoConnectHRM;
	}

	/**
	 * Also forwards the new type to the session's HeartRateProvider when one exists, the same step
	 * the constructor performs after loading.
	 */
	public void setHrmType(final String hrmType) {
		this.hrmType = hrmType;
		HeartRateProvider heartRateProvider = SessionController.getInstance().getSettings();
		if(heartRateProvider != null) {
			heartRateProvider.setSensorType(this.hrmType);
		}
	}

	public final void setAutomaticLapDetection(
			final boolean automaticLapDetection) {
		this.automaticLapDetection = automaticLapDetection;
	}

	public final void setIntervalTrainingEnabled(final boolean intervalTrainingEnabled) {
		this.intervalTrainingEnabled = intervalTrainingEnabled;
	}

	/**
	 * Also sets the global Route.fastSpeedThreshold, which affects every route.
	 */
	public final void setBringMeBackToRouteDistance(
			final int bringMeBackToRouteDistance) {
		this.bringMeBackToRouteDistance = bringMeBackToRouteDistance;
		Route.fastSpeedThreshold = bringMeBackToRouteDistance;
	}

	/**
	 * Updates the three GpsFix statics as the loader does; for example, 20 gives 20, 10 and 25.
	 * The loader's 4 to 50 range check is not applied here.
	 */
	public final void setMaxAcceptedDOP(final double maxAcceptedDOP) {
		this.maxAcceptedDOP = maxAcceptedDOP;
		GpsFix.dopLimit = maxAcceptedDOP;
		GpsFix.dopHalfLimit = maxAcceptedDOP / 2.0d;
		GpsFix.dopPaddedLimit = maxAcceptedDOP + 5.0d;
	}

	public final void setVibrationEnabled(final boolean vibrationEnabled) {
		this.vibrationEnabled = vibrationEnabled;
	}

	public final void setDistanceLapDetection(final boolean distanceLapDetection) {
		this.distanceLapDetection = distanceLapDetection;
	}

	public final void setDistanceLapDetectionDistance(
			final double distanceLapDetectionDistance) {
		this.distanceLapDetectionDistance = distanceLapDetectionDistance;
	}

	public final int getAltitudeSmoothingBufferSize() {
		return altitudeSmoothingBufferSize;
	}

	public final void setDoAndroidWearNotificationUpdates(
			final boolean doAndroidWearNotificationUpdates) {
		this.doAndroidWearNotificationUpdates = doAndroidWearNotificationUpdates;
	}

	public final int getAndroidWearDisplayIndex() {
		return androidWearDisplayIndex;
	}

	public final void setDoCrossroadsBasedRouting(
			final boolean doCrossroadsBasedRouting) {
		this.doCrossroadsBasedRouting = doCrossroadsBasedRouting;
	}

	public final int getAndroidWearUpdateFrequency() {
		return androidWearUpdateFrequency;
	}

	public final void setFastAutoConnectBLE(final boolean fastAutoConnectBLE) {
		this.fastAutoConnectBLE = fastAutoConnectBLE;
	}

	public final boolean getAutoConnectGPS() {
		return autoConnectGPS;
	}

	public final void setHideStatusBar(final boolean hideStatusBar) {
		this.hideStatusBar = hideStatusBar;
	}

	public final boolean getAutoConnectHRM() {
		return autoConnectHRM;
	}

	public final void setInstantTrailMapping(final boolean instantTrailMapping) {
		this.instantTrailMapping = instantTrailMapping;
	}

	public final boolean getAutomaticLapDetection() {
		return automaticLapDetection;
	}

	public final void setKeepScreenOnAndroidWear(
			final boolean keepScreenOnAndroidWear) {
		this.keepScreenOnAndroidWear = keepScreenOnAndroidWear;
	}

	public final void setNotes(final String notes) {
		this.notes = notes;
	}

	public final int getBringMeBackToRouteDistance() {
		return bringMeBackToRouteDistance;
	}

	public final void setLiveTrackingUrl(final String liveTrackingUrl) {
		this.liveTrackingUrl = liveTrackingUrl;
	}

	public final boolean getDistanceLapDetection() {
		return distanceLapDetection;
	}

	public void setManualAltitudeCorrection(final int manualAltitudeCorrection) {
		this.manualAltitudeCorrection = manualAltitudeCorrection;
		pushSettings();
	}

	public final double getDistanceLapDetectionDistance() {
		return distanceLapDetectionDistance;
	}

	public final boolean getDoAndroidWearNotificationUpdates() {
		return doAndroidWearNotificationUpdates;
	}

	public final void setMaxNumberOfMapImagesShown(
			final int maxNumberOfMapImagesShown) {
		this.maxNumberOfMapImagesShown = maxNumberOfMapImagesShown;
	}

	public final boolean getDoCrossroadsBasedRouting() {
		return doCrossroadsBasedRouting;
	}

	/**
	 * Also sets the static pause timeout in TrainingProfile, so the change applies beyond this
	 * object.
	 */
	public final void setMinRelevantPauseDurationSec(
			final int minRelevantPauseDurationSec) {
		this.minRelevantPauseDurationSec = minRelevantPauseDurationSec;
		TrainingProfile
				.setPauseTimeoutSeconds(minRelevantPauseDurationSec);
	}

	public final boolean getFastAutoConnectBLE() {
		return fastAutoConnectBLE;
	}

	public final void setSelectSportOnProgramStartup(
			final boolean selectSportOnProgramStartup) {
		this.selectSportOnProgramStartup = selectSportOnProgramStartup;
	}

	public final boolean getHideStatusBar() {
		return hideStatusBar;
	}

	public final void setSkin(final String skin) {
		this.skin = skin;
	}

	public final boolean getInstantTrailMapping() {
		return instantTrailMapping;
	}

	public void setSpeedSmoothingBufferSize(final int speedSmoothingBufferSize) {
		this.speedSmoothingBufferSize = speedSmoothingBufferSize;
		pushSettings();
	}

	public final boolean getKeepScreenOnAndroidWear() {
		return keepScreenOnAndroidWear;
	}

	public final void setSplitOnIntervalChange(
			final boolean splitOnIntervalChange) {
		this.splitOnIntervalChange = splitOnIntervalChange;
	}

	public final String getNotes() {
		return notes;
	}

	public final void setSports(final String sports) {
		this.sports = sports;
	}

}
