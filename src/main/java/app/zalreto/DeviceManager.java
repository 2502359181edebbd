/*
 * Manages the registered ANT+ sensors held in an AntSensorList. It connects and disconnects them,
 * answers queries about connected sensors of given kinds and starts a new device search. The
 * static context must be set through setContext before connectAll or startSearch use it. When the
 * sensor list is changed, the connection state is saved first, every sensor is disconnected, the
 * list is reloaded and the sensors are reconnected only if one was active before.
 */
package app.zalreto;

import android.content.Context;
import android.util.Log;

import app.bike.plugin.SensorConnection;
import config.AppConfig;
import app.sensors.AntSensor;
import app.sensors.AntSensorList;
import app.core.ActionDispatcher;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class DeviceManager {

	protected AntSensorList registry = new AntSensorList();

	protected static Context context;

	/**
	 * A link is built for each sensor and a restart is posted through the dispatcher. The calling
	 * thread then blocks, checking once a second for up to 20 tries (about 20 seconds) until any
	 * sensor reports connected. With debug enabled the wait is skipped, and interrupts are
	 * ignored.
	 */
	public final void connectAll() {
		
		for (AntSensor sensor : registry.toArray()) {
			
			Log.d(AppConfig.appName, "Connecting " + sensor.getName());
			
			AntDeviceLink device = new AntDeviceLink(sensor, context);
			
			ActionDispatcher.getInstance().post(new ConnectTask(device));
			
		}
		
		for (int attempts = (char)0;
				attempts < 20 && !AppConfig.debugEnabled
					&& !hasActiveDevice(); ++attempts)  {
			
			try {

				Thread.sleep(1000L);

			} catch (InterruptedException ignored) {
			}
			
		}
		
	}
	
	public final void disconnectAll() {
		
		for (AntSensor sensor : registry.toArray()) {
			
			Log.d(AppConfig.appName, "Disconnecting " + sensor.getName());
			
			// Returns the link that AntDeviceLink stored on the sensor, or null if no link was
			// ever built for it.
			AntDeviceLink device = sensor.getType();
			
			if (device != null)
				device.driver.release();
			
		}
		
	}
	
	public static void setContext(Context ctx) {
		
		context = ctx;
		
	}
	
	/**
	 * Reconnects only when some sensor was connected before the change, so an idle set of sensors
	 * stays idle.
	 */
	public final void replaceDevice(AntSensor device) {
		
		boolean needReconnect = hasActiveDevice();
		
		disconnectAll();
		
		registry.add(device);
		
		registry.load();
		
		if (needReconnect)
			connectAll();
		
	}
	
	/**
	 * Returns the driver of the first connected sensor that matches any of the kinds, or null when
	 * none match.
	 */
	public final SensorConnection getFirstDevice(SensorKind... kinds) {
		
		List devices = getDevicesOfKind(kinds);
		
		if (devices.size() > 0)
			return (SensorConnection)devices.get(0);
		
		return null;
		
	}
	
	/**
	 * Only sensors that are connected and whose kind is among the arguments are included. Calling
	 * it with no kinds returns an empty list.
	 */
	public final List getDevicesOfKind(SensorKind... keys) {
		
		List devices = new LinkedList();
		
		List keyList = Arrays.asList(keys);
		
		for (AntSensor sensor : registry.toArray()) {
			
			if (keyList.contains(sensor.getType2()) && sensor.isConnected())
				devices.add(sensor.getType().driver);
			
		}
		
		return devices;
		
	}
	
	public final boolean hasDevice(SensorKind... kinds) {
		
		List keyList = Arrays.asList(kinds);
		
		for (AntSensor sensor : registry.toArray()) {
			
			if (keyList.contains(sensor.getType2()) && sensor.isConnected())
				return true;
			
		}
		
		return false;
		
	}
	
	public final void refresh() {
		
		registry.load();
		
	}
	
	public final boolean hasActiveDevice() {
		
		for (AntSensor sensor : registry.toArray()) {
			
			if (sensor.isConnected())
				return true;
			
		}
		
		return false;
		
	}
	
	public final AntSensor[] getDevices() {
		
		return registry.toArray();
		
	}
	
	/**
	 * The sensor is removed by its address, not by object identity.
	 */
	public final void updateDevice(AntSensor prev) {
		
		boolean needReconnect = hasActiveDevice();
		
		disconnectAll();
		
		registry.remove(prev.getAddress());
		
		registry.load();
		
		if (needReconnect)
			connectAll();
		
	}
	
	public final void startSearch() {
		
		DeviceSearch search = new DeviceSearch(context, registry);
		
		search.start();
		
	}
	
}
