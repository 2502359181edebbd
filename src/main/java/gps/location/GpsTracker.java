package gps.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Date;
import java.util.Vector;

import config.AppConfig;
import geo.GeoMath;
import app.session.SessionController;
import app.settings2.TrackingSettings;
import tracking.TrackProcessor;
import app.geo.GeoPoint2;
import app.geo.GpsCallback;
import app.geo.GpsFix;
import app.gps.Satellite;

/**
 * GPS position tracker implementation using the Android API<br>
 * Uses the location service and hardware sensors to build the current fix<br>
 * and posts it to the registered callback interface.
 *
 */
public final class GpsTracker implements Runnable, GpsStatus.Listener {

	/**
	 * Android LocationManager that will be used to get location updates
	 */
	static LocationManager locationManager;

	/**
	 * Android SensorManager that will be used to get sensor updates
	 */
	static SensorManager sensorManager;

	/**
	 * Android application context
	 */
	static Context appContext;

	/**
	 * Callback interface to post position updates to
	 */
	GpsCallback callback;

	/**
	 * Worker thread to avoid blocking the main thread
	 */
	Thread thread;

	/**
	 * Current position (latitude, longitude, altitude)
	 */
	GeoPoint2 track = new GeoPoint2();

	/**
	 * Latest fix
	 */
	GpsFix lastFix = new GpsFix();

	

	/**
	 * Flag to check if hardware is connected or not
	 */
	boolean connected = false;

	/**
	 * Current state tracker<br>
	 * 1 = initializing, 2 = no fix, 3 = fix, 4 = accurate fix
	 */
	int state;

	/**
	 * Processor every fix is passed through
	 */
	TrackProcessor filter = new TrackProcessor();

	/**
	 * Filter option passed to the track processor
	 */
	private boolean useFilter;

	/**
	 * Stop flag for the thread, set to <b>true</b> to quit
	 */
	boolean stopped = false;

	/**
	 * Offset added to the reported altitude
	 */
	int geoidOffset;

	/**
	 * Filter option passed to the track processor<br>
	 * Default: <code>false</code>.
	 */
	boolean useSpeed;

	/**
	 * Filter option passed to the track processor<br>
	 * Default: <code>false</code>.
	 */
	boolean useBearing;

	/**
	 * Filter option passed to the track processor<br>
	 * Default: <code>false</code>.
	 */
	boolean useHeading;

	/**
	 * Setting to use the compass heading when available<br>
	 * Default: <code>true</code>.
	 */
	boolean smoothAltitude;

	/**
	 * Setting to switch to internal barometric altimeter if available<br>
	 * Default: <code>false</code>.
	 */
	private boolean useBarometer;

	/**
	 * Number of satellites last reported by the GPS status
	 */
	int satelliteCount;
	
	/**
	 * Age limit passed to the track processor
	 */
	int ageLimit = 45;

	/**
	 * Sample interval passed to the track processor; default 30.
	 */
	int sampleInterval = 30;

	/**
	 * Timestamp for last Fix update
	 */
	long lastFixTime = 0;

	/**
	 * State starts at 1 (initializing) until connect succeeds.
	 */
	public GpsTracker() {
		state = 1;
		geoidOffset = 0;
		useSpeed = false;
		useBearing = false;
		useHeading = false;
		smoothAltitude = true;
		useBarometer = false;
		satelliteCount = 0;
	}

	/**
	 * One listener serves all three sensors, so disconnect removes them with a single unregister
	 * call.
	 */
	final SensorEventListener sensorListener = new SensorListener();
	
	/**
	 * The same instance is registered in connect and removed in disconnect.
	 */
	private final LocationListener locationListener = new LocationForwarder(this);

	/**
	 * The satellites come from the GNSS status reports; the platform refuses the older GpsStatus
	 * calls from Android 12 (API 31) on.
	 */
	private final GnssStatus.Callback satelliteListener = new SatelliteListener(this);

	/**
	 * The last satellite report, or null before the first one.
	 */
	GnssStatus satelliteStatus;
	
	public final synchronized boolean connect() {
		Log.d(AppConfig.appName, "Connecting GPS");
		
		// Reconnecting tears down first, so listeners and the worker thread are never doubled.
		if (connected)
			disconnect();

	    SessionController.getInstance().getDataStore().connect();
		
	    
		// Permission is checked only when init supplied a context; without one, connect goes on.
		if(appContext != null)
			if (ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
				return false;
		
		
		if (locationManager == null)
			return false;

		if (locationManager.getProvider(android.location.LocationManager.GPS_PROVIDER) == null)
			return false;
		
		// A minimum time and distance of 0 ask for every update the provider delivers.
		try {
			locationManager.registerGnssStatusCallback(satelliteListener, new Handler(Looper.getMainLooper()));
			locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
					0, 0, locationListener);
		} catch (SecurityException ex) {
			return false;
		}

		// Each sensor gets its own try, so one failure or missing sensor does not stop the others.
		// Sensors are optional and never make connect fail.
		if (sensorManager != null) {
			try {
				// Barometer
				Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
				if (sensor != null)
					sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			} catch (Exception ex) {
				Log.e(AppConfig.appName, null, ex);
			}

			try {
				// Temperature
				Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
				if (sensor != null)
					sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			} catch (Exception ex) {
				Log.e(AppConfig.appName, null, ex);
			}

			try {
				// Humidity
				Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
				if (sensor != null)
					sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
			} catch (Exception ex) {
				Log.e(AppConfig.appName, null, ex);
			}
		}

		// Reset before starting the thread, or a run after an earlier disconnect would exit at
		// once.
		stopped = false;

		thread = new Thread(this);
		thread.setName("gpsUpdate");
		thread.start();
		// No fix until the first location arrives.
		state = 2;
		connected = true;
		return true;
	}

