/*
 * Positive-button handler for the location prompt built by TrainerUV.showLocationDialog: a click
 * opens the system location source settings screen, started from the held activity.
 */
package de.alsanor.rungps_lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsListener implements DialogInterface.OnClickListener 
{
	/**
	 * Activity used to launch the settings screen; a plain Context would not be enough without
	 * adding a new-task flag.
	 */
	final TrainerUV m;
	
	LocationSettingsListener(TrainerUV m)
	{
		this.m = m;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		m.startActivity(intent);
	}
}
