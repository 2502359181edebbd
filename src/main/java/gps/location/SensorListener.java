/*
 * Routes each sensor event's first value by sensor type: pressure becomes an altitude stored
 * through TrackingSettings.setInterval, ambient temperature goes to SensorHolder, and humidity
 * triggers computeSaturation only on API 20 and later; other types are ignored.
 */
package gps.location;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import app.settings2.TrackingSettings;
import app.sensor2.SensorHolder;

final class SensorListener 
    implements SensorEventListener {

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public final void onSensorChanged(SensorEvent event) {
		final int sensorType;
		if ((sensorType = event.sensor.getType()) == Sensor.TYPE_PRESSURE) {
		   // Altitude is computed against the standard sea-level pressure of 1013.25 hPa and
		   // truncated to a whole number.
		   TrackingSettings.getInstance().setInterval((int)SensorManager.getAltitude(1013.25F, event.values[0]));
	    } else if (sensorType == Sensor.TYPE_AMBIENT_TEMPERATURE) {
	        SensorHolder.getInstance().setTemperature(event.values[0]);
	    } else {
	        if (sensorType != Sensor.TYPE_RELATIVE_HUMIDITY || Build.VERSION.SDK_INT < 20) {
	            return;
	        }
	        float humidity = event.values[0];
	        SensorHolder.getInstance().computeSaturation();
	    }
	}
}
