/*
 * Logs whether a data item put to the watch succeeded, naming the fixed command and its extra
 * value (a training name, possibly null). onResult casts to DataItemResult, so it belongs only on
 * a putDataItem result, as sendTrainingConfirmation uses it.
 */
package de.alsanor.rungps_lite.coreuv.gui.wearable2.app_connector;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

import config.AppConfig;

final class SyncResultCallback implements ResultCallback 
	{
	final String command = "syncTrainingConfirmed";
	final String extraValue;
	
	
	SyncResultCallback(String extraValue)
		{
		this.extraValue = extraValue;
		}

	
	@Override
	public final void onResult(Result result) 
		{
		if(((DataApi.DataItemResult)result).getStatus().isSuccess())
			{
            Log.d(AppConfig.appName, "Success in sending command " + 
  	    				command + " " + extraValue + " to watch");
            }
		else
			{
			Log.d(AppConfig.appName, "ERROR in sending command " + 
						command + " " + extraValue + " to watch");
			}
		}
	}
