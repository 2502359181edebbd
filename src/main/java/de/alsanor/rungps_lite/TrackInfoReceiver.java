/*
 * Broadcast receiver for music player track broadcasts, registered by TrainerUV for the
 * metachanged, playstatechanged, playbackcomplete and queuechanged actions. It passes the artist
 * and track title to MusicRemote.
 */
package de.alsanor.rungps_lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.media.MusicRemote;

import config.AppConfig;

final class TrackInfoReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String action = intent.getAction();
			String cmd = intent.getStringExtra("command");
			String artist = intent.getStringExtra("artist");
			String album = intent.getStringExtra("album");
			String track = intent.getStringExtra("track");		
			// Broadcasts without these extras still update MusicRemote, with "-" for the track and
			// "- " for the artist, so stale values from the previous song are replaced.
			if(track == null) track = "-";
			if(artist == null) artist = "- ";
			MusicRemote.setArtist(artist);
			MusicRemote.setTitle(track);
		}
		catch(Exception e)
		{
			// Any failure is only logged, so a malformed broadcast cannot crash the app from the
			// receiver.
			Log.e(AppConfig.appName, "Cannot receive new song info", e);
		}
	}
}
