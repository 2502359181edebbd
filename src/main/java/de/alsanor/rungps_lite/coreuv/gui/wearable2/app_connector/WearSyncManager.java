/*
 * Exchanges live state with the watch over the Wearable data layer. External code calls
 * sendUpdate. It first pushes a full "updateConfiguration" item when a push is pending and the
 * client is connected. Then, while the watch app is connected, it sends an "updateData" item with
 * distance, time, sport and route guidance. Both items go to "/rungpsData", pass through
 * WearAppConnector, and are put only when that connector is ready. connected becomes true only in
 * onConnected, so connectClient must run first. onDataChanged reads heart rate from the watch and
 * maps command items to recording actions.
 */
package de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import app.training2.TrainingProfile;

import app.training2.Record;

import app.main.MainController;

import app.session.SessionController;

import app.settings.AppConfiguration;

import app.account.UserProfile;

import route.Progress;

import route.Route;

import config.AppConfig;

import app.license.DistanceFormat;

import app.util.AltitudeUnit;

import app.util.UnitFormat;

public final class WearSyncManager 
		implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
	{
	
	/**
	 * Built with this object as connection and failure listener; onConnected and
	 * onConnectionFailed keep `connected` in step with it.
	 */
	private GoogleApiClient client;
	/**
	 * Starts null, so the first sendUpdate always counts as a sport change, since equals(null) is
	 * false.
	 */
	String lastSport;
	
	
	public WearSyncManager(Context context)
		{
		client = new GoogleApiClient.Builder(context)
		        .addApi(Wearable.API)
		        .addConnectionCallbacks(this)
		        .addOnConnectionFailedListener(this)
		        .build();
		}
	
	/**
	 * Incremented for each outgoing item and overwritten by the counter in incoming watch items.
	 * While it is 0, the skip check in sendUpdate never applies.
	 */
	private int messageCount = 0;
	private boolean connected = false;
	
	/**
	 * True means a configuration push is pending. It is static, so resetConfigSent from the
	 * listener service reaches it without an instance. onConnected also sets it, and only a
	 * successful put clears it.
	 */
	private static boolean configSent = true;
	
	public final void sendUpdate()
		{
		// configuration exchange
		
		AppConfiguration cfg = SessionController.getInstance().getTracker();
		// With the wear app option off, neither configuration nor data is sent.
		if(!cfg.getUseAndroidWearApp()) return;
		
		if(configSent)
			{
			TrainingProfile sink = SessionController.getInstance().getSink();
			
			AppConfiguration tracker = SessionController.getInstance().getTracker();
			UserProfile analytics = SessionController.getInstance().getRecorder();
		
			// tracker is the same object as cfg, so only `connected` is new in this check.
			if(tracker.getUseAndroidWearApp() && connected)
				{
				
				PutDataMapRequest putDataMapRequest = PutDataMapRequest
						.create("/rungpsData");
	        			
				DataMap dataMap = putDataMapRequest.getDataMap();
				dataMap.putString("de.alsanor.key.command",
						"updateConfiguration");
	            dataMap.putInt("com.example.key.count", new Integer(++messageCount));
	            
	            // The unit names come from the static UnitFormat modes, so the watch shows the
	            // same units as the phone.
	            dataMap.putString("de.alsanor.key.distance_format",
	            		DistanceFormat.nameOf(UnitFormat.speedMode));
	            dataMap.putString("de.alsanor.key.altitude_format",
	            		AltitudeUnit.nameOf(UnitFormat.elevationMode));
	            dataMap.putBoolean("de.alsanor.key.show_notification",
	            		!AppConfig.debugEnabled);
	            
	            dataMap.putString("de.alsanor.key.aboutText", AppConfig.appName + " "
						+ SessionController.VERSION_PREFIX + " build "
						+ SessionController.count
						);
	            
	            // Sport
	            	dataMap.putString("de.alsanor.key.sport",
	            			sink.sport);
	            	dataMap.putString("de.alsanor.key.sportTrans",
	            			SessionController.getInstance().getSensorHub()
	            			.translate(sink.sport));
	            
	            dataMap.putBoolean("de.alsanor.key.useHeartRate", tracker.getUseHeartRateFromAndroidWear());
	            dataMap.putBoolean("de.alsanor.key.useHeartRateInBackground", tracker.getUseHeartRateFromAndroidWearInBackground());
	            dataMap.putBoolean("de.alsanor.key.displayTrainingInformationOnNotification",
	            		tracker.getDoAndroidWearNotificationUpdates());
	            dataMap.putBoolean("de.alsanor.key.keepScreenOn",
	            		tracker.getKeepScreenOnAndroidWear());
	            dataMap.putString("de.alsanor.key.language",
	            		tracker.getTextLanguage());
	            dataMap.putString("de.alsanor.key.voice_language",
	            		tracker.getTextLanguage());
	            
	            dataMap.putBoolean("de.alsanor.key.isFemale", analytics.isFemale);
	            dataMap.putDouble("de.alsanor.key.userWeight", analytics.weight);
	            dataMap.putInt("de.alsanor.key.userAge", analytics.age);
	            dataMap.putInt("de.alsanor.key.userSize", analytics.size);
	            
	            dataMap.putDouble("de.alsanor.swimLaneLengthKey", tracker.getSwimLaneLength());

	            dataMap.putDouble("de.alsanor.stepLengthRunningKey", tracker.getStepLengthRunning());
	            dataMap.putDouble("de.alsanor.stepLengthWalkingKey", tracker.getStepLengthWalking());

	    		WearAppConnector f = WearAppConnector.getInstance();
	    		// If the connector is not ready, configSent stays true and the next sendUpdate
	    		// retries the whole configuration.
	    		if(f.isReady())
	    			{
	    			f.putConfiguration(dataMap);
	    		
	    			PutDataRequest request = putDataMapRequest.asPutDataRequest();
					request.setUrgent();
					
					Wearable.DataApi.putDataItem(client, request);
		    		
					Log.d(AppConfig.appName,
							"Sent configuration update to wearable");
					
					configSent = false;
	    			}
	            
	            dataMap.clear();
				}
			}
		
		
		
		// appConnected is set by the listener service on a "connectApp" command and cleared on
		// "disconnectApp".
		if(!WearAppConnector.getInstance().appConnected) return;
		
		TrainingProfile t = SessionController.getInstance().getSink();
		
		String sport = t.sport;
		// Example: lastSport null and sport "running" gives true; the next call with "running"
		// gives false.
		boolean sportChanged = !sport.equals(lastSport);
		lastSport = sport;
		
		// The update is skipped only when all four hold: notification updates off, watch app not
		// running, at least one message counted, and sport unchanged. So a sport change always
		// gets through.
		if(!cfg.getDoAndroidWearNotificationUpdates()
				&& !WearAppConnector.getInstance().appRunning && messageCount > 0 
				&& !sportChanged)
			return;
		
		if(connected)
			{
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create("/rungpsData");
			DataMap dataMap = putDataMapRequest.getDataMap();
			dataMap.putString("de.alsanor.key.command",
					"updateData");
            dataMap.putInt("com.example.key.count", new Integer(++messageCount));
            dataMap.putDouble("de.alsanor.key.distance", t.distance);
            dataMap
			.putLong("de.alsanor.key.time", t.getTimer().getElapsedMillis());
            dataMap.putBoolean("de.alsanor.key.show_notification",
            		!AppConfig.debugEnabled);
            	dataMap.putBoolean("de.alsanor.key.isRunning", t.getTimer().isRunning());
            	dataMap.putString("de.alsanor.key.sport", t.sport);
            	dataMap.putString("de.alsanor.key.sportTrans",
            			SessionController.getInstance().getSensorHub()
            			.translate(t.sport));
		
            // Route fields are added only when a Progress cache exists. The turn fields also need
            // a route and a last record.
            Progress oc = SessionController.getInstance().getCache();
            if(oc != null)
            	{
            	Route r = oc.getRoute();
            
            	Record rp = t.getLastEntry();
            
            	// Stays 0.0 when the cache has no route.
            	double dev = 0.0;
            	if(r != null) 
            		dev = r.getDistanceToRoute();
            	double groundSpeed = t.ascent;
            	double mspeed = oc.getBearing();
            	dataMap.putDouble("de.alsanor.key.distanceFromRoute", dev);
            	dataMap.putDouble("de.alsanor.key.heading", groundSpeed);
            	dataMap.putDouble("de.alsanor.key.recommendedHeading", mspeed);
          
            
            	if(r != null && rp != null)
            		{
            		int ntpa = r.selectTurn(rp.position, rp.heartRate);
            		double d2ntp = r.updateLastDistance(rp.position);
            		// When updateLastDistance returns exactly 0.0, the route offset is sent
            		// instead.
            		if(d2ntp == 0.0)
            			d2ntp = r.getOffset();
            		dataMap.putDouble("de.alsanor.key.nextTurningPointAngle", ntpa);
            		dataMap.putDouble("de.alsanor.key.distanceToNextTurningPoint", d2ntp);
            		dataMap.putDouble("de.alsanor.key.remainingDistance",
            				oc.getRemainingDistance());
            		}
            	}
    		
    		WearAppConnector f = WearAppConnector.getInstance();
    		// When not ready, nothing is put, but messageCount was already incremented.
    		if(f.isReady())
    			{
    			f.putData(dataMap);
    			PutDataRequest request = putDataMapRequest.asPutDataRequest();
				request.setUrgent();
				Wearable.DataApi.putDataItem(client, request);
    			}
            
            dataMap.clear();

			}
		}
	
	public static void resetConfigSent()
		{
		configSent = true;
		}
	
	/**
	 * connect is asynchronous; the listener and `connected` follow later in onConnected.
	 */
	public final void connectClient() 
		{
    	if(!client.isConnected())
    		{
    		client.connect();
    		}
    	}

	public final void disconnectClient() 
		{
		// Removes the listener that onConnected added before the client goes down.
		Wearable.DataApi.removeListener(client, this);
		client.disconnect();
		}
    
	@Override
	public final void onConnectionFailed(ConnectionResult result) 
		{
	    // Handle connection failure
		Log.e(AppConfig.appName, "Failed to connect to Google Play Services");
		connected = false;
		}

	@Override
	public final void onConnected(Bundle connectionHint) 
		{
		// Registering here means incoming items reach onDataChanged only after a connection.
		// Setting configSent on every connect makes the next sendUpdate push the configuration
		// again.
		Wearable.DataApi.addListener(
				client, (
				com.google.android.gms.wearable.DataApi.DataListener) this);
		configSent = true;
		connected = true;
		}

	@Override
	public final void onConnectionSuspended(int cause) 
		{
		}

	@Override
	public final void onDataChanged(DataEventBuffer dataEvents) 
    	{
      // Incoming items are ignored entirely while the wear app option is off.
      if(!SessionController.getInstance().getTracker().getUseAndroidWearApp()) return;
      for (DataEvent event : dataEvents) 
    	  {
        if (event.getType() == DataEvent.TYPE_CHANGED) 
        	{
          DataItem item = event.getDataItem();
          
          if (item.getUri().getPath().compareTo("/rungpsWearData") == 0) 
        	  {
    			
    		   DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
    		   // Adopting the watch counter makes the next outgoing item carry that value plus
    		   // one.
    		   messageCount = dataMap.getInt("com.example.key.count");
    		   
    		    int heartRate = dataMap.getInt("de.alsanor.key.heartRate");
    	        
    	        // The heart rate goes straight into the session settings; the map key is read as
    	        // an int, so a missing key arrives as 0.
    	        SessionController.getInstance().getSettings().updateHeartRate(heartRate);
    		   
        	  	}
    		   
    		   else
    	          {
    	          item.getUri().getPath();
   					DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
   					messageCount = dataMap.getInt("com.example.key.count");
   					String command = dataMap
   								.getString("de.alsanor.key.command");
   						
	          		if(item.getUri().getPath().equals("/rungpsWearWear2PhoneCommandtrainingStart") )
	          			{
	          			// Command items, like those in the listener service, must carry the
	          			// command matching their path or are skipped.
	          			if (!"trainingStart".equals(command)) continue;
	          			// A repeated start item while the timer already runs has no effect.
	          			if(!SessionController.getInstance().getSink().getTimer().isRunning()) 
	          				MainController.getInstance().startRecording(true);
	          			}
	          		else if(item.getUri().getPath().equals("/rungpsWearWear2PhoneCommandtrainingStop") )
	          			{
	          			if (!"trainingStop".equals(command)) continue;
	          			if(SessionController.getInstance().getSink().getTimer().isRunning())
	          				MainController.getInstance().startRecording(true);
	          			}
	          		else if(item.getUri().getPath().equals("/rungpsWearWear2PhoneCommandsplit") )
	          			{
	          			if (!"split".equals(command)) continue;
	          			MainController.getInstance().stopTraining();
	          			}
   					}
    	          
        	        
        	    }
    	   else 
                {
                event.getType();
                }
    	  
         
        }
      
    	}
	

}
