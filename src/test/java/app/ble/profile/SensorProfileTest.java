package app.ble.profile;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import android.bluetooth.BluetoothGattCharacteristic;

import de.alsanor.rungps_lite.AppHarness;
import hrm.bluetooth.SensorType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the Bluetooth LE sensors send: heart rate with beat intervals, running speed, cadence and
 * distance, and bike wheel and crank revolutions.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorProfileTest
{
    /** A notification of the characteristic: the flags byte, then little-endian fields of 1, 2 or 4 bytes. */
    static BluetoothGattCharacteristic value(UUID uuid, int flags, int... sizesAndValues)
    {
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) flags);
        for (int i = 0; i < sizesAndValues.length; i += 2)
            if (sizesAndValues[i] == 1)
                b.put((byte) sizesAndValues[i + 1]);
            else if (sizesAndValues[i] == 2)
                b.putShort((short) sizesAndValues[i + 1]);
            else
                b.putInt(sizesAndValues[i + 1]);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 16, 1);
        byte[] bytes = new byte[b.position()];
        b.flip();
        b.get(bytes);
        c.setValue(bytes);
        return c;
    }

    @Test
    public void heartRateInSixteenBitsWithEnergyAndBeatIntervals()
    {
        HeartRateProfile strap = new HeartRateProfile(null, SensorType.heartRate);
        // 16-bit rate 160, the energy field skipped, intervals of 375 and 380 (1/1024 s), an odd byte.
        strap.onCharacteristicChanged(value(HeartRateProfile.HEART_RATE_UUID, 0x19, 2, 160, 2, 999, 2, 375, 2, 380, 1, 7));
        assertEquals(160, strap.getHeartRate());
        Long[] beats = strap.drainBeatTimestamps();
        assertEquals(2, beats.length);
        assertEquals(371, beats[1] - beats[0]);
        assertEquals(0, strap.drainBeatTimestamps().length);
    }

    @Test
    public void runningSpeedCadenceAndDistance()
    {
        RscProfile pod = new RscProfile(null, SensorType.runningSpeedAndCadence);
        // 3 m/s, 170 steps a minute, the stride length skipped, 1234.5 m.
        pod.onCharacteristicChanged(value(RscProfile.RSC_UUID, 0x03, 2, 768, 1, 170, 2, 120, 4, 12345));
        assertEquals(10.8, pod.getSpeed(), 1e-9);
        assertEquals(170, pod.getCadence(), 1e-9);
        assertEquals(1234.5, pod.getDistance(), 1e-9);
        // Without the distance field, the total stays.
        pod.onCharacteristicChanged(value(RscProfile.RSC_UUID, 0x00, 2, 512, 1, 160));
        assertEquals(7.2, pod.getSpeed(), 1e-9);
        assertEquals(1234.5, pod.getDistance(), 1e-9);
    }

    @Test
    public void bikeWheelAndCrankRevolutions()
    {
        AppHarness.session().getTracker().setWheelCircumference(2000);
        SpeedCadenceSensor bike = new SpeedCadenceSensor(null, SensorType.speedAndCadence);
        UUID csc = SpeedCadenceSensor.CSC_MEASUREMENT_UUID;
        bike.onCharacteristicChanged(value(csc, 0x03, 4, 1000, 2, 1024, 2, 500, 2, 1024));
        // 5 turns of a 2 m wheel in one second (1024 ticks) is 36 km/h; 2 crank turns are 120 rpm.
        bike.onCharacteristicChanged(value(csc, 0x03, 4, 1005, 2, 2048, 2, 502, 2, 2048));
        assertEquals(36, bike.getSpeed(), 1e-9);
        assertEquals(120, bike.getCadence(), 1e-9);
        assertEquals(10, bike.getDistance(), 1e-9);
        // A wheel counter starting over adds nothing.
        bike.onCharacteristicChanged(value(csc, 0x01, 4, 3, 2, 3072));
        assertEquals(0, bike.getSpeed(), 1e-9);
        assertEquals(10, bike.getDistance(), 1e-9);
        // Crank data alone starts right after the flags.
        bike.onCharacteristicChanged(value(csc, 0x02, 2, 505, 2, 3072));
        assertEquals(180, bike.getCadence(), 1e-9);
    }
}
