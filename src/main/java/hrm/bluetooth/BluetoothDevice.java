/*
 * Wraps one GATT connection to a remote sensor, together with the profile that interprets its
 * data, picking the profile from the sensor type. connect moves the state to 1, either by reusing
 * the held GATT object or by opening a new one with BleGattCallback attached; that callback later
 * sets 2 after service discovery or 0 on disconnection. disconnect keeps the GATT object for
 * reuse, while close releases it and resets the state. Reads and notification requests go through
 * the held GATT object and only log when it or the adapter is missing.
 */
package hrm.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.support.v4.media.i_2;
import android.util.Log;

import app.ble.profile.SensorProfile;
import app.ble.profile.HeartRateProfile;
import app.ble.profile.PulseOximeterProfile;
import app.ble.profile.RscProfile;
import app.ble.profile.SpeedCadenceSensor;
import config.AppConfig;

import java.util.UUID;

public final class BluetoothDevice
{
  protected BluetoothDevice(SensorType sensorType, String address, BluetoothAdapter adapter, Context context)
  {
    this.address = address;
    this.adapter = adapter;
    this.context = context;
    // Speed, cadence and combined speed-and-cadence share one profile class, which also receives
    // the type; each of the six types gets a profile.
    switch (sensorType)
    {
      case speedAndCadence:
      case speed:
      case cadence:
        sensor = new SpeedCadenceSensor(this, sensorType);
        break;
      case heartRate:
        sensor = new HeartRateProfile(this, sensorType);
        break;
      case runningSpeedAndCadence:
        sensor = new RscProfile(this, sensorType);
        break;
      case oximeter:
        sensor = new PulseOximeterProfile(this, sensorType);
        break;
    }
  }

  // ------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  private final BluetoothGattCallback gattCallback = new BleGattCallback(this);

  private String address;
  private BluetoothAdapter adapter;
  private Context context;
  /**
   * Package-visible so BleGattCallback can fetch services from it and can tell whether close has
   * already run.
   */
  BluetoothGatt gatt;
  protected SensorProfile sensor;
  // 0 = disconnected, 1 = connecting, 2 = connected (services discovered)
  protected int connectionState = 0;
  /**
   * Wall-clock millis of the last connection attempt. BleClient retries a connection that has stayed
   * in state 1 for more than 20000 ms after this time.
   */
  protected long connectTime = 0;

  // ------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  public final void disconnect()
  {
    if ((adapter == null) || (gatt == null))
    { Log.w(AppConfig.appName, "BluetoothAdapter not initialized"); return; }

    // Exceptions from the stack are logged, not thrown, and the GATT object is kept.
    try { gatt.disconnect(); }
    catch (Exception e) { Log.e(AppConfig.appName, i_2.a("Bluetooth-Gatt disconnect: ").append(e.getMessage()).toString()); }
  }

  // ------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  public final void close()
  {
    if (gatt == null)
      return;

    try { gatt.close(); }
    catch (Exception e) { }
    // Clearing the object makes the next connect open a fresh connection instead of reusing this
    // one.
    gatt = null;
    connectionState = 0;
  }

  // ------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  public final boolean connect(boolean autoConnect)
  {
    // A missing adapter or address fails with false and leaves the state unchanged.
    if (adapter == null || address == null)
    {
      Log.w(AppConfig.appName, "BluetoothAdapter not initialized or unspecified address.");
      return false;
    }

    // Previously connected device. Try to reconnect.
    if (address != null && gatt != null)
    {
      Log.d(AppConfig.appName, "Trying to use an existing mBluetoothGatt for connection.");
      // The state becomes 1 only if gatt.connect() accepts the request. connectTime is then
      // refreshed on this path too.
      if (!gatt.connect())
        return false;
      connectionState = 1;
      connectTime = System.currentTimeMillis();
      return true;
    }

    // Without a held GATT object a new connection is opened. autoConnect is passed to connectGatt,
    // where Android treats true as waiting for the device to come into range and false as a direct
    // attempt.
    final android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(address);
    if (device == null)
    {
      Log.w(AppConfig.appName, "Device not found.  Unable to connect.");
      return false;
    }
    gatt = device.connectGatt(context, autoConnect, gattCallback);
    int type = device.getType();
    int bond = device.getBondState();
    Log.d(AppConfig.appName, "Trying to create a new connection. type = " + type + " bondState = " + bond);
    connectionState = 1;
    connectTime = System.currentTimeMillis();
    return true;
  }

  // -----------------------------------------------------------------------------------------
  public final int getBattery() { return sensor.getBatteryLevel(); }
  /**
   * Only state 2 counts, so a device still discovering services is reported as not connected.
   */
  public final boolean isConnected() { return connectionState == 2; }

  // ------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  public final void readCharacteristic(BluetoothGattCharacteristic ch)
  {
    if ((adapter == null) || (gatt == null))
    { Log.w(AppConfig.appName, "BluetoothAdapter not initialized"); return; }

    // The value reaches the profile through BleGattCallback.onCharacteristicRead, and only when
    // the read succeeds.
    gatt.readCharacteristic(ch);
  }

  // ------------------------------------------------------------------------------------------
  // enable characteristic notify
  // ------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  public final void enableNotifications(BluetoothGattCharacteristic ch, UUID serviceUUID)
  {
    if ((adapter == null) || (gatt == null))
    { Log.w(AppConfig.appName, "BluetoothAdapter not initialized"); return; }

    // Local notification delivery is turned on for every call, but the remote side is told only
    // when the characteristic's UUID equals serviceUUID.
    gatt.setCharacteristicNotification(ch, true);
    if (serviceUUID.equals(ch.getUuid()))
    {
      // Writes the standard Client Characteristic Configuration descriptor (0x2902) with the
      // notification-enable value. A characteristic without that descriptor returns without a
      // write, leaving only the local setting.
      BluetoothGattDescriptor descriptor = ch.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
      if (descriptor == null)
        return;
      descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      gatt.writeDescriptor(descriptor);
    }
  }
}
