/*
 * Feeds heart-rate notifications and one characteristic read straight into ServiceGattCallback,
 * with no device or connection (the gatt argument is null), and checks the broadcasts the service
 * sends: one per update, each carrying its value as a string extra.
 */
package de.alsanor.framework.rungps.frameworks.heart_rate.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.BluetoothLEHeartRateService;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartRateServiceTest
{
    @Test
    public void notificationsAreBroadcastAsHeartRateAndIntervals()
    {
        BluetoothLEHeartRateService service = Robolectric.setupService(BluetoothLEHeartRateService.class);
        ServiceGattCallback callback = new ServiceGattCallback(service);
        BluetoothGattCharacteristic hr = new BluetoothGattCharacteristic(
            BluetoothLEHeartRateService.HEART_RATE_MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 8-bit rate, no intervals.
        hr.setValue(new byte[] { 0x00, 72 });
        callback.onCharacteristicChanged(null, hr);
        // 16-bit rate 300, 2 bytes of energy skipped, then intervals 830 and 845.
        hr.setValue(new byte[] { 0x19, 0x2C, 0x01, 0x10, 0x00, 0x3E, 0x03, 0x4D, 0x03 });
        callback.onCharacteristicChanged(null, hr);
        BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(
            UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_READ, 0);
        battery.setValue(new byte[] { 87 });
        callback.onCharacteristicRead(null, battery, 0);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        String extra = "de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.EXTRA_DATA";
        // Three broadcasts, one for each update fed in.
        assertEquals(3, sent.size());
        assertEquals("de.alsanor.framework.rungps.frameworks.heart_rate.ble.hr.ACTION_DATA_AVAILABLE", sent.get(0).getAction());
        assertEquals("72", sent.get(0).getStringExtra(extra));
        // Rate and intervals are joined by semicolons into one extra, so the second notification
        // gives one broadcast, not three.
        assertEquals("300;830;845", sent.get(1).getStringExtra(extra));
        assertEquals("87%", sent.get(2).getStringExtra(extra));
    }
}
