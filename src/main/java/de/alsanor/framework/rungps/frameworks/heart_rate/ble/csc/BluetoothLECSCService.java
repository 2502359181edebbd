/*
 * Decodes CSC Measurement notifications into cadence, speed and cumulative distance. The previous
 * wheel and crank counters and event times are kept in fields, so each notification is turned into
 * differences against the one before. Battery level and other characteristics get simpler text
 * renderings. Every call ends in one broadcast whose action is the string it was given, with the
 * text under the profile's note extra when there is one.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble.csc;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.session.SessionController;

import csc.CscBinder;
import app.bluetooth.csc.CscGattActions;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.BluetoothLEService;

import java.util.UUID;

@TargetApi(18)
public class BluetoothLECSCService extends BluetoothLEService {
    /**
     * Counters from the previous packet start at zero, so a first packet whose differences exceed
     * the limits below only seeds them.
     */
    int lastWheelEventTime = 0;
    int lastWheelRevolutions = 0;
    /**
     * Sum of accepted wheel revolution differences over the life of this service; distance is
     * derived from it.
     */
    long wheelRevolutionsTotal = 0;
    int lastCrankEventTime = 0;
    int lastCrankRevolutions = 0;

    private final CscBinder binder;

    public BluetoothLECSCService() {
        this.binder = new CscBinder();
        this.profile = new CscGattActions();
    }

    // constants
    public final static UUID CSC_MEASUREMENT_UUID = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

    @Override
    protected final void parseCharacteristic(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);

        // This is special handling for the CSC Measurement profile. Data
        // parsing is carried out as per profile specifications.
        if (BluetoothLECSCService.CSC_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
            int offset = 1;
            // Byte 0 is a UINT8 flag field: bit 0 marks wheel data, bit 1 crank data.
            int flag = characteristic.getIntValue(17, 0).intValue();
            boolean crankRevPresent = (flag & 0x2) != 0;
            boolean wheelRevPresent = (flag & 0x1) != 0;

            int revolutions;
            int eventTime;
            double wheelCircumference;
            double speed = -1;
            double distance = -1;


            // Wheel rev present flag set -> wheel revolution data present
            if (wheelRevPresent) {
                // Wheel data is a UINT32 revolution count at offset 1 and a UINT16 event time at
                // offset 5, so crank data starts at 7 instead of 1.
                offset = 7;
                revolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1).intValue();
                eventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 5).intValue();

                int timeDiff = eventTime - lastWheelEventTime;
                lastWheelEventTime = eventTime;
                // A negative difference, as when the 16-bit event time wraps, is discarded along
                // with gaps above 5000.
                if (timeDiff > 5000 || timeDiff < 0) timeDiff = 0; // assume that is an error

                int revolutionDiff = revolutions - lastWheelRevolutions;
                lastWheelRevolutions = revolutions;
                if (revolutionDiff > 100 || revolutionDiff < 0) revolutionDiff = 0; // assume that is an error

                wheelCircumference = SessionController.getInstance().getTracker().getWheelCircumference();
                wheelRevolutionsTotal += revolutionDiff;

                // Example: 2000 total revolutions with circumference 2100 give 2.0 * 2100 = 4200.
                distance = (((double) wheelRevolutionsTotal) / 1000.0d) * wheelCircumference;

                if (timeDiff > 0) {
                    // Example: 2 revolutions, circumference 2100 and a time difference of 1024
                    // give 2 * 3.6864 * 2100 / 1024 = 15.12; with no time difference speed stays
                    // -1.
                    speed = (double) revolutionDiff * 3.6864d * wheelCircumference / (double) timeDiff;
                    if (speed < 0) speed = 0;
                    Log.d("BluetoothLECSCService", String.format("Received cycle speed: %f", speed));
                }
            }

            // Crank rev present flag set -> crank revolution data present
            double cadence = -1;
            if (crankRevPresent) {
                // Crank data is a UINT16 revolution count then a UINT16 event time, at offsets 1
                // and 3 or 7 and 9.
                revolutions = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset).intValue();
                offset += 2;
                eventTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset).intValue();

                int timeDiff = eventTime - lastCrankEventTime;
                lastCrankEventTime = eventTime;
                if (timeDiff > 32000 || timeDiff < 0) timeDiff = 0; // assume that is an error

                int revolutionDiff = revolutions - lastCrankRevolutions;
                lastCrankRevolutions = revolutions;
                if (revolutionDiff > 100 || revolutionDiff < 0) revolutionDiff = 0; // assume that is an error

                if (timeDiff > 0) {
                    // Example: 1 revolution over a time difference of 1024 gives 61440 / 1024 =
                    // 60.
                    cadence = (double) revolutionDiff * 61440.0d / (double) timeDiff;
                    if (cadence < 0) cadence = 0;
                    Log.d("BluetoothLECSCService", String.format("Received cycle crank cadence: %f", cadence));
                }
            }

            // Always three fields in cadence|speed|distance order, with -1 for any value not
            // computed, for example 60.0|15.12|4200.0.
            intent.putExtra(this.profile.note, String.valueOf(cadence) + "|" + String.valueOf(speed) + "|" + String.valueOf(distance));

        }


        else {
            // For all other profiles, writes the data formatted in HEX.
            if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid())) {
                final byte[] data_battery = characteristic.getValue();
                if (data_battery != null && data_battery.length > 0) {
                    // Only the first byte is reported, as a signed Java byte followed by a percent
                    // sign.
                    intent.putExtra(this.profile.note, String.valueOf(data_battery[0]) + "%");
                }
            } else {
                final byte[] data = characteristic.getValue();
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data) {
                        stringBuilder.append(String.format("%02X ", byteChar));
                    }
                    // Raw bytes decoded with the platform charset, a newline, then each byte as
                    // two hex digits and a space.
                    intent.putExtra(this.profile.note, new String(data) + "\n" + stringBuilder.toString());
                }
            }
        }
        // Sent even when no extra was added, such as for an empty value.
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
