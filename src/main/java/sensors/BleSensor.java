/*
 * Holds one configured Bluetooth sensor entry (name, address and sensor type) together with an
 * optional live device handle. loadFromPreferences and saveToPreferences use the same three key
 * prefixes with a slot number appended, so a sensor saved at slot n reads back at slot n. The
 * device handle is never persisted and has to be attached again with setDevice after loading.
 */
package sensors;

import hrm.bluetooth.BluetoothDevice;
import hrm.bluetooth.SensorType;
import app.account.UserProfile;

public final class BleSensor {
    private BluetoothDevice device;

    private String name;

    private String address;

    private SensorType type;

    /**
     * New sensors are of heart-rate type until setType or loadFromPreferences replaces it.
     */
    public BleSensor() {
        type = SensorType.heartRate;
    }

    public final BluetoothDevice getDevice() {
        return device;
    }

    public final String getAddress() {
        return address;
    }

    public final String getName() {
        return name;
    }

    public final SensorType getType() {
        return type;
    }

    /**
     * Returns false while no device is attached, so callers need not check getDevice for null
     * first.
     */
    public final boolean isConnected() {
        return ((device != null) && device.isConnected());
    }

    public final void loadFromPreferences(UserProfile userProfile, int num) {
        String s;
        // The stored text goes straight to SensorType.valueOf, so it must be a name written by
        // saveToPreferences through toString; "heartRate" is used when the key is absent.
        s = userProfile.getString("ble2DeviceType" + String.valueOf(num), "heartRate");
        type = SensorType.valueOf(s);
        // A missing address or name falls back to the literal text "error", so loaded sensors
        // never carry a null address.
        address = userProfile.getString("ble2DevicAddress" + String.valueOf(num), "error");
        name = userProfile.getString("ble2DeviceName" + String.valueOf(num), "error");
    }

    /**
     * The slot number is written in decimal, so slot 2 uses the keys "ble2DeviceType2",
     * "ble2DevicAddress2" and "ble2DeviceName2".
     */
    public final void saveToPreferences(UserProfile userProfile, int num) {
        userProfile.setParameter("ble2DeviceType" + String.valueOf(num), type.toString());
        userProfile.setParameter("ble2DevicAddress" + String.valueOf(num), address);
        userProfile.setParameter("ble2DeviceName" + String.valueOf(num), name);
    }

    public final void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setType(SensorType type) {
        this.type = type;
    }
}
