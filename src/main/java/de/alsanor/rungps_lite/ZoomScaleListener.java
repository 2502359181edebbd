/*
 * Pinch-zoom listener for TrainerUV$MyView that passes the gesture's scale factor to the
 * activity's ActionDispatcher while the pinch lasts.
 */
package de.alsanor.rungps_lite;

import android.util.Log;
import android.view.ScaleGestureDetector;

import config.AppConfig;

final class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener 
{
	final TrainerUV$MyView view;
	
	ZoomScaleListener(TrainerUV$MyView view)
	{
		this.view = view;
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) 
	{
		// Returning true lets the detector go on with the gesture; false would cancel it.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) 
	{
		Log.d(AppConfig.appName, "zoom ongoing, scale: " + detector.getScaleFactor());
		view.activity.gpsController.onZoom(detector.getScaleFactor());
		// Returning false keeps the detector accumulating from the start of the gesture. Each
		// scale factor sent to onZoom is therefore relative to the initial finger span, not to the
		// previous event.
		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) 
	{
	}
}
