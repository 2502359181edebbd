/*
 * Decodes notifications from a heart-rate sensor connection. onServicesDiscovered picks out the
 * heart-rate, battery and step characteristics, and onCharacteristicChanged parses each incoming
 * value into a heart rate, a battery level, a step cadence or beat timestamps. Beat times rebuilt
 * from RR intervals pile up in a list that the callback fills and drainBeatTimestamps empties,
 * both under a lock on that list, so a consumer on another thread can poll it. Heart-rate
 * notifications are switched on from onServicesDiscovered, so measurements depend on that call
 * having run.
 */
package app.ble.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import hrm.bluetooth.BluetoothDevice;
import hrm.bluetooth.SensorType;
import config.AppConfig;
import smoothing.SpeedSmoother;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HeartRateProfile extends SensorProfile
{
   public static final UUID HEART_RATE_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
   
   /**
    * Holds recent (time, cumulative step count) samples, so cadence can be taken as the step
    * difference across the window.
    */
   SpeedSmoother stepWindow = new SpeedSmoother(30); // EPSON
   @Override
   @SuppressLint("NewApi")
   public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic)
   {
      StringBuilder builder = null;
      if (HEART_RATE_UUID.equals(characteristic.getUuid()))
      {
         int offset = 0;
         int first = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
         // In the flags byte, bit 0 selects a 16-bit heart rate, bit 3 marks an energy-expended
         // field and bit 4 marks trailing RR intervals; other bits are ignored.
         final boolean heartRateFormatIn16Bit = ((first & 0x01) != 0);
         final boolean energyExpendedFieldApplied = ((first & 0x08) != 0);
         final boolean rrIntervalPresent = ((first & 0x10) != 0);
         offset += 1;
         int format = heartRateFormatIn16Bit ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
         heartRate = characteristic.getIntValue(format, offset);
         // Offset now points past the heart rate: for example, flags 0x11 give a 16-bit rate at
         // bytes 1-2, so offset becomes 3.
         offset += heartRateFormatIn16Bit ? 2 : 1;
         if (energyExpendedFieldApplied)
         {
            // The 2-byte energy-expended value is skipped, not read, so the RR intervals are found
            // after it.
            offset += 2;
         }

         if (rrIntervalPresent)
         {
            // rebuild beat timestamps from the RR intervals, resyncing to the clock after a 5 s gap
            while (true)
            {
               // getIntValue returns null once two bytes no longer fit in the value, which is how
               // the loop finds the end of the RR list; an odd trailing byte is ignored.
               Integer interval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
               offset += 2;
               if (interval == null)
               {
                  break;
               }
               long now = System.currentTimeMillis();
               // Each interval, converted from 1/1024 s to ms, is added to the previous beat time.
               // After more than 5000 ms without a beat, the chain restarts from the current clock.
               // Example: last beat 10000, now 16000, interval 819 (800 ms) gives 16800.
               if (now - lastBeatTime > 5000)
               {
                  lastBeatTime = now;
               }
               lastBeatTime += Math.round(interval * 1000.0 / 1024.0);
               // Locks the list itself, the same lock drainBeatTimestamps takes.
               synchronized (beatTimestamps)
               {
                  beatTimestamps.add(lastBeatTime);
               }
            }
         }

         Log.d(AppConfig.appName, String.format("Received heart rate: %d", heartRate));
      }

      else if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid()))
      {
         byte[] data = characteristic.getValue();

         if ((data != null) && (data.length > 0))
         {
            // The first byte is taken as the battery level; any further bytes are ignored.
            batteryLevel = data[0];
         }
      }

      else if (UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").equals(characteristic.getUuid())) // EPSON
      {
         byte[] data = characteristic.getValue();

         if ((data != null) && (data.length > 0))
         {
            // Two unsigned 32-bit counters: steps in bytes 0-3 and a distance in bytes 4-7.
            Integer steps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            Log.d(AppConfig.appName, "STEPS = " + steps);
            Integer odometer = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 4);
            Log.d(AppConfig.appName, "DISTANCE = " + odometer);

            stepWindow.addSample(System.currentTimeMillis(), steps);
            long delta = stepWindow.timeSpan();
            // Without a positive span the previous cadence is kept and the method returns early.
            if (delta > 0) {
               // Cadence is the steps gained across the window scaled to a minute: oldest 1000
               // steps, now 1050, span 30000 ms gives 50 * 60000 / 30000 = 100.
               double newcad = (steps - stepWindow.oldestValue()) * 60000.0 / delta; // steps per minute
               cadence = newcad;
               Log.d(AppConfig.appName, "Epson Cadence: " + cadence);
            } else { return; }
            
         }
      } // END EPSON

      else
      {
         // Any other characteristic is only dumped to the log as space-separated hex bytes.
         byte[] data = characteristic.getValue();

         if ((data != null) && (data.length > 0))
         {
            builder = new StringBuilder(data.length);
            for (final byte byteChar : data)
            {
               builder.append(String.format("%02X ", byteChar));
            }
         }
      }

      // builder is set only by that last branch, so this message appears only for unrecognised
      // characteristics that carry data.
      if (builder != null)
      {
         Log.d(AppConfig.appName, "Unsupported characteristic found: " + builder.toString());
      }
   }

   public HeartRateProfile(BluetoothDevice connection, SensorType sensorType)
   {
      super(connection, sensorType);
      // Stored in the inherited characteristicUuid and passed to enableNotifications when the
      // measurement characteristic is found.
      this.characteristicUuid = HEART_RATE_UUID;
   }

   @Override
   @SuppressLint("NewApi")
   public final void onServicesDiscovered(List services)
   {
      if (services == null)
      {
         return;
      }

      // The raw List is cast on the assumption that it holds BluetoothGattService objects; any
      // other element type throws ClassCastException inside the loop.
      for (BluetoothGattService gattService : (List<BluetoothGattService>) services)
      {
         List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

         if (UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid()))
         {
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
            {
               if (UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb").equals(gattCharacteristic.getUuid()))
               {
                  Log.d(AppConfig.appName, "found heart rate characteristic");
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
                  // The battery characteristic is kept in the inherited field, not subscribed to;
                  // if several match, the last one wins.
                  characteristic = gattCharacteristic;
               }
            }
         }

         if (UUID.fromString("B5A60100-2ED3-E993-896B-CCEB986F8D73").equals(gattService.getUuid())) // EPSON
         {
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
            {
               if (UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").equals(gattCharacteristic.getUuid()))
               {
                  // The step characteristic is only logged here; this method requests no
                  // notifications for it.
                  Log.d(AppConfig.appName, "found epson daily accumulation characteristic");
               }
            }
         } // END EPSON
      }
   }
   
   /**
    * Raw list of Long beat times in ms, shared between the notification callback and
    * drainBeatTimestamps.
    */
   ArrayList beatTimestamps = new ArrayList();
   /**
    * Starts at 0, so the first interval always triggers the 5 s resync to the clock.
    */
   private long lastBeatTime = 0;
   
   public final Long[] drainBeatTimestamps()
   {
      synchronized (beatTimestamps)
      {
         // Copying and clearing under one lock hands each timestamp to exactly one drain call; an
         // empty list yields an empty array.
         Long[] timestamps = (Long[]) beatTimestamps.toArray(new Long[0]);
         beatTimestamps.clear();
         return timestamps;
      }
   }

   /**
    * Last decoded heart rate, 0 until the first measurement; it is readable within the package as
    * well as through getHeartRate.
    */
   int heartRate;
   private double cadence;
   public final int getCadence()
   {
      // Rounded to the nearest whole step per minute, so 99.6 gives 100.
      return (int) Math.round(cadence);
   }
   
   public final boolean hasCadence() {
      // True only once the rounded cadence is at least 1, so 0.4 counts as none; cadence stays 0
      // until a step notification arrives with a positive span.
      return (int) Math.round(cadence) > 0;
   }
   
   public final int getHeartRate()
   {
      return heartRate;
   }
}
