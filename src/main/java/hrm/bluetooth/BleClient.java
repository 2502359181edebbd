/*
 * Keeps the app's list of saved BLE sensors and drives their connections. initAdapter loads the
 * saved sensors and fetches the system Bluetooth adapter, connectAll opens one BluetoothDevice per
 * saved sensor, and reconnectIfNeeded later retries sensors whose connection dropped or stalled.
 * Lookups such as getSensors, findSensor and hasSensor only consider sensors whose device has
 * reached the connected state, so they find nothing until service discovery has finished. The
 * static context is shared by all instances and must be set through setAppContext before
 * initAdapter or scanning. connectAll turns autoReconnect on and disconnectAll turns it off, so
 * retries happen only between those two calls.
 */
package hrm.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.i_2;
import android.util.Log;
import android.widget.Toast;

import app.ble.profile.SensorProfile;
import config.AppConfig;
import i18n.Translations;
import sensors.BleSensor;
import sensors.BleSensorList;
import app.session.SessionController;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

// -----------------------------------------------------------------------------------------------
// this is a client class for Bluetooth Low Energy that scans for
// speed, cadence, heart rate, oximeter BLE devices
// -----------------------------------------------------------------------------------------------
public final class BleClient
{
  // ---------------------------------------------------------------------------------------------
  public static final String[] sensorNames =
      { "Heart Rate", "Cycle Spd&Cad", "Cycle Speed", "Cycle Cad", "Running Spd&Cad", "Oximeter" };

  // ---------------------------------------------------------------------------------------------
  public static String getSensorName(SensorType type)
  {
    // Finds the position of type in enum order and uses it as an index into sensorNames, which
    // lists names in the same order. For cadence the loop stops at index 3 and returns "Cycle
    // Cad". If no constant matches, as for null, index ends at 6 and the fallback 0 gives "Heart
    // Rate".
    SensorType[] types = SensorType.values();
    int count = types.length;
    int fallback = 0;
    int index = 0;
    for (int i = 0; i < count && type != types[i]; i++)
      index++;
    return sensorNames[index < 6 ? index : fallback];
  }

  // ---------------------------------------------------------------------------------------------
  @SuppressLint("NewApi")
  public final void initAdapter()
  {
    // Does nothing without a context or without BLE support, so initialized keeps whatever value
    // isBluetoothLeSupported gave it.
    if ((appContext == null) || !isBluetoothLeSupported())
      return;

    // Saved sensors are loaded before the adapter is fetched, so the list is filled even when the
    // adapter turns out to be missing.
    sensorList.loadSensors();
    BluetoothManager bluetoothManager = (BluetoothManager)appContext.getSystemService("bluetooth");
    adapter = bluetoothManager.getAdapter();
    if (adapter == null)
    {
      // Without an adapter the user gets a short toast and adapter stays null, which later makes
      // startScanning refuse to scan.
      Toast.makeText(appContext, Translations.getLine(819), Toast.LENGTH_SHORT).show();
      return;
    }
    initialized = true;
  }

