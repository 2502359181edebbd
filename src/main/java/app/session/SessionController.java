/*
 * Process-wide session object that owns the app's main components and keeps a running odometer
 * figure between saves. initialize() builds every component in a fixed order. Until it runs, most
 * getters return null. GPS fixes arrive through recordSample, which keeps the largest path
 * distance seen and forwards the fix to the sink. flush() moves that distance into the user
 * profile, writes the current position into the profile and saves the tracker, profile, sink,
 * exporter and scheduler state. getBaseDir and getExportsDirectory resolve the storage folders on
 * first use.
 */
package app.session;

import app.account.UserProfile;
import config.AppConfig;
import app.map.MapImageList;
import app.model.HeartRateProvider;
import app.settings.AppConfiguration;
import app.settings.StorageUtils;
import app.settings2.TrackingSettings;
import app.skin.SkinManager;
import app.zenletro.ZenleTroStore;
import app.training.IntervalTraining;
import app.training2.TrainingProfile;
import app.util.AltitudeUnit;
import app.util.UnitFormat;
import app.waypoints.WaypointList;
import activity.ActivityList;
import compass.CompassAndPedometer;
import gps.location.GpsTracker;
import i18n.Translations;
import i18n.TranslationsFallback;
import route.Progress;
import training.TrainingPlan;
import app.geo.GeoPoint2;
import app.geo.GpsCallback;
import app.geo.GpsFix;
import app.geo.TrackerHolder;
import app.sensor2.SensorHolder;

import java.io.File;

public final class SessionController implements GpsCallback {
	
	public static String VERSION_PREFIX = "0.0.0 ";
	
	public static int count;
	
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	static SessionController instance;
	
	/**
	 * Largest pathDistance seen since the last flush, in the same unit as GpsFix.pathDistance.
	 * flush() adds it to the profile odometer and then resets it to 0.
	 */
	double pendingDistance = 0.0;
	
	/**
	 * Resolved once from AppConfig.appFolder by getBaseDir and then reused.
	 */
	String baseDir = null;
	
	CompassAndPedometer dataStore;
	
	WaypointList store;
	
	HeartRateProvider settings = HeartRateProvider.getInstance();
	
	MapImageList uploader;
	
	ActivityList sensorHub;
	
	AppConfiguration tracker;
	
	GpsTracker locationSource;
	
	Progress cache;
	
	UserProfile recorder;
	
	ZenleTroStore scheduler;
	
	TrainingProfile sink;
	
	TrainingPlan exporter;
	
	IntervalTraining analytics;
	
	TrackingSettings config = TrackingSettings.getInstance();
	
	SensorHolder timer = SensorHolder.getInstance();
	
