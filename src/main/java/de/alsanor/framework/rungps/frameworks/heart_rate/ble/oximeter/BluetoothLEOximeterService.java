/*
 * Decodes pulse oximeter notifications into SpO2 and pulse, at most one reading per 1000 units of
 * GeoMath.now, and renders battery level and other characteristics as text. The pulse, spo2 and
 * lastReadingTime fields persist between calls, with lastReadingTime gating how often readings are
 * processed. Each call that is not throttled broadcasts one intent with the given action.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.oximeter;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import geo.GeoMath;

import config.AppConfig;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import oximeter.OximeterActions;
import oximeter.OximeterBinder;

import java.util.UUID;

@TargetApi(18)
public class BluetoothLEOximeterService extends BluetoothLEService {



    public BluetoothLEOximeterService() {
        this.binder = new OximeterBinder();
        this.profile = new OximeterActions();
    }

    // constants
    public final static UUID OXIMETER_SERVICE_UUID =
            UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

    /**
     * Time of the last reading that passed the throttle.
     */
    private long lastReadingTime = 0;

    private int pulse;
    private int spo2;

    @Override
    protected final void parseCharacteristic(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);

        if (OXIMETER_SERVICE_UUID.equals(characteristic.getUuid())) {
            long currentTime = GeoMath.now();
            // Throttled readings return before any broadcast; the time is updated before the
            // validity check, so an invalid reading still starts a new window.
            if (currentTime - lastReadingTime < 1000) return;
            lastReadingTime = currentTime;
            // All bytes are read as FORMAT_UINT8 (17): byte 1 above zero marks a valid pulse, byte
            // 3 is the pulse and byte 4 the SpO2.
            boolean validPulse = characteristic.getIntValue(17, 1) > 0;
            if (validPulse) {
                pulse = characteristic.getIntValue(17, 3);
                spo2 = characteristic.getIntValue(17, 4);
                // SpO2 above 100 is replaced by 0, so receivers see 0 rather than an out-of-range
                // percentage.
                if (spo2 > 100) spo2 = 0;

                Log.d(AppConfig.appName, "Pulse " + pulse);
                Log.d(AppConfig.appName, "SpO2 " + spo2);

                // SpO2 comes first, for example 97|72.
                intent.putExtra(this.profile.note, String.valueOf(spo2) + "|" + String.valueOf(pulse));
            }
        } else if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid())) {
            byte[] data_battery = characteristic.getValue();
            if (data_battery != null && data_battery.length > 0) {
                intent.putExtra(this.profile.note, String.valueOf(data_battery[0]) + "%");
            }
        }
        else {
            byte[] data = characteristic.getValue();
            if (data != null && data.length > 0) {
                StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                intent.putExtra(this.profile.note, new String(data) + "\n" + stringBuilder.toString());
            }
        }
        // Also sent, without an extra, when the pulse is invalid.
        sendBroadcast(intent);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        warnNotInitialized();
        clearState();
        return super.onUnbind(intent);
    }

    private final OximeterBinder binder;

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }
}
