/*
 * Main activity that wires the app together. onCreate fills global AppConfig and SessionController
 * values and hands this activity or its resources to many static helpers. It then installs the
 * custom view, starts TrainerUVService in foreground mode, requests permissions and registers a
 * receiver for music track broadcasts. Later callbacks forward to helpers: pausing flushes and
 * saves session data, sub-activity and permission results are routed by request code, and focus
 * changes update the dispatcher and optional fullscreen mode. Destruction unregisters the receiver
 * and stops the service only when no training timer is running.
 */
package de.alsanor.rungps_lite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.io.File;

import app.browser.Browser;
import app.fitness.GoogleFitClient;

import app.license.TrialLicense;

import app.main.MainController;

import app.media.MusicRemote;

import app.serial.HrmConnection;

import app.session.SessionController;

import app.settings.AppConfiguration;
import app.settings.StorageUtils;

import app.share.CourseShare;
import app.share.ImagePicker;
import app.share.LocationFinder;
import app.share.TrainingShare;

import app.skin.Skin;

import app.speech.SpeechManager;

import app.steps.StepDetector;

import app.tracking2.LivePinger;

import app.upload.TrackUploader;

import config.AppConfig;

import crashreport.CrashReporter;

import dropbox.DropboxUploader;

import i18n.Translations;
import i18n.TranslationsFallback;

import permissions.PermissionRequester;
import androidx.core.app.ActivityCompat;

import battery.BatteryState;

import skins.SkinBitmapCache;

import app.core.ActionDispatcher;

import geo.GeoMath;

public class TrainerUV extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback 
{	
	/**
	 * Shared dispatcher singleton; TrainerUV$MyView draws through it and forwards all input to it.
	 */
	ActionDispatcher gpsController = ActionDispatcher.getInstance();
	/**
	 * Receives the pause and resume callbacks.
	 */
	BatteryState lifecycleHelper = new BatteryState();
	/**
	 * Receives onCreate, activity results for request code 101, and saved-state callbacks.
	 */
	GoogleFitClient sessionHelper = GoogleFitClient.getInstance();
	DropboxUploader permissionHelper = DropboxUploader.getInstance();
	/**
	 * Static, so it survives activity re-creation within the same process and the splash appears
	 * once per process.
	 */
	static boolean splashShown = false;
	

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
		// Has to precede setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Apps config
		AppConfig.appName = getResources().getString(R.string.app_name);
		AppConfig.packageName = getApplicationContext().getPackageName();
		AppConfig.appFolder = "/Run.GPS/";
		AppConfig.lastErrorCode = 4;
    	
        StorageUtils.setContext(this);

        if(!splashShown)
        {
            splashShown = true;
            Intent i = new Intent(this, Splash.class);
            startActivity(i);
        }

        // get package info (version name and code)
        
    	PackageManager pm = getPackageManager();
    	PackageInfo pInfo;
		try 
		{
			// The Java package of this class serves as the app package name for the lookup.
			pInfo = pm.getPackageInfo(getClass().getPackage().getName(), 0);
			SessionController.VERSION_PREFIX = pInfo.versionName + " ";
	    	SessionController.count = pInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// On failure the previous version prefix and count stay in place.
			e.printStackTrace();
		}
		AppConfig.debugEnabled = false;
		
		// Resources
		
		Translations.setResources(getResources());
		TranslationsFallback.setResources(getResources());
		Skin.setResources(getResources());
		
		// Trial license

		SharedPreferences settings = this.getPreferences(0);
		// Preferences are private to this activity; 0 is the default when no id has been stored.
		long userID = settings.getLong("userID", 0);
		if(userID == 0 && AppConfig.lastErrorCode != 4)
		{
			userID = GeoMath.createUserId();
			SharedPreferences.Editor editor = settings.edit();
		    editor.putLong("userID", userID);
		    editor.commit();
		}
		// The stored id is passed on whether or not it is 0.
		TrialLicense.setExpiryTimeA(userID);
		