	/**
	 * Appends the platform separator and "exports" to the base directory, for example base
	 * "/data/app" gives "/data/app/exports". The directory tree is created on every call, and the
	 * path is returned whether or not it already existed.
	 */
	public final String getExportsDirectory() {
		
		String dir = AltitudeUnit.appendCharAndString(new StringBuilder().append(getBaseDir()), File.separatorChar, "exports");
		
		new File(dir).mkdirs();
		
		return dir;
		
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized SessionController getInstance() {
		
		if (instance == null)
			instance = new SessionController();
		
		return instance;
		
	}
	
	/**
	 * Replacing the sink also clears the scheduler's trails, but only once initialize() has
	 * created the scheduler.
	 */
	public final void setSink(TrainingProfile sink) {
		
		this.sink = sink;
		
		if (scheduler != null)
			scheduler.clearTrails();
		
	}
	
	public final TrackingSettings getConfig() {
		
		return config;
		
	}
	
	public final HeartRateProvider getSettings() {
		
		return settings;
		
	}
	
	public final IntervalTraining getAnalytics() {
		
		return analytics;
		
	}
	
	public final SensorHolder getTimer() {
		
		return timer;
		
	}
	
	public final void setAnalytics(IntervalTraining analytics) {
		
		this.analytics = analytics;
		
	}
	
	/**
	 * Keeps only the maximum, so pathDistance values of 120.0 then 80.0 leave pendingDistance at
	 * 120.0. The sink must be set by initialize or setSink before the first sample arrives.
	 */
	public final void recordSample(GpsFix sample) {
		
		double odometer = sample.pathDistance;
		
		if (odometer > pendingDistance)
			pendingDistance = odometer;
		
		// With debug enabled, samples update the distance but are not passed to the sink.
		if (!(AppConfig.debugEnabled))
			sink.onSensorUpdate(sample);
		
	}
	
	public final CompassAndPedometer getDataStore() {
		
		return dataStore;
		
	}
	
	public final AppConfiguration getTracker() {
		
		return tracker;
		
	}
	
	public final String getBaseDir() {
		
		if (baseDir == null)
			baseDir = StorageUtils.getConfigurationPath(AppConfig.appFolder);
		
		return baseDir;
		
	}
	
	public final GpsTracker getLocationSource() {
		
		return locationSource;
		
	}
	
	public final MapImageList getUploader() {
		
		return uploader;
		
	}
	
	public final double getPendingDistance() {
		
		return pendingDistance;
		
	}
	
	public final Progress getCache() {
		
		return cache;
		
	}
	
	public final ActivityList getSensorHub() {
		
		return sensorHub;
		
	}
	
	public final ZenleTroStore getScheduler() {
		
		return scheduler;
		
	}
	
	public final TrainingPlan getExporter() {
		
		return exporter;
		
	}
	
	public final TrainingProfile getSink() {
		
		return sink;
		
	}
	
	public final UserProfile getRecorder() {
		
		return recorder;
		
	}
	
	public final WaypointList getStore() {
		
		return store;
		
	}
	
	/**
	 * tracker is created first and pushSettings runs only after every component except the sink,
	 * analytics and scheduler exists. SkinManager receives the base directory before translations
	 * and components load.
	 */
	public final synchronized void initialize() {
		
		tracker = new AppConfiguration();
		SkinManager.setSkinDirectory(getBaseDir());
		
		Translations.load();
		TranslationsFallback.load();
		
		recorder = new UserProfile();
		uploader = new MapImageList();
		
		sensorHub = new ActivityList();
		store = new WaypointList();
		cache = new Progress();
		
		exporter = new TrainingPlan(true);
		
		dataStore = new CompassAndPedometer();
		locationSource = TrackerHolder.getTracker();
		
		tracker.pushSettings();
		
		sink = new TrainingProfile();
		analytics = new IntervalTraining();
		scheduler = new ZenleTroStore();
		
	}
	
	/**
	 * True only after initialize(), because that is the only place tracker is assigned.
	 */
	public final boolean isTrackerReady() {
		
		return tracker != null;
		
	}
	
	/**
	 * Writes the tracker's current latitude, longitude and altitude into the profile as formatted
	 * strings. locationSource must already be set by initialize().
	 */
	public final void recordPosition() {
		
		GeoPoint2 pt = locationSource.getPosition();
		
		recorder.setParameter("latitude",  UnitFormat.formatPrecise(pt.latitude));
		recorder.setParameter("longitude", UnitFormat.formatPrecise(pt.longitude));
		recorder.setParameter("altitude",  UnitFormat.formatPrecise(pt.altitude));
		
	}
	
	/**
	 * The distance is moved and reset before the readiness check, so it is never counted twice.
	 * For example, odoDistance 1000 plus pending 250 gives 1250, and pending becomes 0.
	 */
	public final void flush() {
		
		recorder.odoDistance += pendingDistance;
		
		pendingDistance = 0.0;
		
		if (tracker == null || sink == null || exporter == null)
			return;
		
		// Runs before recorder.save() so that the saved profile holds the latest coordinates.
		recordPosition();
		
		tracker.save();
		
		recorder.save();
		
		sink.finish();
		sink.updateRoute();
		
		if (exporter != null)
			exporter.saveCurrent();
		
		if (scheduler != null)
			scheduler.saveAndClose();
		
	}
	
	public final void setExporter(TrainingPlan exporter) {
		
		this.exporter = exporter;
		
	}
	
}
