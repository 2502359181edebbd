/*
 * Decodes running speed and cadence notifications into speed in km/h, cadence and total distance,
 * stamping the arrival time of each. onServicesDiscovered subscribes to the measurement
 * characteristic and keeps the battery characteristic, onCharacteristicChanged writes the values,
 * and the getters then age them out. getSpeed and getCadence zero a value that has not been
 * refreshed within 3 s. hasCadence and isSpeedRecent use a 30 s limit together with the sensor
 * type to tell whether that metric is available at all.
 */
package app.ble.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import hrm.bluetooth.BluetoothDevice;
import hrm.bluetooth.SensorType;
import config.AppConfig;

import java.util.List;
import java.util.UUID;

public final class RscProfile extends SensorProfile
{
   public static final UUID RSC_UUID = UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb");

   @Override
   @SuppressLint("NewApi")
   public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic)
   {
      StringBuilder builder = null;
      if (RSC_UUID.equals(characteristic.getUuid()))
      {
         int offset = 0;
         int first = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
         // In the flags byte, bit 0 means a 2-byte stride length follows the cadence, and bit 1
         // means a 4-byte total distance follows that.
         final boolean instantaneousStrideLength = ((first & 0x01) != 0);
         final boolean totalDistancePresent = ((first & 0x02) != 0);
         offset += 1;
         
         // speed in 1/256 m/s, converted to km/h
         double speed = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset) / 256.0 * 3.6;
         // Cadence is the unsigned byte right after the 2-byte speed; speed above works out as,
         // for example, 768 / 256 = 3 m/s, times 3.6 = 10.8 km/h.
         double cadence = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2);
         // Offset moves past speed and cadence to byte 4; a flagged stride length is then skipped
         // unread.
         offset += 3;
         if (instantaneousStrideLength)
         {
            offset += 2;
         }
         double distance = -1.0;
         if (totalDistancePresent)
         {
            // The raw total is divided by 10, so 12345 gives 1234.5; distance stays -1 when the
            // flag is clear.
            distance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset) / 10.0;
         }
         long now = System.currentTimeMillis();
         // lastRscTime marks every measurement, whatever fields it carries.
         lastRscTime = now;
         if (cadence >= 0) { this.cadenceValue = cadence; lastCadenceTime = now; } else if (now - lastCadenceTime > 3000) { this.cadenceValue = 0; }
         if (speed >= 0) { this.speedValue = speed; lastSpeedTime = now; } else if (now - lastSpeedTime > 3000) { this.speedValue = 0; }
         // Only a positive distance replaces the stored one, so a packet without distance leaves
         // the last total in place.
         if (distance > 0) { this.distanceValue = distance; }
         
         Log.d(AppConfig.appName, "RSC Speed " + this.speedValue);
         Log.d(AppConfig.appName, "RSC Cad " + this.cadenceValue);
         // Logs the local distance, which is -1 when the packet carried none.
         Log.d(AppConfig.appName, "RSC Distance " + distance);
      }

      else {
         boolean battery = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid());
         byte[] data = characteristic.getValue();

         if (battery)
         {
            if ((data != null) && (data.length > 0))
            {
               // The first byte of the battery characteristic becomes batteryLevel; any further
               // bytes are ignored.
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

   public RscProfile(BluetoothDevice connection, SensorType sensorType)
   {
      super(connection, sensorType);
      // characteristicUuid is handed back to enableNotifications when the measurement
      // characteristic is found.
      this.characteristicUuid = RSC_UUID;
   }
   
   /**
    * absolute selects the 30 s limit used by the availability checks, otherwise the 3 s limit used
    * by the value getters: last 10000, now 13500 is stale under 3 s but not under 30 s.
    */
   private boolean isStale(long last, boolean absolute) {
      long limit = absolute ? 30000 : 3000;
      return System.currentTimeMillis() - last > limit;
   }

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

         if (UUID.fromString("00001814-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid()))
         {
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
            {
               if (UUID.fromString("00002a53-0000-1000-8000-00805f9b34fb").equals(gattCharacteristic.getUuid()))
               {
                  Log.d(AppConfig.appName, "found rsc characteristic");
                  // Subscribes the measurement characteristic found in this service, passing
                  // characteristicUuid.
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

   private double speedValue;
   /**
    * The timestamps start at 0, so every staleness check reports stale until the first
    * measurement.
    */
   private long lastSpeedTime;
   /**
    * Once stale, the getter writes 0 back into speedValue, so the value stays 0 until the next
    * measurement.
    */
   public final double getSpeed() { if (isStale(lastSpeedTime, false)) { this.speedValue = 0; } return this.speedValue; }
   /**
    * True when the sensor is not speed-only and cadence arrived within 30 s; isSpeedRecent mirrors
    * this for speed, excluding the cadence sensor type.
    */
   public final boolean hasCadence() { return sensorType != SensorType.speed && !isStale(lastCadenceTime, true); }
   public final boolean isSpeedRecent() { return sensorType != SensorType.cadence && !isStale(lastSpeedTime, true); }
   
   private double cadenceValue;
   private long lastCadenceTime;
   /**
    * Like getSpeed, this zeroes the stored cadence after 3 s without an update.
    */
   public final double getCadence() { if (isStale(lastCadenceTime, false)) { this.cadenceValue = 0; } return this.cadenceValue; }

   private long lastRscTime = 0;
   public final long getLastRscTime() { return this.lastRscTime; }
   
   private double distanceValue = 0.0;
   public final double getDistance() { return this.distanceValue; }
   /**
    * False for cadence sensors and before any positive distance has arrived.
    */
   public final boolean hasDistance() { return sensorType != SensorType.cadence && this.distanceValue > 0; }
}