		// The modification time of the installed package file is a second input to the trial
		// license; it is skipped when the path is null or the file is missing.
		String appPath = getPackageCodePath();
		if(appPath != null)
		{
			File f = new File(appPath);
			if(f.exists())
				TrialLicense.setExpiryTimeB(f.lastModified());
		}

        SkinBitmapCache.setResources(getResources());
        HrmConnection.setActivity(this);
		// The view constructor sets contexts on many helpers and registers the view with
		// MainController.
		setContentView(new TrainerUV$MyView(this, this));
        MusicRemote.setContext(this);
        TrainingShare.setContext(this);
        Browser.setContext(this);
        TrackUploader.setAppContext(this);
        LocationFinder.setContext(this);
        LivePinger.setActivity(this);
        // The type check keeps an existing CrashReporter in place when the activity is created
        // again, so reporters are not stacked.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(SessionController.getInstance().getBaseDir(), this));
        StepDetector.useRunningThreshold();
        
        ImagePicker.setActivity(this);
        CourseShare.setActivity(this);
        SpeechManager.init(this);
        SpeechManager.enable();
        
        // foreground service
        
        try
        {
	        // The service starts with the FOREGROUND action string, which makes it call
	        // startForeground; failures are logged and start-up continues.
	        Intent intent = new Intent(this, TrainerUVService.class);
	        intent.setAction("com.example.android.apis.FOREGROUND");
	    	startService(intent);
        }
        catch(Exception e)
        {
        	Log.e(AppConfig.appName, "service creation", e);
        }
    	
        // Request permissions
        
        PermissionRequester.request(this);

        // start everything
        
        MainController.getInstance().setActivity(this);
        // setActivity2 comes before onCreate, so the helper has its activity when it reads the
        // saved state.
        sessionHelper.setActivity2(this);
        sessionHelper.onCreate(savedInstanceState);
        permissionHelper.setActivity(this);
        
        // Receiver for media player data
        
        IntentFilter i = new IntentFilter();
        i.addAction("com.android.music.metachanged");
        i.addAction("com.android.music.playstatechanged");
        i.addAction("com.android.music.playbackcomplete");
        i.addAction("com.android.music.queuechanged");        
        // The receiver field is initialised when the activity is constructed, so it is not null
        // here. It is unregistered in onDestroy only on the branch where no training timer is
        // running.
        registerReceiver(trackReceiver, i);
        
