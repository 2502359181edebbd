/*
 * Drives the sensor settings end to end in one test, feeding simulated hardware through
 * Robolectric shadows. It uses a BLE scan result with GATT notifications, an installed ANT+ plugin
 * package with devices placed in MultiDeviceSearch's static in-range list, and a byte frame pushed
 * into a paired Bluetooth classic socket. Each stage starts from the screen the previous stage
 * left current, so the stages cannot be reordered freely. The helpers tapOn and field are also
 * used by the other settings tests.
 */
package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.core.Component;
import app.metrics.FieldText;
import app.model.HeartRateProvider;
import app.session.SessionController;
import app.ui.MenuScreen;
import app.zalreto.DeviceManager;
import app.zalreto.SensorKind;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

import de.alsanor.rungps_lite.AppHarness;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sensor settings. A BLE heart rate strap is found by a scan, added, connected, its
 * heart rate shown in the data screen's field and its battery in the list, then removed; an ANT+
 * strap and a bike sensor are found by a search, added and connected, their readings and battery
 * shown; the wheel circumference is set; a Zephyr strap paired over Bluetooth classic sends its
 * heart rate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class SensorsJobTest
{
    /**
     * Hardware address used both to fetch the scanned strap from the default adapter and to report
     * its GATT connection.
     */
    static final String STRAP = "C0:FF:EE:00:00:01";
    /**
     * Standard Bluetooth SIG UUIDs on the Bluetooth base UUID: 0x180D Heart Rate service, 0x2A37
     * Heart Rate Measurement, 0x180F Battery service and 0x2A19 Battery Level.
     */
    static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    @Test
    public void sensorsAreFoundAddedConnectedShownAndRemoved() throws Exception
    {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Set before the app starts, so the shadow package manager reports Bluetooth LE from the
        // app's start onward.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        AppHarness.startToMainScreen();
        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Settings
        AppHarness.tap(270, 280);  // Sensors
        HrmConfigScreen sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals("Bluetooth Low Energy", sensors.zephyrInfoField.getSelectedOption());

        // Scan: a strap advertises; the list offers it after the scan time.
        tapOn(sensors.addBleButton);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice strap = adapter.getRemoteDevice(STRAP);
        shadowOf(strap).setName("Polar H10");
        // Every LE scan callback the app registered receives the strap with an RSSI of -60 and an
        // empty scan record; its name was set on the shadow first so the list can show it.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks())
            callback.onLeScan(strap, -60, new byte[0]);
        AppHarness.idle(4);
        AppHarness.tap(100, 120);  // the second row: Polar H10
        BleConfigMenu added = (BleConfigMenu) AppHarness.current();
        assertEquals("Polar H10", added.selectedLabel.getLabel());
        tapOn(added.leftButton);
        sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals("1) Polar H10", label(sensors.bleSensorButtons.get(0)));

        // Connect: the strap's GATT server answers with its services, then notifies.
        tapOn(sensors.connectButton);
        BluetoothGatt gatt = awaitGatt(strap);
        BluetoothGattService hrService = new BluetoothGattService(HR_SERVICE, 0);
        // Properties 16 is PROPERTY_NOTIFY and permissions 1 is PERMISSION_READ; the battery level
        // below gets PROPERTY_READ | PROPERTY_NOTIFY (2 | 16).
        BluetoothGattCharacteristic hr = new BluetoothGattCharacteristic(HR_MEASUREMENT, 16, 1);
        hrService.addCharacteristic(hr);
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, 0);
        BluetoothGattCharacteristic battery = new BluetoothGattCharacteristic(BATTERY_LEVEL, 2 | 16, 1);
        batteryService.addCharacteristic(battery);
        shadowOf(gatt).addDiscoverableService(hrService);
        shadowOf(gatt).addDiscoverableService(batteryService);
        shadowOf(gatt).notifyConnection(STRAP);
        // Connecting ends with a message dialog, whose OK is tapped further down.
        awaitDialog(MenuScreen.class);
        // In the Heart Rate Measurement layout a flags byte of 0 means an 8-bit value follows; 142
        // does not fit a signed byte and is stored as -114, yet the field must show 142.
        hr.setValue(new byte[] { 0x00, (byte) 142 });
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, hr);
        // 77 percent, which appears below as (77%) on the sensor button and as Battery: 77% in the
        // strap's menu.
        battery.setValue(new byte[] { 77 });
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, battery, BluetoothGatt.GATT_SUCCESS);
        Thread.sleep(1500);
        AppHarness.tap(180, 615);  // OK
        sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals("1) Polar H10 (77%)", label(sensors.bleSensorButtons.get(0)));
        assertEquals("Disconnect", sensors.connectButton.getLabel());
        AppHarness.command(null, false);
        assertEquals("142", FieldText.of("heartRate"));

        // Remove the strap.
        AppHarness.command("hrmConfigDialog", true);
        sensors = (HrmConfigScreen) AppHarness.current();
        tapOn((Component) sensors.bleSensorButtons.get(0));
        BleConfigMenu strapMenu = (BleConfigMenu) AppHarness.current();
        assertEquals("Battery: 77%", strapMenu.statusLabel.getLabel());
        tapOn(strapMenu.deleteButton);
        AppHarness.tap(85, 618);   // Yes
        sensors = (HrmConfigScreen) AppHarness.current();
        assertTrue(sensors.bleSensorButtons.isEmpty());

        // The wheel circumference: the prompt shows the stored value.
        tapOn(sensors.wheelCircumferenceButton);
        // answerPrompt returns the text the prompt offered, here the stored 2220, and answers
        // 2100; the second prompt then offers 2100, showing the new value was stored.
        assertEquals("2220", AppHarness.answerPrompt("2100"));
        sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals("Wheel circumference (2100mm)", sensors.wheelCircumferenceButton.getLabel());
        tapOn(sensors.wheelCircumferenceButton);
        assertEquals("2100", AppHarness.answerPrompt("2100"));

        // ANT+: the plugin service is installed, a strap and a bike sensor are in range.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.dsi.ant.plugins.antplus";
        shadowOf(pm).installPackage(plugin);
        MultiDeviceSearch.devicesInRange.add(new MultiDeviceSearch$MultiDeviceSearchResult(4711, DeviceType.HEARTRATE, "HRM-Strap", false));
        MultiDeviceSearch.devicesInRange.add(new MultiDeviceSearch$MultiDeviceSearchResult(815, DeviceType.BIKE_SPDCAD, "Bike", false));
        sensors = (HrmConfigScreen) AppHarness.current();
        tapOn(sensors.zephyrInfoField);
        AppHarness.tap(150, 217);  // ANT+
        AppHarness.tap(100, 615);  // OK
        sensors = (HrmConfigScreen) AppHarness.current();
        assertTrue(sensors.antManager.isAntSensor());
        // Both additions tap row 120 because the helper taps the first device not yet added: once
        // the strap is added, the bike is the first such row.
        addAntDevice(sensors, 120, "HRM-Strap", "heartRate");
        sensors = (HrmConfigScreen) AppHarness.current();
        addAntDevice(sensors, 120, "Bike", "speedAndCadence");
        sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals("1) HRM-Strap", label(sensors.antSensorButtons.get(0)));
        assertEquals("2) Bike", label(sensors.antSensorButtons.get(1)));

        tapOn(sensors.connectButton);
        awaitDialog(MenuScreen.class);
        // getDeclaredField finds only fields declared on the class it is given, so the class
        // declaring antClient is named here instead of the runtime class.
        DeviceManager ant = (DeviceManager) field(sensors.antManager, HeartRateProvider.class, "antClient");
        AntPlusHeartRatePcc antStrap = (AntPlusHeartRatePcc) field(ant.getFirstDevice(SensorKind.heartRate), "heartRatePcc");
        // The heart rate 133 is what the data field must show after the screen switch further
        // down.
        antStrap.heartRateDataReceiver.onNewHeartRateData(0, EnumSet.noneOf(EventFlag.class), 133, 17,
                BigDecimal.ONE, AntPlusHeartRatePcc.DataState.LIVE_DATA);
        AntPlusBikeCadencePcc bike = (AntPlusBikeCadencePcc) field(ant.getFirstDevice(SensorKind.speedAndCadence), "cadencePcc");
        // Only a GOOD status is passed, with no percentage; the bike's label and its battery menu
        // are then expected to read 66%.
        bike.batteryStatusReceiver.onNewBatteryStatus(0, EnumSet.noneOf(EventFlag.class), BigDecimal.ONE, BatteryStatus.GOOD);
        Thread.sleep(1500);
        AppHarness.tap(180, 615);  // OK
        sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals("2) Bike (66%)", label(sensors.antSensorButtons.get(1)));
        AppHarness.command(null, false);
        assertEquals("133", FieldText.of("heartRate"));

        // Disconnect, then remove the bike sensor.
        AppHarness.command("hrmConfigDialog", true);
        // The connect button toggles: while connected it disconnects, and after the message's OK
        // it reads Connect again.
        tapOn(((HrmConfigScreen) AppHarness.current()).connectButton);
        awaitDialog(MenuScreen.class);
        AppHarness.tap(180, 615);  // OK
        sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals("Connect", sensors.connectButton.getLabel());
        // Index 1 is the bike; after its removal the strap stays first and keeps the number 1).
        tapOn((Component) sensors.antSensorButtons.get(1));
        AntConfigMenu bikeMenu = (AntConfigMenu) AppHarness.current();
        assertEquals("Battery: 66%", bikeMenu.batteryLabel.getLabel());
        tapOn(bikeMenu.deleteButton);
        AppHarness.tap(85, 618);   // Yes
        sensors = (HrmConfigScreen) AppHarness.current();
        assertEquals(1, sensors.antSensorButtons.size());
        assertEquals("1) HRM-Strap", label(sensors.antSensorButtons.get(0)));

        // A Zephyr HxM over Bluetooth classic: the paired strap's serial link sends a frame.
        BluetoothDevice hxm = adapter.getRemoteDevice("00:07:80:00:00:01");
        shadowOf(hxm).setName("HXM012345");
        shadowOf(adapter).setBondedDevices(Collections.singleton(hxm));
        tapOn(sensors.zephyrInfoField);
        AppHarness.tap(150, 119);  // Zephyr HxM/HRM
        AppHarness.tap(100, 615);  // OK
        tapOn(((HrmConfigScreen) AppHarness.current()).connectButton);
        awaitDialog(MenuScreen.class);
        // connection, declared on HeartRateProvider, holds a private socket whose shadow accepts
        // the bytes fed below.
        Object link = field(sensors.antManager, HeartRateProvider.class, "connection");
        // 3 header bytes, the 55-byte payload and 2 trailing bytes make 60; payload offsets 8 and
        // 9 sit at frame indices 11 and 12, and the byte before the end marker stays 0.
        byte[] frame = new byte[3 + 55 + 2];
        frame[0] = 0x02;           // start
        frame[1] = 0x26;           // general data
        frame[2] = 55;             // payload length
        frame[3 + 8] = 80;         // battery
        frame[3 + 9] = 97;         // heart rate
        frame[frame.length - 1] = 0x03;  // end
        shadowOf((BluetoothSocket) field(link, "socket")).getInputStreamFeeder().write(frame);
        AppHarness.tap(180, 615);  // OK
        AppHarness.command(null, false);
        // Polls for about three seconds, 30 rounds of 100 ms with a draw after each, and stops
        // early once the field reads 97.
        for (int i = 0; i < 30 && !"97".equals(FieldText.of("heartRate")); i++)
        {
            Thread.sleep(100);
            AppHarness.draw();
        }
        assertEquals("97", FieldText.of("heartRate"));
    }

    /**
     * Opens the ANT+ add list, lets 4 seconds of harness time pass, taps the row at rowY, checks
     * the device menu's type and name labels and confirms with its left button. The screen
     * changes, so callers fetch AppHarness.current() again afterwards.
     */
    static void addAntDevice(HrmConfigScreen sensors, int rowY, String name, String kind)
    {
        tapOn(sensors.addAntButton);
        AppHarness.idle(4);
        AppHarness.tap(100, rowY);  // the first device not yet added
        AntConfigMenu menu = (AntConfigMenu) AppHarness.current();
        assertEquals("Type: " + kind, menu.titleLabel.getLabel());
        assertEquals("ANT+ sensor: " + name, menu.statusLabel.getLabel());
        tapOn(menu.leftButton);
    }

    /**
     * Waits up to 50 rounds of 100 ms, about five seconds, for the shadow device to record a GATT
     * and returns the newest one; if none ever appears, get(-1) throws IndexOutOfBoundsException.
     */
    static BluetoothGatt awaitGatt(BluetoothDevice device) throws InterruptedException
    {
        for (int i = 0; i < 50 && shadowOf(device).getBluetoothGatts().isEmpty(); i++)
            Thread.sleep(100);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /**
     * Each of up to 50 rounds sleeps 100 ms of real time and advances the harness by 0.1; the
     * final assertion fails the test if the dialog type never became current.
     */
    static void awaitDialog(Class<?> type) throws InterruptedException
    {
        for (int i = 0; i < 50 && !type.isInstance(AppHarness.current()); i++)
        {
            Thread.sleep(100);
            AppHarness.idle(0.1);
        }
        assertTrue(type.isInstance(AppHarness.current()));
    }

    /**
     * Integer halves pick the centre: x 10 and width 101 give a tap at 60.
     */
    public static void tapOn(Component c)
    {
        AppHarness.tap(c.x + c.width / 2, c.y + c.height / 2);
    }

    static String label(Object button)
    {
        return ((app.select.Widget) button).getLabel();
    }

    /**
     * Looks the field up on the owner's runtime class only; getDeclaredField skips superclasses,
     * so inherited fields need the overload below.
     */
    public static Object field(Object owner, String name) throws Exception
    {
        return field(owner, owner.getClass(), name);
    }

    public static Object field(Object owner, Class<?> type, String name) throws Exception
    {
        // Throws NoSuchFieldException if the class does not declare the name; setAccessible lets
        // private fields be read.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