	/**
	 * Inititailze interface to Android hardware and OS
	 * @param lm
	 * @param sm
	 * @param context
	 */
	public static void init(LocationManager lm, SensorManager sm, Context context) {
		locationManager = lm;
		sensorManager = sm;
		appContext = context;
	}

	public final void setCallback(GpsCallback callback) {
		this.callback = callback;
	}


	/**
	 * Disconnect this class from Android hardware and services
	 *
	 */
	public final synchronized void disconnect() {
		Log.d(AppConfig.appName, "Disconnecting GPS");

		SessionController.getInstance().getDataStore().disconnect();

		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
				locationManager.unregisterGnssStatusCallback(satelliteListener);
			}
			catch (SecurityException ex) {
			}
		}
		
		if (sensorManager != null)
			try {
				sensorManager.unregisterListener(sensorListener);
			} catch (Exception ex) {
				Log.e(AppConfig.appName, null, ex);
			}

		// Set before the interrupt so the woken worker sees it and returns.
		stopped = true;

		// wait up to two seconds for the worker to stop
		if (thread != null) {
			thread.interrupt();
			try {
				// This method holds the object's lock, so a worker waiting to enter onLocation
				// cannot finish until it returns; the join then gives up after 2 seconds.
				thread.join(2000);
			} catch (InterruptedException ex) {
			}
		}
		// Back to initializing after disconnecting.
		state = 1;
		connected = false;
	}


	/**
	 * Returns true while the last fix has not expired
	 * @return
	 */
	public final boolean hasRecentFix() {
		return !lastFix.isExpired();
	}

	/**
	 * This is the track point with the current position and height.
	 * @return
	 */
	public final GeoPoint2 getPosition() {
		return track;
	}

	public final double getAccuracy() {
		return lastFix.accuracy;
	}

	public final GpsFix getLastFix() {
		return lastFix;
	}

	/**
	 * Gets the current state of the connection, internal hardware and satellites
	 * 
	 * @return 1 = initializing, 2 = no fix, 3 = fix, 4 = accurate fix
	 */
	public final int getState() {

		// an expired fix drops back to "no fix"
		if (state == 4 || state == 3) {
			if (lastFix.isExpired())
				state = 2;
		}
		return state;
	}

	/**
	 * Retrieves the list of satellites reported by the GPS status<br>
	 * and then adds the information to a vector
	 * @return list of satellites
	 */
	public final synchronized Vector getSatellites2() {

		Vector vector = new Vector();

		GnssStatus status = satelliteStatus;
		if (status != null) {
			for (int i = 0; i < status.getSatelliteCount(); i++) {
				// Convert to extra object to keep independence from Android
				Satellite sat = new Satellite();
				// The float readings are cast to short, so fractions are dropped.
				sat.azimuth = (short) status.getAzimuthDegrees(i);
				sat.elevation = (short) status.getElevationDegrees(i);
				sat.prn = (short) status.getSvid(i);
				sat.snr = (short) status.getCn0DbHz(i);
				vector.add(sat);
			}
			// also save the count for other routines
			satelliteCount = vector.size();
		}

		// Before the first report the list is empty and satelliteCount keeps its old value.
		return vector;
	}

	/**
	 * Return GPS connected flag
	 * @return connected flag
	 */
	public final boolean isConnected() {
		return connected;
	}

	/**
	 * Sets user defined options
	 * @param _ageLimit Age limit passed to the track processor
	 * @param _sampleInterval Sample interval passed to the track processor
	 * @param _geoidOffset Offset added to the reported altitude
	 * @param _useSpeed Filter option passed to the track processor
	 * @param _useBearing Filter option passed to the track processor
	 * @param _useHeading Filter option passed to the track processor
	 * @param _useFilter Filter option passed to the track processor
	 * @param _smoothAltitude Use the compass heading when available
	 * @param _useBarometer Switch to barometric altitude
	 */
	public final void setOptions(int _ageLimit, int _sampleInterval, int _geoidOffset, boolean _useSpeed,
			boolean _useBearing, boolean _useHeading, boolean _useFilter, boolean _smoothAltitude, boolean _useBarometer) {

		// Values are read on each onLocation call, so they apply from the next location or poll.
		ageLimit = _ageLimit;
		sampleInterval = _sampleInterval;
		useSpeed = _useSpeed;
		useBearing = _useBearing;
		useHeading = _useHeading;
		useFilter = _useFilter;
		smoothAltitude = _smoothAltitude;
		geoidOffset = _geoidOffset;
		useBarometer = _useBarometer;
	}

	/**
	 * Sets the track point on function call
	 * @param track
	 */
	public final void setTrack(GeoPoint2 track) {
		// onLocation writes latitude, longitude and altitude into whatever object is set here.
		this.track = track;
	}

	/**
	 * Stops the threaded operations if there are any in progress
	 */
	public final void stopThread() {
		stopped = true;
		if (thread != null)
			thread.interrupt();
	}

	/**
	 * Update position, accuracy, bearing, speed and sensor information
	 * @param lastFix new location, or <code>null</code> when polled without a new location
	 */
	public final synchronized void onLocation(Location lastFix) {

		GpsFix newFix;

		if (lastFix == null) {

			// polled every second by the worker thread; after 7 seconds
			// without a location the fix is discarded
			newFix = new GpsFix(this.lastFix);
			newFix.receivedTime = GeoMath.now();

			// Once the fix is invalid and the state is 2, polling leaves them unchanged.
			if (newFix.valid || state != 2)
			{
				// lastFixTime advances only on real locations, so the gap keeps growing while
				// polls repeat.
				if (newFix.receivedTime - lastFixTime > 7000) // 7 sec
				{
					newFix.valid = false;
					newFix.accuracy = GpsFix.dopPaddedLimit;
					state = 2;
				}
			}
		} else {
			double heightValue;

			heightValue = lastFix.getAltitude();

			// The barometric altitude replaces the GPS altitude only while the settings report
			// dirty.
			if (useBarometer) {
				TrackingSettings settings = TrackingSettings.getInstance();
				if (settings.isDirty()) {
					heightValue = settings.getInterval();
				}
			}

			// The track keeps the altitude without geoidOffset; only the fix has it added.
			track.latitude = lastFix.getLatitude();
			track.longitude = lastFix.getLongitude();
			track.altitude = heightValue;

			newFix = new GpsFix();

			newFix.altitude = heightValue + geoidOffset;

			if (lastFix.hasAccuracy()) {
				// The reported accuracy is divided by 4, e.g. 12 gives 3.0. Only an exact 0 is
				// raised to 1.
				newFix.accuracy = (double) lastFix.getAccuracy() / 4.0f;

				if (newFix.accuracy == 0)
					newFix.accuracy = 1;
			} else
				newFix.accuracy = GpsFix.dopHalfLimit;

			newFix.heading = lastFix.getBearing();
			newFix.latitude = lastFix.getLatitude();
			newFix.longitude = lastFix.getLongitude();

			// speed is returned in mps, convert to km/h
			newFix.rawSpeed = (double) lastFix.getSpeed() * 3.6;
			newFix.receivedTime = GeoMath.now();
			newFix.time = lastFix.getTime();

			// check to prevent old points
			if (this.lastFix.time > newFix.time) {
				// Fix time never moves backwards, even if the provider reports an older time.
				newFix.time = this.lastFix.time;
			}

			// discard position information when it has expired
			if (newFix.isExpired())
				newFix.valid = false;

			// Check if the current fix is accurate enough to be considered valid
			if (newFix.accuracy < GpsFix.dopLimit) {
				// Accuracy decides validity last, replacing the result of the expiry check above.
				// Below dopHalfLimit gives state 4, otherwise 3.
				newFix.valid = true;
				state = newFix.accuracy < GpsFix.dopHalfLimit ? 4 : 3;
			} else {
				newFix.valid = false;
				state = 2;
			}

			// transfer the number of satellites to the point
			newFix.satellites = (byte) satelliteCount;

			// time updated
			lastFixTime = newFix.receivedTime;
		}

		// Read on every call, including polls, and applied only after processing.
		float foo = SessionController.getInstance().getDataStore().getHeading();

		// Receives the state just set above, including the drop to 2 after a timeout.
		filter.processPoint(newFix, state, foo, ageLimit, sampleInterval, useSpeed, useBearing, useHeading,
				useFilter);

		// use the compass heading if it is available
		if (smoothAltitude && newFix.speed < 5 && foo > 0)
		{
			// Needs smoothAltitude, a speed under 5 and a positive heading (-1 means none yet).
			newFix.heading = foo;
		}

		// store latest fix
		this.lastFix = newFix;

		// Samples are dropped until a callback is set; it runs while this object's lock is held.
		if (callback != null)
			callback.recordSample(newFix);
	}

	/**
	 * Status events are ignored; satelliteCount changes only when getSatellites2 is called.
	 */
	@Override
	public final void onGpsStatusChanged(int event) {

	}

	@Override
	public final void run() {
		while (!stopped) {
			try {
				// An interrupt only ends the sleep early; the stopped flag decides whether to
				// quit.
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
			}

			if (stopped)
				return;

			long now = new Date().getTime();

			// Each poll refreshes lastFix.receivedTime, so the next poll waits until 2.5 seconds
			// have passed again.
			if (now - lastFix.receivedTime > 2500)
				onLocation(null);

			if (stopped)
				return;
		}
	}
}
