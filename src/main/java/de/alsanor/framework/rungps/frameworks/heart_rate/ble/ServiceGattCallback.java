/*
 * Forwards GATT events to the owning BluetoothLEService. Connection changes and service discovery
 * become broadcasts named by the service's profile fields, and characteristic reads or
 * notifications go to parseCharacteristic with the profile's detail action. A successful
 * connection starts service discovery, whose outcome arrives later in onServicesDiscovered.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

final class ServiceGattCallback extends BluetoothGattCallback {

    final BluetoothLEService service;

    ServiceGattCallback(BluetoothLEService service) {
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications carry no status, so every change is parsed.
        this.service.parseCharacteristic(this.service.profile.detail, characteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Zero is BluetoothGatt.GATT_SUCCESS; failed reads are dropped without any broadcast.
        if (status == 0) {
            this.service.parseCharacteristic(this.service.profile.detail, characteristic);
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Values 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED; intermediate
        // states are ignored.
        if (newState == 2) {
            BluetoothLEService.broadcastAction(this.service, this.service.profile.title);
            Log.i("BluetoothLEService", "Connected to GATT server.");
            // The logged boolean only says whether discovery started.
            Log.i("BluetoothLEService", "Attempting to start service discovery: " + gatt.discoverServices());
        } else if (newState == 0) {
            Log.i("BluetoothLEService", "Disconnected from GATT server.");
            BluetoothLEService.broadcastAction(this.service, this.service.profile.subtitle);
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == 0) {
            BluetoothLEService.broadcastAction(this.service, this.service.profile.summary);
        } else {
            Log.w("BluetoothLEService", "onServicesDiscovered received: " + status);
        }
    }
}
