/*
 * Abstract Android service base for Bluetooth LE sensors: subclasses decode values in
 * parseCharacteristic, and a ServiceGattCallback built with this service reads action names from
 * the shared profile field when it broadcasts or parses.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.util.Log;

import app.bluetooth.LabelSet;
import hr.HeartRateActions;

@TargetApi(18)
public abstract class BluetoothLEService extends Service {
	public static final int STATUS_OK = 0;
	/**
	 * Subclass constructors replace this default so broadcasts carry their own action names.
	 */
	protected LabelSet profile = new HeartRateActions();

	public BluetoothLEService() {
		new ServiceGattCallback(this);
	}

	protected abstract void parseCharacteristic(String action, BluetoothGattCharacteristic characteristic);

	public final void clearState() {}

	public final void warnNotInitialized() {
		Log.w("BluetoothLEService", "BluetoothAdapter not initialized");
	}

	static void broadcastAction(BluetoothLEService service, String action) {
		service.sendBroadcast(new Intent(action));
	}
}
