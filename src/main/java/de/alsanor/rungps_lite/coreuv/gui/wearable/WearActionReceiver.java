/*
 * Maps the "WearAction" intent extra to app actions: 2 starts recording, 4 and 5 page the run
 * notification back or forward. After those three the notification is redrawn. Case 3 (stop
 * training) and unknown values return without a redraw.
 */
package de.alsanor.rungps_lite.coreuv.gui.wearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notification.pages.RunNotificationManager;

import app.main.MainController;

public class WearActionReceiver extends BroadcastReceiver 
	{
	
	@Override
	public final void onReceive(Context context, Intent intent) 
		{
		if(intent == null) return;

		int command = intent.getIntExtra("WearAction", 0);
		switch(command)
			{
			case 2:
				MainController.getInstance().startRecording(true);
				break;
				
			case 3:
				MainController.getInstance().stopTraining();
				return;

			case 4:
				RunNotificationManager.getInstance().previousPage();
				break;
				
			case 5:
				RunNotificationManager.getInstance().nextPage();
				break;
				
			default:
				return;
			}
		// Reached only by cases 2, 4 and 5.
		RunNotificationManager.getInstance().update(true);
		}

	}
