/*
 * Wraps one ANT+ sensor in a plugin driver chosen by its kind: speed, cadence, combined speed and
 * cadence, or, for any other kind, heart rate. The sensor's address is parsed as the integer
 * device number, and the link registers itself on the sensor.
 */
package app.zalreto;

import android.content.Context;

import app.bike.plugin.BikeCadenceMonitor;
import app.bike.plugin.BikeSpeedMonitor;
import app.bike.plugin.BikeSensorState;
import app.bike.plugin.HeartRateMonitor;
import app.bike.plugin.SensorConnection;
import app.sensors.AntSensor;

public final class AntDeviceLink {

	protected SensorConnection driver;
	
	public AntDeviceLink(AntSensor sensor, Context context) {

		SensorKind kind = sensor.getType2();
		// A non-numeric address throws NumberFormatException and no link is created.
		int devId = Integer.parseInt(sensor.getAddress());
		
		switch (kind) {

			case speed:
				driver = new BikeSpeedMonitor(kind, devId, context);
				break;

			case cadence:
				driver = new BikeCadenceMonitor(kind, devId, context);
				break;

			case speedAndCadence:
				driver = new BikeSensorState(kind, devId, context);
				break;

			default:
				driver = new HeartRateMonitor(kind, devId, context);

		}

		sensor.setDevice(this);

	}
	
	/**
	 * Returns the driver's getBatteryPercent value, or 0 when there is no driver.
	 */
	public final int getSampleCount() {
		
		return driver == null ? 0 : driver.getBatteryPercent();
		
	}
	
	public final boolean isConnected() {
		
		return driver != null && driver.isConnected();
		
	}
	
}
