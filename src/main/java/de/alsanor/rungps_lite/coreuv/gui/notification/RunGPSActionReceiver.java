/*
 * Turns notification action intents into app commands. The integer extra "RunGPSAction" picks the
 * command: 8 starts a recording, 9 stops the training and 10 brings up the TrainerUV activity. Any
 * other value is ignored, including a missing extra, which reads as 0.
 */
package de.alsanor.rungps_lite.coreuv.gui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.alsanor.rungps_lite.TrainerUV;

import app.main.MainController;

public class RunGPSActionReceiver extends BroadcastReceiver 
	{
	
	@Override
	public final void onReceive(Context context, Intent intent) 
		{
		if(intent == null) return;

		switch (intent.getIntExtra("RunGPSAction", 0))
			{
			case 8:
				MainController.getInstance().startRecording(true);
				break;
			case 9:
				MainController.getInstance().stopTraining();
				break;	
			case 10:
				Intent launchApp = new Intent(context,TrainerUV.class);
				// The launch comes from a receiver Context rather than an Activity, so Android
				// requires a new task for it.
				launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launchApp);
				break;
				
			default:
				break;

			};
		}

	}
