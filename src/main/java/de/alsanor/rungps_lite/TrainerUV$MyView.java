/*
 * Full-screen custom view that hosts the whole app UI. Its constructor hands the context to the
 * static helpers that need one and registers itself with MainController. onDraw fits the global
 * ActionDispatcher scale to the canvas size and delegates painting to the dispatcher's current
 * dialog or map screen. Key and touch input go to the activity's dispatcher, followed by an
 * invalidate to request a redraw; pinch gestures reach the same dispatcher through a
 * ScaleGestureDetector and ZoomScaleListener. The first draw after the session tracker is ready
 * runs MainController.initApp and, if GPS is off, shows the location settings prompt.
 */
package de.alsanor.rungps_lite;

import android.content.Context;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.zalreto.DeviceManager;

import app.bluetooth.BluetoothSupport;

import app.dialog.MessageDialog;
import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;

import app.main.MainController;

import app.session.SessionController;

import app.training3.UpgradeDialog;

import app.ui.ToastHelper;

import app.vibration.VibratorHelper;

import audio.AudioHelper;

import hrm.bluetooth.BleClient;

import app.core.ActionDispatcher;

public class TrainerUV$MyView extends View
{
	/**
	 * The -1 starting sizes never match a real canvas, so the first onDraw always runs the scaling
	 * step.
	 */
	private int lastWidth = -1;
	private int lastHeight = -1;
	/**
	 * Stays true until the first draw after the tracker is ready has run initApp.
	 */
	private boolean needsGpsStart = true;
	private ScaleGestureDetector scaleDetector;
		
	/**
	 * Owning activity; its gpsController receives all drawing and input, and ZoomScaleListener
	 * reaches it through this field.
	 */
	final TrainerUV activity;
	
	public TrainerUV$MyView(TrainerUV activity, Context context) 
	{
		super(context);
		
		this.activity = activity;
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Keys reach the view only while it holds the focus, which a window in touch mode does
		// not give on its own.
		requestFocus();
		scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(this));

		// These helpers keep the context statically. The constructor runs from setContentView in
		// TrainerUV.onCreate, so they are set before later code in that onCreate uses them.
		BluetoothSupport.setContext(context);
		BleClient.setAppContext(context);
		DeviceManager.setContext(context);
		
		// Lets MainController reach this view so it can request redraws.
		MainController.getInstance().setMapView(this);
		
		setDrawingCacheEnabled(false);
		
		MessageDialog.setContext(context);
		ProgressDialogHelper.setContext(context);
		AudioHelper.configureAudio(context);
		PromptDialogItem.setAppContext(context);
		ToastHelper.setContext(context);
		UpgradeDialog.setContext(context);
		// The vibrator comes from the activity because the helper needs a concrete service object,
		// not a context.
		VibratorHelper.setVibrator((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Locking on the view serialises drawing with any other code that synchronises on this
		// view.
		synchronized (this) 
		{
	        final int w = canvas.getClipBounds().width();
	        final int h = canvas.getClipBounds().height();
	        
	        ActionDispatcher gpsControl = activity.gpsController; 
	        
			// check scaling
			
			if(lastWidth != w || lastHeight != h)
			{
				// The new size is stored first, so scale and density are only recomputed when the
				// canvas size changes.
				lastWidth = w;
				lastHeight = h;
		
				ActionDispatcher.setSize(w, h);
				
				double zoom;
				// Scale fits a 320x240 reference screen by its short side, and density averages
				// scale with the long-side ratio. Worked examples: 480x320 gives scale 320/240 ≈
				// 1.33 and density (1.33 + 480/320)/2 ≈ 1.42. A square 640x640 gives 2 and 2.
				// Portrait 320x480 gives the same values as landscape 480x320.
				if(w == h)
				{
					ActionDispatcher.scale = w / 320.0;
					zoom = (ActionDispatcher.scale + w / 320.0) / 2;
				}
				else
				{
					if(w > h)
					{
						ActionDispatcher.scale = h / 240.0;
						zoom = (ActionDispatcher.scale + w / 320.0) / 2;
					}
					else
					{
						ActionDispatcher.scale = w / 240.0;
						zoom = (ActionDispatcher.scale + h / 320.0) / 2;
					}
				}
				// Density never drops below 1. For example, 240x160 gives scale ≈ 0.67 and a raw
				// value of (0.67 + 0.75)/2 ≈ 0.71, which becomes 1.
				if(zoom < 1) zoom = 1;
				ActionDispatcher.density = zoom;
				
				gpsControl.redraw();
			}
			
			// Until the session tracker is ready nothing is painted, although size changes are
			// still recorded.
			if(!SessionController.getInstance().isTrackerReady()) return;
			
			// Besides the first ready draw, initApp runs again on any draw where MainController
			// has lost its screen.
			if(needsGpsStart || !MainController.getInstance().hasScreen())
			{
				MainController.getInstance().initApp();
				gpsControl.redraw();
				
				needsGpsStart = false;
				
				LocationManager locationManager =
				        (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	    		// GPS is checked only on these init passes, not on every frame.
	    		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
	    		{
                    TrainerUV.showLocationDialog(activity);
                } 
			}
			
			// draw it!
			
			synchronized (canvas)
			{
				// An open dialog is painted in place of the map, not over it.
				if(gpsControl.hasOpenDialog())
					gpsControl.current.onDraw(canvas);
				else
					gpsControl.mapScreen.onDraw(canvas);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
	    
	    switch (keyCode) 
	    {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	        // Volume keys change the music stream directly rather than the ringer stream. Every
	        // other key goes to the dispatcher together with whether the lowest bit of the event's
	        // flags is set.
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	        		AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        break;
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	        		AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	        break;
		default:
			activity.gpsController.handleKeyDown(keyCode, (event.getFlags() & 1) != 0);
			invalidate();
	    }
	    // Every key is reported as handled, so the activity's default key handling, such as Back
	    // closing it, does not run.
	    return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
	    AudioManager audio = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
	    
	    switch (keyCode) 
	    {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	        // ADJUST_SAME leaves the level unchanged and only shows the volume panel on key
	        // release.
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	        		AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	        break;
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	        		AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	        break;
		default:
			// No character is passed on key release, only the key code.
			activity.gpsController.handleKeyUp((char)0, keyCode, (event.getFlags() & 1) != 0);
			invalidate();
	    }
	    return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// up = 1, down = 0, move = 2, cancel = 3
		
		scaleDetector.onTouchEvent(event);
		
		// While a pinch is in progress, single-pointer touches are not forwarded, so a two-finger
		// zoom does not also pan or tap the map.
		if(scaleDetector.isInProgress())
		{
			this.invalidate();
			return true;
		}
		
		float x = event.getX();
		float y = event.getY();
		
		// getAction keeps pointer-index bits for secondary pointers, so those events and
		// ACTION_CANCEL match no case and are ignored.
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
			activity.gpsController.handleTouchDown((int)x, (int)y);
			this.invalidate();
			break; 
		case MotionEvent.ACTION_MOVE:
			activity.gpsController.handleTouchMove((int)x, (int)y);
			this.invalidate();
			break; 
		case MotionEvent.ACTION_UP:
			activity.gpsController.handleTouchUp((int)x, (int)y);
			this.invalidate();
			break; 
		}
		// Returning true for every event keeps the rest of the gesture stream coming to this view.
		return true;
	}
	
}
