/*
 * Feeds accelerometer and magnetometer readings through OrientationListener, which writes into
 * this object's shared arrays, passes accelerometer events to the StepDetector and updates
 * heading. setSensorManager must be called before connect. Otherwise connect registers nothing yet
 * still marks the object connected, so later connects do nothing until disconnect runs.
 */
package compass;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import app.steps.StepDetector;
import config.AppConfig;

// Use sensors as compass and pedometer
public final class CompassAndPedometer
{
	float[] accelerometerValues = new float[3];
	float[] magnetometerValues = new float[3];
	float[] rotationMatrix = new float[16];
	float[] inverseRotationMatrix = new float[16];
	float[] orientationValues = new float[3];
	int sampleCounter;
	final StepDetector pedometer = new StepDetector();
	/**
	 * Stays -1 until the listener accepts a level reading, and afterwards holds degrees in [0,
	 * 360).
	 */
	float heading = -1;
	final SensorEventListener sensorListener
		= new OrientationListener(this);
	
	boolean connected = false;

	static SensorManager sensorManager;
	public static void setSensorManager(SensorManager _sensorManager)
	{
		sensorManager = _sensorManager;
	}
	
	/**
	 * Registration errors are only logged, and connected becomes true regardless.
	 */
	public final synchronized void connect()
	{
		if(connected) return;
		Log.d(AppConfig.appName,"Connecting CompassAndPedometer");

		if(sensorManager != null)
		{
			try
			{
				Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				// Both sensors share one listener at UI delivery rate; the listener tells them
				// apart by sensor type.
				sensorManager.registerListener(sensorListener, acc, SensorManager.SENSOR_DELAY_UI);
				sensorManager.registerListener(sensorListener, mag, SensorManager.SENSOR_DELAY_UI);
			}
			catch (Exception e)
			{
				Log.e(AppConfig.appName,null,e);
			}
		}
		connected = true;
	}
	
	public final synchronized void disconnect() 
	{
		if(!connected) return;
		Log.d(AppConfig.appName,"Disconnecting CompassAndPedometer");
		
		if(sensorManager != null)
		{
			try
			{			
				sensorManager.unregisterListener(sensorListener);
			}
			catch (Exception e)
			{
				Log.e(AppConfig.appName,null,e);
			}
		}
		connected = false;
	}
		
	public final int getStepCount()
	{
		return pedometer.getStepCount();
	}
	public final double getDistance()
	{
		return pedometer.getCadence();
	}
	public final float getHeading()
	{
		return heading;
	}
}