  // ---------------------------------------------------------------------------------------------
  private static boolean initialized;
  /**
   * A positive answer is cached in the static initialized flag, which initAdapter and
   * startScanning also read. Below API level 18 this returns false before looking at the cache.
   * Otherwise a true flag returns at once, and the package manager feature check runs only while
   * the flag is false and a context is set.
   */
  public static boolean isBluetoothLeSupported()
  {
    if (Build.VERSION.SDK_INT < 18)
      return false;

    if (initialized)
      return true;

    if ((appContext != null) && (appContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")))
      initialized = true;

    return initialized;
  }

  // ---------------------------------------------------------------------------------------------
  public static void setAppContext(Context context)
    { appContext = context; }

  /**
   * Connections are dropped before the list changes, which also turns off auto-reconnect. The
   * remaining sensors are not reconnected here.
   */
  public final void removeSensor(BleSensor sensor) {
      this.disconnectAll();
      this.sensorList.removeSensor(sensor);
      this.sensorList.loadSensors();
  }

  // ---------------------------------------------------------------------------------------------
  public final void replaceSensor(BleSensor sensor) {
      // Records whether any sensor was connected before everything is disconnected. Only in that
      // case does connectAll reopen all sensors, including the new one.
      boolean wasConnected = this.isConnected();
      this.disconnectAll();
      this.sensorList.addSensor(sensor);
      this.sensorList.loadSensors();
      if(wasConnected) {
          this.connectAll();
      }
  }

  /**
   * True as soon as one saved sensor is connected; an empty list gives false.
   */
  public final boolean isConnected() {
      BleSensor[] sensors = this.sensorList.getSensors();
      int count = sensors.length;

      for(int index = 0; index < count; ++index) {
          BleSensor e = sensors[index];
          if(e.isConnected()) {
              return true;
          }
      }

      return false;
  }

  // ---------------------------------------------------------------------------------------------
  public final boolean allConnected() {
      // The opposite test to isConnected: false at the first unconnected sensor, so an empty list
      // gives true.
      BleSensor[] sensors = this.sensorList.getSensors();
      int count = sensors.length;

      for(int index = 0; index < count; ++index) {
          BleSensor e = sensors[index];
          if(!e.isConnected()) {
              return false;
          }
      }

      return true;
  }

  // ---------------------------------------------------------------------------------------------
  public final BleSensor[] getDevices()
    { return sensorList.getSensors(); }

  // ---------------------------------------------------------------------------------------------
  // reconnects sensors that are disconnected or have been connecting for more than 20 seconds
  // ---------------------------------------------------------------------------------------------
  public final void reconnectIfNeeded()
  {
    // Retries are off until connectAll has run, and off again after disconnectAll.
    if (!autoReconnect)
      return;

    BleSensor[] sensors = sensorList.getSensors();
    int count = sensors.length;

    for (int index = 0; index < count; ++index)
    {
      BleSensor info = sensors[index];
      // Sensors that never got a device object from connectAll are skipped.
      if (info.getDevice() == null)
        continue;

      boolean connect = true;
      BluetoothDevice device = info.getDevice();
      // State 1 is retried only once more than 20000 ms have passed since connectTime: an attempt
      // started 25 s ago is retried, one started 5 s ago is left alone. State 2 is never retried,
      // and state 0 or any other value is retried at once.
      switch (device.connectionState)
      {
        case 1:
          connect = (System.currentTimeMillis() - device.connectTime) > 20000;
          break;
        case 2:
          connect = false;
          break;
      }
      if (!connect)
        continue;

      Log.d(AppConfig.appName, i_2.a("Trying to auto-reconnect ").append(info.getName()).toString());
      boolean quickstart = SessionController.getInstance().getTracker().getFastAutoConnectBLE();
      // connect reuses the device's existing GATT object when one is held, so no new
      // BluetoothDevice is made here.
      info.getDevice().connect(quickstart);
    }
  }

  // ---------------------------------------------------------------------------------------------
  public final void connectAll()
  {
    // Blocks the calling thread. Each sensor is waited on for up to 20 one-second sleeps while it
    // stays in state 1, and afterwards up to 20 more sleeps while no sensor is connected.
    // Interruptions are swallowed and the wait goes on. With debugEnabled set, neither wait runs.
    BleSensor[] sensors = sensorList.getSensors();
    int count = sensors.length;
    for (int index = 0; index < count; ++index)
    {
      BleSensor info = sensors[index];
      Log.d(AppConfig.appName, i_2.a("Connecting ").append(info.getName()).toString());
      // Any earlier device is closed so its GATT object is released before a fresh device replaces
      // it.
      BluetoothDevice previous = info.getDevice();
      if (previous != null)
        previous.close();
      BluetoothDevice device = new BluetoothDevice(info.getType(), info.getAddress(), adapter, appContext);
      boolean quickstart = SessionController.getInstance().getTracker().getFastAutoConnectBLE();
      device.connect(quickstart);
      info.setDevice(device);
      for (int i = 0; i < 20 && !AppConfig.debugEnabled && device.connectionState == 1; ++i)
      {
        try { Thread.sleep(1000L); }
        catch (InterruptedException e) { }
      }
    }
    // Auto-reconnect is enabled only after every sensor has had its first attempt.
    autoReconnect = true;
    for (int i = 0; i < 20 && !AppConfig.debugEnabled && !isConnected(); ++i)
    {
      try { Thread.sleep(1000L); }
      catch (InterruptedException e) { }
    }
  }

  // ---------------------------------------------------------------------------------------------
  public final void disconnectAll()
  {
    // autoReconnect is cleared first so that a reconnectIfNeeded call cannot reopen the sensors
    // being dropped.
    autoReconnect = false;
    BleSensor[] sensors = sensorList.getSensors();
    int count = sensors.length;
    for (int index = 0; index < count; ++index)
    {
      BleSensor info = sensors[index];
      Log.d(AppConfig.appName, i_2.a("Disconnecting ").append(info.getName()).toString());
      BluetoothDevice device = info.getDevice();
      // disconnect keeps the GATT object so a later connect can reuse it. The state drops to 0
      // only when the callback reports the disconnection.
      if (device != null)
        device.disconnect();
    }
  }

  // ---------------------------------------------------------------------------------------------
  public final void closeAll()
  {
    // Disconnects first, then closes each device, which drops its GATT object and resets its state
    // to 0.
    disconnectAll();
    BleSensor[] sensors = sensorList.getSensors();
    int count = sensors.length;
    for (int index = 0; index < count; ++index)
    {
      BleSensor info = sensors[index];
      Log.d(AppConfig.appName, i_2.a("Closing ").append(info.getName()).toString());
      BluetoothDevice device = info.getDevice();
      if (device != null)
        device.close();
    }
  }

  // ---------------------------------------------------------------------------------------------
  public final List getSensors(SensorType... types)
  {
    // Collects the profile of each connected sensor whose type is among types, in list order; with
    // no types given the result is empty. The list is a LinkedList, which getFirstSensor relies on
    // when it casts it.
    List map = new LinkedList();
    List typeList = Arrays.asList(types);
    BleSensor[] sensors = sensorList.getSensors();
    for (BleSensor info : sensors)
    {
      if (typeList.contains(info.getType()))
      {
        if (info.isConnected())
          map.add(info.getDevice().sensor);
      }
    }
    return map;
  }

    /**
     * Works like getSensors but keeps the BleSensor itself. Returns the first match, or null when
     * no connected sensor has one of the types.
     */
    public final BleSensor findSensor(SensorType... types) {
        LinkedList map = new LinkedList();
        List typeList = Arrays.asList(types);
        BleSensor[] sensors = sensorList.getSensors();
        for (BleSensor info : sensors) {
            if (typeList.contains(info.getType())) {
                if (info.isConnected()) {
                    map.add(info);
                }
            }
        }
        if (map.size() > 0) { return (BleSensor)map.get(0); }
        return null;
    }

  // ---------------------------------------------------------------------------------------------
  public final SensorProfile getFirstSensor(SensorType... types)
  {
    // With a connected heart-rate sensor listed before a connected oximeter, asking for oximeter
    // and heartRate returns the heart-rate profile, because list order decides, not argument
    // order.
    LinkedList map = (LinkedList)getSensors(types);
    return map.size() > 0 ? (SensorProfile)map.get(0) : null;
  }

  // ---------------------------------------------------------------------------------------------
  public final boolean hasSensor(SensorType... types)
  {
    // Stops at the first connected sensor of a requested type.
    List typeList = java.util.Arrays.<SensorType>asList(types);
    BleSensor[] sensors = sensorList.getSensors();
    for (BleSensor info : sensors) {
      if (typeList.contains(info.getType())) {
        if (info.isConnected()) {
          return true;
        }
      }
    }

    return false;
  }

  // ---------------------------------------------------------------------------------------------
  public final void startScanning()
  {
    // initialized can be true from isBluetoothLeSupported alone, so the adapter is checked
    // separately. Either one missing shows the same toast as initAdapter.
    if (!initialized || adapter == null) {
      Toast.makeText(appContext, Translations.getLine(819), Toast.LENGTH_SHORT).show();
      return;
    }
    // Each scan gets a new DeviceScanner, so its found-device list starts empty every time.
    DeviceScanner scanner = new DeviceScanner();
    scanner.startScan(adapter);

  }

  // ---------------------------------------------------------------------------------------------
  // PRIVATE DATA
  // ---------------------------------------------------------------------------------------------
  protected static Context appContext;
  /**
   * Filled by loadSensors in initAdapter and reloaded after each change by removeSensor and
   * replaceSensor.
   */
  protected BleSensorList sensorList = new BleSensorList();
  /**
   * Set only by initAdapter. While it is null, startScanning refuses and each new BluetoothDevice
   * fails to connect.
   */
  protected BluetoothAdapter adapter;
  private boolean autoReconnect = false;
}
