/*
 * Keeps the latest accelerometer and magnetometer values in its owner's arrays and recomputes
 * rotation and orientation on each event. On every twelfth event it turns the azimuth into
 * owner.heading when the device is held roughly level. Accelerometer events also go to the
 * pedometer.
 */
package compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import geo.GeoMath;

final class OrientationListener implements SensorEventListener
{
	final CompassAndPedometer owner;
	OrientationListener(CompassAndPedometer owner)
	{
		this.owner = owner;	
	}
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) { }
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		float[] values;
		switch (event.sensor.getType())
		{
			case Sensor.TYPE_MAGNETIC_FIELD:
				values = owner.magnetometerValues;
				break;
			case Sensor.TYPE_ACCELEROMETER:
				values = owner.accelerometerValues;
				owner.pedometer.processSensorEvent(event);
				break;
			default:
				return;
		}
		// Only the array for this event's sensor is updated, and the other keeps its last value,
		// so the matrix combines the newest sample of each.
		for (int i=0; i<3; ++i) values[i] = event.values[i];
		SensorManager.getRotationMatrix(owner.rotationMatrix,
				owner.inverseRotationMatrix, owner.accelerometerValues, owner.magnetometerValues);
		SensorManager.getOrientation(owner.rotationMatrix, owner.orientationValues);
		
		if (owner.sampleCounter++ > 10) // evaluate the orientation only every few samples
		{
			// The post-increment test passes once the counter has reached 11, so this block runs
			// on events 12, 24 and so on.
			owner.sampleCounter = 0;
			int pitch = (int)GeoMath.toDegrees(owner.orientationValues[1]);
			int roll = (int)GeoMath.toDegrees(owner.orientationValues[2]);
			// Heading changes only while pitch and roll are both under 30 degrees; otherwise the
			// last heading stays.
			if (Math.abs(pitch) < 30 && Math.abs(roll) < 30)
			{
				float azimuth = (float)GeoMath.toDegrees(owner.orientationValues[0]);
				// Maps azimuth from (-180, 180] to [0, 360), so -90 becomes 270.
				if (azimuth < 0) azimuth += 360;
				owner.heading = azimuth;
			}
		}
	}
}
