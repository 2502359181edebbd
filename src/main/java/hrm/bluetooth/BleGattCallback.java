/*
 * Receives GATT events for one BluetoothDevice and forwards them. Characteristic values, from
 * notifications and successful reads alike, go to the device's sensor profile, and connection and
 * discovery events move the device's connectionState. A connected link starts service discovery,
 * and only a successful discovery sets state 2, so the device counts as connected only once its
 * profile has seen the services. A disconnection resets the state to 0, which reconnectIfNeeded
 * later retries.
 */
package hrm.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.support.v4.media.i_2;
import android.util.Log;

import config.AppConfig;

final class BleGattCallback extends BluetoothGattCallback
{
  BleGattCallback(BluetoothDevice parent)
  {
    owner = parent;
  }

  private final BluetoothDevice owner;

  @Override
  public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch)
    { owner.sensor.onCharacteristicChanged(ch); }

  @Override
  public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status)
  {
    // Failed reads are dropped without a log.
    if (status == BluetoothGatt.GATT_SUCCESS)
      owner.sensor.onCharacteristicChanged(ch);
  }

  // ------------------------------------------------------------------------------------------
  // manage services/characteristics discovered
  // ------------------------------------------------------------------------------------------
  @Override
  public void onServicesDiscovered(BluetoothGatt gatt, int status)
  {
    if ((owner.gatt != null) && (status == BluetoothGatt.GATT_SUCCESS))
    {
      // The profile gets the services before the state is raised, so nothing treats the device as
      // connected before its setup has run.
      owner.sensor.onServicesDiscovered(owner.gatt.getServices());
      owner.connectionState = 2;
    }
    else
      Log.w(AppConfig.appName, "onServicesDiscovered received: " + status);
  }

  @Override
  public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
  {
    String intentAction;
    if (newState == BluetoothProfile.STATE_CONNECTED)
    {
      // A connection event that arrives after close has cleared the GATT object is ignored.
      if (owner.gatt == null)
        return;

      intentAction = i_2.a("Attempting to start service discovery:").append(owner.gatt.discoverServices()).toString();
    }
    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
    {
      owner.connectionState = 0;
      intentAction = "Disconnected from GATT server.";
    }
    else
      return;
    Log.i(AppConfig.appName, intentAction);
  }
}
