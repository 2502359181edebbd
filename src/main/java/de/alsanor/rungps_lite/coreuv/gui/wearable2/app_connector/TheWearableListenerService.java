/*
 * Receives watch commands through the Wearable data layer, messages and channels. onDataChanged
 * dispatches changed items by path, and each path also requires a matching
 * "de.alsanor.key.command" value. Those commands set WearAppConnector's appRunning and
 * appConnected flags, launch TrainerUV, set the sport, save or start trainings, or import a zipped
 * training. An import downloads the asset, unpacks it into the user profile directory and checks
 * for data.gpb. On success it sends a confirmation back through ConfirmationThread and
 * sendTrainingConfirmation. Error messages from the watch become crash reports, and channel files
 * land in a temp zip.
 */
package de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import de.alsanor.rungps_lite.TrainerUV;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.main.MainController;

import app.training3.TrainingLogCalendar;

import app.upload.ZipArchiver;

import app.session.SessionController;

import app.account.UserProfile;

import config.AppConfig;

import crashreport.CrashReporter;

public class TheWearableListenerService extends WearableListenerService 
	{

	/**
	 * Built in onCreate but not connected there; the sync branch, onMessageReceived and
	 * sendTrainingConfirmation connect it by blocking when needed.
	 */
	private GoogleApiClient client;
	
	/**
	 * Puts an urgent item on "/rungpsWearPhone2WearCommand" with command "syncTrainingConfirmed"
	 * and, when non-null, the phone-side training name such as "profX/train7". Because it may wait
	 * in blockingConnect, the sync code calls it from a ConfirmationThread instead of the data
	 * callback.
	 */
	static void sendTrainingConfirmation(TheWearableListenerService t, String traingName)
		{
		PutDataMapRequest putDataMapRequest = PutDataMapRequest
				.create("/rungpsWearPhone2WearCommand");

		// make sure the data item is unique
		putDataMapRequest.getDataMap().putInt(
				"com.example.key.count", new Integer(++t.messageCount));
		putDataMapRequest.getDataMap().putString("de.alsanor.key.command",
				"syncTrainingConfirmed");
		if (traingName != null)
			putDataMapRequest.getDataMap().putString(
					"de.alsanor.key.extraValue", traingName);

		PutDataRequest request = putDataMapRequest.asPutDataRequest();
		request.setUrgent();
		// the sync disconnected the client when it had the asset
		if(!t.client.isConnected()) t.client.blockingConnect();
		// Only the result logging hangs on this; nothing here waits for or retries the put.
		PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
				.putDataItem(t.client, request);
		if (pendingResult != null)
			pendingResult.setResultCallback(new SyncResultCallback(traingName));
		}
	
	
	/**
	 * Incremented before each confirmation is built, so the first confirmation carries 1001.
	 */
	int messageCount = 1000;
	
    @Override
    public final void onRebind(Intent intent)
    	{
    	super.onRebind(intent);
    	}
    
    @Override
    public final void onCreate() 
    	{
    	super.onCreate();
    	
    	client = new GoogleApiClient.Builder(this).
    			addApi(Wearable.API).build();
    			
    	}
	
    @Override
    public final void onDataChanged(DataEventBuffer dataEvents) 
    	{
      // Only TYPE_CHANGED items do anything; the TYPE_DELETED branch is empty.
      for (DataEvent event : dataEvents) 
    	  {
        if (event.getType() == DataEvent.TYPE_CHANGED) 
        	{
          DataItem item = event.getDataItem();
          
          // The path selects the command, and the command string inside the map must match it too;
          // on a mismatch `continue` silently skips the item.
          String path = item.getUri().getPath();
                    
          DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
          dataMap.getInt("com.example.key.count");
          String command = dataMap
  				.getString("de.alsanor.key.command");
          
         // Example: an item at "/rungpsWearWear2PhoneCommandstartApp" with command "startApp"
         // launches TrainerUV in a new task and marks the watch app as running.
         if(path.equals("/rungpsWearWear2PhoneCommandstartApp") )
          	{
          	if (!"startApp".equals(command)) continue;
          	Intent startApp = new Intent(this,TrainerUV.class);
          	startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          	startActivity(startApp);
      		Log.d(AppConfig.appName, "Started activity from Android Wear");
      		// WearSyncManager.sendUpdate reads appRunning: while it is true, data updates keep
      		// going out even with notification updates switched off.
      		WearAppConnector.getInstance().appRunning = true;
      		// reset so that the configuration is sent to the wearable again
      		WearSyncManager.resetConfigSent();
          	}
          
          else if(path.equals("/rungpsWearWear2PhoneCommandstopApp") )
          	{
          	if (!"stopApp".equals(command)) continue;
          	WearAppConnector.getInstance().appRunning = false;
	      	Log.d(AppConfig.appName, "Stopped activity on Android Wear");
	      	}

         else if(path.equals("/rungpsWearWear2PhoneCommandquitPhoneApp"))
         	{
         	if (!"quitPhoneApp".equals(command)) continue;
          	WearAppConnector.getInstance().appRunning = false;
	      	Log.d(AppConfig.appName, "Stopped activity on Android Wear - quit app on phone");
	      	// Quitting on the watch also starts saving the current training on the phone.
	      	MainController.getInstance().startSaveTraining();
	      	}
	      	
	      else if(path.equals("/rungpsWearWear2PhoneCommandconnectApp"))
	      	{
	      	if (!"connectApp".equals(command)) continue;
          	// appConnected gates all data updates in WearSyncManager.sendUpdate.
          	WearAppConnector.getInstance().appConnected = true;
	      	Log.d(AppConfig.appName, "Android Wear app connected");
	      // reset so that the configuration is sent to the wearable again
     		WearSyncManager.resetConfigSent();
	      	}

	      else if(path.equals("/rungpsWearWear2PhoneCommanddisconnectApp"))
	      	{
	      	if (!"disconnectApp".equals(command)) continue;
          	WearAppConnector.getInstance().appConnected = false;
	      	Log.d(AppConfig.appName, "Android Wear app disconnected");
	      	}

         else if(path.equals("/rungpsWearWear2PhoneCommandsyncTraining"))
         	{
         	if (!"syncTraining".equals(command)) continue;
         	// newly created training data from Android Wear
         	
         	Asset asset = dataMap.getAsset("de.alsanor.key.syncTrainingBinaryData");
         	// The parent directory name and the file name of this watch path decide where the
         	// training is stored locally.
         	String remoteTrainingPath = dataMap.getString("de.alsanor.key.syncTrainingBinaryDataFilename");
         	
         	 // The lock serializes imports, which share one temp zip path and one client. A
         	 // `continue` inside the block leaves it and releases the lock.
         	 synchronized(this) // so that not two syncs are running
	         {
	          // If the client does not connect within 10 seconds, the item is skipped and no
	          // confirmation is sent.
	          if (!client.blockingConnect(10000, TimeUnit.MILLISECONDS).isSuccess())
	          	{
	          	Log.e(AppConfig.appName, 
	          			"Cannot connect to watch for retrieving asset");
	          	continue;
	          	}

	         // convert asset into a file descriptor and block until it's ready
	          InputStream assetInputStream = Wearable.DataApi
	                  .getFdForAsset(client, asset).await().getInputStream();
	
	      		// Temp zip path is <baseDir>/uploads/trainingSync.zip. mkdirs creates "uploads" if
	      		// it is missing, and every import overwrites the same file.
	      		String tempDir = SessionController.getInstance().getBaseDir()
        				+ File.separatorChar  + "uploads";
        		 new File(tempDir).mkdirs();
        		 
	        	 String localTemporaryZipFilePath = tempDir  
	        			 + File.separatorChar + "trainingSync.zip";
	        	
	        	File localTemporaryZipFile = 
	        			new File(localTemporaryZipFilePath);
	        	
	        	boolean success = true;
	        
	        	OutputStream zis = null;
	        	try
		        	{
		        	  // write the asset into the zip file
		              zis = 
		              		new FileOutputStream(localTemporaryZipFile);
		              byte[] buffer = new byte[1024];
		              int len;
	
		              // Copies in 1 KB chunks and stops when read returns -1 at end of stream, or
		              // 0.
		              while ((len = assetInputStream.read(buffer)) > 0) 
		              {
		                  zis.write(buffer, 0, len);
		              }
	
	
		              // we are done with the asset stream
		              zis.close();
		              assetInputStream.close();
		              
		        	} catch (Exception e)
		        	{
		        	e.printStackTrace();
		        	success = false;
		        	}
	        	finally
		        	{
		        	// Closing again in finally covers the exception path; closing an already
		        	// closed stream does nothing, and errors here are ignored.
		        	try { if (zis != null) zis.close(); } catch (IOException e) { }
		        	try { if (assetInputStream != null) assetInputStream.close(); } catch (IOException e) { }
		        	}
	        	
		        // After a failed copy the client is disconnected and the item skipped, so no
		        // extraction, calendar update or confirmation follows.
		        if(!success)
		        	{
		        	Log.e(AppConfig.appName, "Error retrieving asset");
	            	client.disconnect();
	            	continue;
		        	}   	
		
				client.disconnect();

				 // Worked example: remote path "x/profX/train7" with local profile dir P gives
				 // remoteProfileDir P/profX and extraction target P/profX/train7.
				 File remoteTrainingFile = new File(remoteTrainingPath);
				
				 File localProfileDir = new File(UserProfile.getProfileDirectory());
				 
				 File remoteProfileDir = new File(localProfileDir, 
						 remoteTrainingFile.getParentFile().getName());
				 
				 File remoteTrainingDirInLocalProfileDir = 
						 new File(remoteProfileDir, remoteTrainingFile.getName());
				 
				 Log.d(AppConfig.appName, 
						 "Receiving training " + remoteTrainingPath);
				 
				 ZipArchiver za =    
					new ZipArchiver(localTemporaryZipFilePath);
			
				// A successful extract still counts as failure unless data.gpb exists in the
				// target directory.
				success = za.extract(
						remoteTrainingDirInLocalProfileDir.getPath());
				 
				 if(success)
					 {
					// the training is only complete if data.gpb exists
					 File dataGpb = new File(remoteTrainingDirInLocalProfileDir,
							"data.gpb");
					 if(!dataGpb.exists())
						 success = false;
					 }
		
				// The temp zip is deleted and the calendar marked dirty whether or not the import
				// succeeded.
				new File(localTemporaryZipFilePath).delete();  
				
					TrainingLogCalendar.getInstance().markDirty();
				 
				 if(success)
					 {
					// For the example above this is "profX" + separator + "train7", i.e.
					// "profX/train7" on Android.
					String trainingNameOnPhone = 
						remoteProfileDir.getName() + 
								File.separatorChar + remoteTrainingDirInLocalProfileDir.getName();
	   				
					// The client was just disconnected, so the confirmation thread reconnects it
					// inside sendTrainingConfirmation.
					ConfirmationThread confirmationThread = 
							new ConfirmationThread(this, trainingNameOnPhone);
					confirmationThread.start();
						
					Log.d(AppConfig.appName, "Sending delete training command " +
  	    	    			 remoteTrainingPath + " to watch");
					 }
				 else
					 {
					 Log.e(AppConfig.appName, "ERROR: Syncing training " +
	    	    			 remoteTrainingPath + " from watch FAILED");
					 }
          }
	         
         }
         
         else if(path.equals("/rungpsWearWear2PhoneCommandsetSport"))
         	{
         	if (!"setSport".equals(command)) continue;
         	
         	String sport = dataMap.getString("de.alsanor.key.extraValue");
         	// The sport is written straight into the session sink. WearSyncManager.sendUpdate
         	// notices it differs from lastSport and sends an update.
         	SessionController.getInstance().getSink().sport = sport;
         	Log.d(AppConfig.appName,
        			"Setting sport from Android Wear: " + sport);
         	}
         
         else if(path.equals("/rungpsWearWear2PhoneCommandnewTraining"))
	      	{
	      	if (!"newTraining".equals(command)) continue;
	      	MainController.getInstance().startNewTraining();
         	Log.d(AppConfig.appName,
        			"Start new training command from Android Wear");
	      	}
         
        	}
          
        else if (event.getType() == DataEvent.TYPE_DELETED) 
        	{
        	}
        }
    	}
    
    @Override
    public final void onMessageReceived(MessageEvent event)
    	{
    	if(!client.isConnected()) client.blockingConnect();
    	
		Uri.parse(event.getPath());
       
        // Only "/wear/wear_error" is handled. Its DataMap carries a Java-serialized Throwable
        // under "exception" plus device fields, which CrashReporter receives with a header text.
        // IO and class errors while decoding are only printed.
        if (event.getPath().equals("/wear/wear_error"))
        	{
        	DataMap dataMap = DataMap.fromByteArray(event.getData());
         
        	byte[] b = dataMap.getByteArray("exception");
        	ByteArrayInputStream bais = new ByteArrayInputStream(b);
        	ObjectInputStream ois;
			try 
				{
				ois = new ObjectInputStream(bais);
		    	Throwable t = (Throwable)ois.readObject();
		    	new CrashReporter(SessionController.getInstance().getBaseDir(), this).
		    	reportCrash(null, t, "ANDROID WEAR EXCEPTION\n" +
		    			"Board: " + dataMap.getString("board") + "\n" +
		    			"Fingerprint: " + dataMap.getString("fingerprint") + "\n" +
		    			"Model: " + dataMap.getString("model") + "\n" +
		    			"Manufacturer: " + dataMap.getString("manufacturer") + "\n" +
		    			"Product: " + dataMap.getString("product") + "\n");
			} catch (IOException | ClassNotFoundException e) 
				{
				e.printStackTrace();
				}
			
        	}
    	}

    @Override
    public final void onChannelOpened(Channel channel) 
    	{
    	String path = channel.getPath();
		   if(path.equals("/rungpsWearFilesync"))
		      {
		    	File downloadedZipfile = null;
				try {
					// createTempFile already creates the file, so the later createNewFile just
					// returns false. A creation failure ends the method.
					downloadedZipfile = File.createTempFile("wearSync", ".zip");
					downloadedZipfile.createNewFile();
				} catch (IOException e1) 
					{
					Log.e(AppConfig.appName, "Cannot create temporary file for sync", e1);
					return;
					}
				
				// await blocks this callback until the transfer status is known. The status only
				// chooses the log line; the received zip is not processed here.
				if (((Status)channel.receiveFile(client,
		                Uri.fromFile(downloadedZipfile),false).await()).isSuccess()) 
		                {
		                Log.d(AppConfig.appName, "Receiving file " + downloadedZipfile.getPath());
		                }
		                else
		                	Log.e(AppConfig.appName, "Failed to receive file " + downloadedZipfile.getPath());
		      
		      }
		}
    

    @Override
    public final void onInputClosed(Channel channel, int closeReason, int appSpecificErrorCode)
    	{
		// Called when the channel's input side closes; it only logs.
		Log.d(AppConfig.appName, "Received file " + channel.toString());
    	}

}
