/*
 * Long-lived service that owns the background side of a session. onCreate runs the one-time
 * set-up, guarded by a static running flag: it initialises the controllers, GPS and sensors, takes
 * a partial wake lock, optionally auto-connects GPS and heart-rate hardware, and restores the last
 * saved position. Start intents with the FOREGROUND or BACKGROUND action switch the foreground
 * notification and the wearable connection on or off. onDestroy clears the flag, removes the
 * notification, releases the wake lock and cancels the HRM timer.
 */
package de.alsanor.rungps_lite;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import app.announcer.TalkingInformationEngine;

import app.geo.GeoPoint2;
import app.geo.GpsFix;

import app.model.HeartRateProvider;

import app.account.UserProfile;

import app.main.MainController;

import app.notification.NotificationHelper;
import app.notification.pages.RunNotificationManager;

import app.session.SessionController;

import app.settings.StorageUtils;

import app.tracking.TrackingController;

import compass.CompassAndPedometer;

import config.AppConfig;

import de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector.WearSyncManager;

import gps.location.GpsTracker;

import i18n.Translations;
import i18n.TranslationsFallback;

import java.util.Timer;

import skins.SkinBitmapCache;

import app.update.AppUpdater;

public class TrainerUVService extends Service 
{
	/**
	 * Created only at the end of onCreate; the intent handlers check for null because it can still
	 * be missing.
	 */
	WearSyncManager appConnector;
	PowerManager.WakeLock wakeLock;	
	Timer hrmTimer;
	
	/**
	 * Static, so it outlives a service instance; cleared by the BACKGROUND command and by
	 * onDestroy.
	 */
	private static boolean running = false;
     
    @Override
    public IBinder onBind(Intent arg0) 
    {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }
  
    @Override
    public void onCreate() 
    {
        synchronized(this)
        {
	        // Skips set-up when an earlier run is still marked running. The flag is set only at
	        // the end, so a failure part-way leaves it false and the next onCreate tries again.
	        if(running) return;
	    	
	    	// Repeats the package-info and resource set-up from TrainerUV, because the service can
	    	// be restarted without the activity.
	    	StorageUtils.setContext(this);
	    	
	    	// get package info (version name and code)
	        
	    	PackageManager pm = getPackageManager();
	    	PackageInfo pInfo;
			try 
			{
				pInfo = pm.getPackageInfo(getClass().getPackage().getName(), 0);
				SessionController.VERSION_PREFIX = pInfo.versionName + " ";
		    	SessionController.count = pInfo.versionCode;
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
			
			AppConfig.debugEnabled = false;
	        
			// Resources
			
			Translations.setResources(getResources());
			TranslationsFallback.setResources(getResources());
			
	        SkinBitmapCache.setResources(getResources());
	        
	    	SessionController con = SessionController.getInstance();        
	        // The session is initialised before MainController reads settings, and the location
	        // source reports back to the session controller.
	        con.initialize();
	
	        MainController m = MainController.getInstance();        
	        m.registerMapModes();
	        m.initSettings(false);
	    
	        con.getLocationSource().setCallback(con);
	
	        // The updater thread calls m.updateMain about once a second until shutdown.
	        AppUpdater updater = new AppUpdater(m);
	
	        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        SensorManager sensMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	        GpsTracker.init(locationManager, sensMgr, this);
	        CompassAndPedometer.setSensorManager(sensMgr);
	        TalkingInformationEngine.getInstance(); // create voice callback object
	        
	        PowerManager pm2 = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        m.initPowerManager(pm2);
	        // A partial wake lock keeps the CPU running with the screen off, so tracking
	        // continues; it is released in onDestroy.
	        wakeLock = pm2.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Run.GPS:WakeLock0");
	        wakeLock.acquire();
	        
	        // Settings loaded above decide whether GPS and HRM connect without user action.
	        if(con.getTracker().getAutoConnectGPS()) con.getLocationSource().connect();
	        
	        // auto connect HRM
	        
	        if(con.getTracker().getAutoConnectHRM())
	        {
	        	HeartRateProvider hrmConnection = SessionController.getInstance().getSettings();
	        	// Serial and BLE sensors first get a Bluetooth enable call. The connection itself
	        	// waits three seconds on a separate timer thread.
	        	if(hrmConnection.usesSerialConnection() || hrmConnection.isBleSensor()) hrmConnection.enableBluetooth(false);
	            hrmTimer = new Timer();
	            hrmTimer.schedule(new LooperTimerTask(hrmConnection), 3000L);
	        }
	        
	        // Load last position
	        
	        UserProfile rec = con.getRecorder();
	        GeoPoint2 p = new GeoPoint2();
	        p.latitude = rec.getDouble("latitude");
	        p.longitude = rec.getDouble("longitude");
	        p.altitude = rec.getDouble("altitude");
	        	
	        // A stored position of exactly 0,0 counts as none saved and is not restored.
	        if(p.latitude != 0 || p.longitude != 0)
	        {
	        	con.getLocationSource().setTrack(p);
	        	
	        	GpsFix f = new GpsFix();
	        	// The restored fix is marked as not from GPS, so the sink can tell a seeded
	        	// position from a live one.
	        	f.fromGps = false;
	        	f.valid = true;
	        	f.latitude = p.latitude;
	        	f.longitude = p.longitude;
	        	f.altitude = p.altitude;
	        	con.getSink().onSensorUpdate(f);
	        }
	        
	        con.getUploader().reloadFromDisk();
	        
            appConnector = new WearSyncManager(this);

            MainController.getInstance().setWearableConnector(appConnector);
            
            TrackingController.getInstance().loadSettings();
            
            // Marked running only after every step succeeded.
            running = true;
        }
    }
     
    @Override
    public void onStart(Intent intent, int startid) 
    {
    	// Overriding onStartCommand without calling super means the platform does not also call
    	// onStart, so each intent is handled once.
    	handleIntentCommand(intent);
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
    public void onTaskRemoved(Intent rootIntent) 
    {
    	super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	handleIntentCommand(intent);
		// START_STICKY lets the system restart the service after killing it, with a null intent,
		// which handleIntentCommand ignores.
		return START_STICKY;
    }
    
    final void handleIntentCommand(Intent intent)
    {
    	if(intent == null) return;
    	
		if(AppConfig.isBlackBerry)
		{
			return;
		}

        // handle commands
        
    	if("com.example.android.apis.FOREGROUND".equals(intent.getAction()))
    	{
    		// The notification with id 496 is shown through NotificationHelper, then the wearable
    		// client connects if the connector exists.
    		startForeground(496, NotificationHelper.getInstance().createNotification(this));
        	RunNotificationManager.getInstance().init(this);
        	
        	if(appConnector != null) appConnector.connectClient();
    	}
    	else if("com.example.android.apis.BACKGROUND".equals(intent.getAction()))
    	{
	    	// Clearing the flag lets the next onCreate run the full set-up again.
	    	running = false;
	    	
	    	stopForeground(true);
			RunNotificationManager.getInstance().cancel();
			
			if(appConnector != null) appConnector.disconnectClient();
	    }
    }
     
    @Override
    public void onDestroy() 
    {
    	running = false;
    	
        stopForeground(true);
        RunNotificationManager.getInstance().cancel();
        
        // Releases the lock taken in onCreate.
        wakeLock.release();
        
        if(hrmTimer != null) hrmTimer.cancel();
                
        super.onDestroy();
    }
    
}