        // Runs again after permission results, so the id is also stored if it was set in between.
        ensureCoreId();
    }
    
    /**
     * Keeps AppConfig.dataDirectory stable across launches. A stored gpsCoreID takes priority;
     * otherwise the current value, or a fresh random twelve-character string, is saved under that
     * key.
     */
    private void ensureCoreId()
    {
		String id = getPreferences(0).getString("gpsCoreID", null);
		
		if(id != null)
		{
			AppConfig.dataDirectory = id;
			return;
		}

    	if(AppConfig.dataDirectory == null)
    	{
			StringBuffer b = new StringBuffer();
	
			// six pairs of a capital letter and a digit
			for(int i = 0; i < 6; i ++)
			{
				// The double is truncated by the char cast. For example, a random value of 0.5
				// gives 12.5 + 65 → 'M', and for the digit 4.5 + 48 → '4'.
				b.append((char)((Math.random() * 25.0) + 'A'));
				b.append((char)((Math.random() * 9.0) + '0'));
			}
			
			AppConfig.dataDirectory = b.toString();
    	}

		// Both paths end up saving whatever dataDirectory now holds, so the next launch returns
		// early above.
		id = AppConfig.dataDirectory;

		SharedPreferences settings = this.getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("gpsCoreID", id);
		editor.commit();
    }
    
    @Override
	protected void onDestroy() 
    {
		// The receiver and service are torn down only when the session's training timer is
		// stopped, so a recording in progress keeps its service.
		if(!SessionController.getInstance().getSink().getTimer().isRunning())
		{
			super.onDestroy();
	        unregisterReceiver(trackReceiver);
	        
	        // stop background service
	        
            try
            {
            	Intent intent = new Intent(this, TrainerUVService.class);
            	// stopService does not deliver this intent to onStartCommand; the service's own
            	// onDestroy does the teardown.
            	intent.setAction("com.example.android.apis.BACKGROUND");
    	    	stopService(intent);
            }
            catch(Exception e)
            {
            	Log.e(AppConfig.appName, "service termination", e);
            }
		}
		else
		{
			// training still running? report it but keep this task running...
			
			if(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)
			{
		        ((CrashReporter)Thread.getDefaultUncaughtExceptionHandler()).reportCrash(Thread.currentThread(), null,
		        		"onDestroy() called while training is running");
			}
			
			// On this branch the receiver stays registered and the service keeps running.
			super.onDestroy();
		}
	}
	
	/**
	 * Shown from TrainerUV$MyView when the GPS provider is disabled. The prompt cannot be
	 * cancelled by Back or an outside tap, so the user must choose a button: the positive one
	 * opens location settings and the negative one closes the prompt. Message and button texts
	 * come from the Translations table.
	 */
	static void showLocationDialog(final TrainerUV m) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(m);
		builder.setMessage(Translations.getLine(790))
		       .setCancelable(false)
		       .setPositiveButton(Translations.getLine(437), new LocationSettingsListener(m))
		       .setNegativeButton(Translations.getLine(438), new CancelDialogListener() );
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// =======================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Each request code goes to one handler; other codes are ignored, and super is not called.
        if (requestCode == 99)
        {
        	SpeechManager.enable();
        	SpeechManager.getInstance();
        }
        else if (requestCode == 101)
        {
            sessionHelper.onActivityResult(requestCode, resultCode);
        }
        else if (requestCode == 102)
        {
        	ImagePicker i = ImagePicker.getInstance();
        	i.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	protected void onPause() 
    {
    	// Pending data is written out on pause, since the process may be killed afterwards. Each
    	// part is skipped when it has not been created yet.
    	SessionController con = SessionController.getInstance();
    	if(con.getSink() != null) con.getSink().flushProtocol();
    	
        if(con.getRecorder() != null)
        {
    		// The current position is recorded before the recorder saves, so the saved data
    		// includes it.
    		con.recordPosition();
    		con.getRecorder().save();
        }
        if(con.getTracker() != null) con.getTracker().save();
		super.onPause();
		
		// Called after super.onPause, unlike the saves above.
		lifecycleHelper.handlePause(this);
	}
	
    /** Incoming track info - title, artist, album, trackID, ... */
    private BroadcastReceiver trackReceiver = new TrackInfoReceiver();

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) 
	{
		// Only request code 1 is handled; results for other codes are ignored.
		if(requestCode == 1)
		{
			boolean accessFine = false;
			boolean accessBack = false;
			
			// permissions and grantResults are parallel arrays. An empty result leaves both flags
			// false, so no connection is made.
			for(int i = 0; i < permissions.length; i ++)
			{
				String s = permissions[i];
				boolean ok = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				
				switch(s)
				{
				case Manifest.permission.ACCESS_FINE_LOCATION: accessFine = ok; break;
				case Manifest.permission.ACCESS_BACKGROUND_LOCATION: accessBack = ok; break;
				}
			}
			
			ensureCoreId();
			
			// Either fine or background location is enough to connect the location source.
			if(accessFine || accessBack) SessionController.getInstance().getLocationSource().connect();
		}
	}

    @Override
	protected void onResume() 
    {
		super.onResume();
		
		// Runs after super.onResume, mirroring handlePause.
		lifecycleHelper.handleResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Lets the helper add its own state to the same bundle.
		sessionHelper.onSaveInstanceState(outState);
	}

    @SuppressWarnings("all")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    	super.onWindowFocusChanged(hasFocus);
    	ActionDispatcher.getInstance().setWindowFocus(hasFocus);
    	
    	// getTracker is null before the session is initialised. When hiding is enabled, fullscreen
    	// is applied again on every focus change, gained or lost.
    	AppConfiguration c = SessionController.getInstance().getTracker();
    	
    	if(c != null && c.getHideStatusBar()) 
    		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

}
