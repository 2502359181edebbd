/*
 * Reads a pulse-oximeter stream. onServicesDiscovered subscribes to the oximeter characteristic
 * and keeps the battery characteristic, and onCharacteristicChanged turns each notification into a
 * pulse rate and an SpO2 value, at most once a second. Battery values are stored and any other
 * characteristic is logged as hex.
 */
package app.ble.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import hrm.bluetooth.BluetoothDevice;
import hrm.bluetooth.SensorType;
import config.AppConfig;
import geo.GeoMath;

import java.util.List;
import java.util.UUID;

public final class PulseOximeterProfile extends SensorProfile
{
   public static final UUID OXIMETER_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

   @Override
   @SuppressLint("NewApi")
   public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic)
   {
      StringBuilder builder = null;
      if (OXIMETER_UUID.equals(characteristic.getUuid()))
      {
         int offset = 0;
         long now = GeoMath.now();
         // handle at most one reading per second
         if (now - lastUpdateTime < 1000)
         {
            return;
         }
         // The slot is claimed before the validity check, so a rejected packet still blocks the
         // next one for a second: a packet at 5000 whose byte 1 is zero still blocks one at 5600.
         lastUpdateTime = now;
         
         Integer v = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 1);
         // A zero in byte 1 discards the packet and leaves pulse rate and SpO2 at their previous
         // values.
         if (v.intValue() <= 0)
         {
            return;
         }
         // Pulse rate is byte 3 and SpO2 byte 4, both read as unsigned.
         pulseRate = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 3);
         spo2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4);
         if (spo2 > 100)
         {
            // Readings above 100 percent are reported as 0, so a raw 127 reads back as 0.
            spo2 = 0;
         }
         
          Log.d(AppConfig.appName, "Pulse " + pulseRate);
          Log.d(AppConfig.appName, "SpO2 " + spo2);
      }

      else {
         // Apart from the oximeter value, only the battery characteristic is decoded; its first
         // byte becomes batteryLevel.
         boolean battery = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid());
         byte[] data = characteristic.getValue();

         if (battery)
         {
            if ((data != null) && (data.length > 0))
            {
               batteryLevel = data[0];
            }
         }
         
         else if ((data != null) && (data.length > 0))
         {
            builder = new StringBuilder(data.length);
            for (final byte byteChar : data)
            {
               builder.append(String.format("%02X ", byteChar));
            }
         }
      }
      if (builder != null)
      {
         Log.d(AppConfig.appName, "Unsupported characteristic found: " + builder.toString());
      }
   }

   public PulseOximeterProfile(BluetoothDevice connection, SensorType sensorType)
   {
      super(connection, sensorType);
      // characteristicUuid is handed back to enableNotifications in onServicesDiscovered.
      this.characteristicUuid = OXIMETER_UUID;
   }
   
   /**
    * Time of the last packet that passed the one-second throttle, including packets then rejected
    * at byte 1; getLastUpdateTime exposes it.
    */
   private long lastUpdateTime = 0;

   @Override
   @SuppressLint("NewApi")
   public final void onServicesDiscovered(List services)
   {
      if (services == null)
      {
         return;
      }

      for (BluetoothGattService gattService : (List<BluetoothGattService>) services)
      {
         List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

         // Only this service is searched for the oximeter characteristic, and the matching one is
         // subscribed using characteristicUuid.
         if (UUID.fromString("49535343-FE7D-4AE5-8Fa9-9FAFD205E455").equals(gattService.getUuid()))
         {
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
            {
               if (UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616").equals(gattCharacteristic.getUuid()))
               {
                  Log.d(AppConfig.appName, "found oximeter characteristic");
                  connection.enableNotifications(gattCharacteristic, characteristicUuid);
               }
            }
         }

         if (UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid()))
         {
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
            {
               if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(gattCharacteristic.getUuid()))
               {
                  Log.d(AppConfig.appName, "found battery characteristic");
                  // The battery characteristic is stored, not subscribed to; if several match, the
                  // last one wins.
                  characteristic = gattCharacteristic;
               }
            }
         }
      }
   }

   /**
    * Both readings start at 0 and keep the last accepted values between packets.
    */
   private int pulseRate;
   public final int getPulseRate() { return this.pulseRate; }
   public final long getLastUpdateTime() { return this.lastUpdateTime; }

   private int spo2;
   public final int getSpo2() { return this.spo2; }
}
