/*
 * Base for one Bluetooth sensor profile: it holds the device connection, the sensor type, a
 * characteristic and its UUID, and a stored battery level. Subclasses handle service discovery and
 * characteristic updates. SpeedCadenceSensor sets characteristic in onServicesDiscovered, and
 * until then getBatteryLevel only returns the stored value.
 */
package app.ble.profile;

import android.bluetooth.BluetoothGattCharacteristic;

import hrm.bluetooth.BluetoothDevice;
import hrm.bluetooth.SensorType;
import geo.GeoMath;

import java.util.List;
import java.util.UUID;

public abstract class SensorProfile {
	protected BluetoothDevice connection;
	protected SensorType sensorType;
	protected BluetoothGattCharacteristic characteristic;
    protected int batteryLevel;
    protected UUID characteristicUuid;

    private long lastReadTime=0;
    public SensorProfile(BluetoothDevice connection,
                     SensorType sensorType) {
        this.connection = connection;
        this.sensorType = sensorType;

    }

    public abstract void onServicesDiscovered(List services);

    // re-reads the battery level at most once a minute
    public final int getBatteryLevel(){
        // lastReadTime starts at 0, so the first call after characteristic is set reads at once.
        // The call always returns batteryLevel as stored, which subclasses update in
        // onCharacteristicChanged.
        if(characteristic!=null && GeoMath.now()-lastReadTime>60*1000){
            connection.readCharacteristic(characteristic);
            connection.enableNotifications(characteristic,
                    this.characteristicUuid
            );
            lastReadTime=GeoMath.now();
        }
        return this.batteryLevel;
    }

    public abstract void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

}
