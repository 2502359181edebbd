/*
 * Decodes Heart Rate Measurement notifications into a heart rate followed by any RR intervals, and
 * renders battery level, a vendor step counter and other characteristics as text. Each call builds
 * one intent with the given action, adds the rendering under the profile's note extra when the
 * value is usable, and broadcasts it. No state is kept between calls besides the binder and
 * profile set in the constructor.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import hr.HeartRateActions;
import hr.HeartRateBinder;

import config.AppConfig;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

@TargetApi(18)
public class BluetoothLEHeartRateService extends BluetoothLEService {
    private final HeartRateBinder binder;

    public BluetoothLEHeartRateService() {
        this.binder = new HeartRateBinder();
        this.profile = new HeartRateActions();
    }

    // constants
    public final static UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

    @Override
    protected final void parseCharacteristic(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);

        if (BluetoothLEHeartRateService.HEART_RATE_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
            int format;
            // Format 17 is FORMAT_UINT8: byte 0 holds the flags, with bit 0 choosing the heart
            // rate width, bit 3 marking energy expended and bit 4 marking RR intervals.
            int flag = characteristic.getIntValue(17, 0).intValue();
            boolean energyExpendedPresent = (flag & 8) != 0;
            boolean rrPresent = (flag & 16) != 0;
            int offset;
            // Offset points past the flag byte and the heart rate, which is 2 bytes in the UINT16
            // format (18) and 1 byte in UINT8.
            if ((flag & 1) != 0) {
                format = 18;
                Log.d("BluetoothLEHeartRateService", "Heart rate format UINT16.");
                offset = 3;
            } else {
                format = 17;
                Log.d("BluetoothLEHeartRateService", "Heart rate format UINT8.");
                offset = 2;
            }
            final int heartRate = characteristic.getIntValue(format, 1).intValue();
            if (energyExpendedPresent) {
                // Energy expended is a 2-byte field placed before the RR intervals, so it must be
                // skipped even though it is unused.
                offset += 2; // discarding the energy expended value
            }

            // Example: flags 0x10 and bytes 72, 0x00, 0x04 give the string 72;1024.
            String rrValues = String.valueOf(heartRate);
            if (rrPresent) {
                Integer interval;
                // getIntValue returns null once the offset runs past the value, which ends the
                // loop; each interval is a little-endian UINT16.
                do {
                    interval = characteristic.getIntValue(18, offset);
                    offset += 2;
                    if (interval == null) break;
                    rrValues += ";" + interval;
                } while (true);
            }

            Log.d("BluetoothLEHeartRateService", String.format("Received heart rate: %d", Integer.valueOf(heartRate)));
            intent.putExtra(this.profile.note, rrValues);
        } else if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid())) {
            byte[] data_battery = characteristic.getValue();
            if (data_battery != null && data_battery.length > 0) {
                intent.putExtra(this.profile.note, String.valueOf(data_battery[0]) + "%");
            }
        } else if (UUID.fromString("B5A60130-2ED3-E993-896B-CCEB986F8D73").equals(characteristic.getUuid())) {
            byte[] data_epson = characteristic.getValue();
            if (data_epson != null && data_epson.length > 0) {
                // Format 20 is FORMAT_UINT32: steps come from bytes 0 to 3 and distance from bytes
                // 4 to 7, and either is null if the value is too short.
                Integer steps = characteristic.getIntValue(20, 0);
                Log.d(AppConfig.appName, "STEPS = " + steps);
                Integer distance = characteristic.getIntValue(20, 4);
                Log.d(AppConfig.appName, "DISTANCE = " + distance);
                // The fixed prefix and pipe separators set this text apart from the plain
                // heart-rate form.
                intent.putExtra(this.profile.note, "epson|" + steps + "|" + distance);
            }
        } else {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                // Unknown characteristics are sent as the raw bytes as text, a newline, then each
                // byte in hex.
                intent.putExtra(this.profile.note, new String(data) + "\n" + stringBuilder.toString());
            }
        }
        sendBroadcast(intent);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        warnNotInitialized();
        clearState();
        return super.onUnbind(intent);
    }
}
