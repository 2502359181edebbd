/*
 * Keeps one shared heart-rate source that reads from one of three transports, chosen by the
 * sensorType string: a Bluetooth serial link (HrmConnection), an ANT+ DeviceManager or a Bluetooth
 * Low Energy BleClient. connect() opens the chosen transport and starts a single worker thread
 * running run(), which loops until stopRequested is set. Each pass of the loop copies the latest
 * heart rate, cadence, speed, distance, SpO2 and battery values into fields and adds beat
 * timestamps to the samples Vector. Callers read those fields through the getters and drain
 * timestamps with takeSamples(). pollConnection() is meant to be called repeatedly, and it
 * reconnects after the worker has flagged connectionLost; disconnect() and release() shut the
 * worker and transports down.
 */
package app.model;

import android.bluetooth.BluetoothAdapter;

import app.zalreto.DeviceManager;
import app.zalreto.SensorKind;
import app.bike.plugin.BikeCadenceMonitor;
import app.bike.plugin.BikeSpeedMonitor;
import app.bike.plugin.BikeSensorState;
import app.bike.plugin.HeartRateMonitor;
import app.bike.plugin.SensorConnection;
import hrm.bluetooth.BleClient;
import hrm.bluetooth.SensorType;
import app.ble.profile.HeartRateProfile;
import app.ble.profile.PulseOximeterProfile;
import app.ble.profile.RscProfile;
import app.ble.profile.SensorProfile;
import app.ble.profile.SpeedCadenceSensor;
import app.bluetooth.BluetoothSupport;
import app.dialog.MessageDialog;
import app.serial.HrmConnection;
import records.RecordHeader;
import app.sensor2.SensorHolder;
import app.sensors.AntSensor;
import app.settings2.TrackingSettings;
import geo.GeoMath;
import config.AppConfig;
import sensors.BleSensor;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Used as a singleton through getInstance(), and run() executes on the worker thread that
 * connect() starts, so the value fields are written on that thread and read by callers on others.
 */
public final class HeartRateProvider implements Runnable
{
    /**
     * Every transport check in the class compares sensorType against these literal strings with
     * equals. Renaming an entry breaks all matching unless each comparison below is changed too.
     * The first entry is also the default device-name prefix in setSensorType.
     */
    public static final String[] sensorNames = new String[] {
        "Polar Bluetooth Wearlink", "Zephyr HxM/HRM", "FRWD B Series", "ANT+",
        "Bluetooth Low Energy", "Generic BT HRM"
    };

    /**
     * Cleared by release(), so the next getInstance() call builds a new provider and new clients.
     */
    static HeartRateProvider instance;
    /**
     * Static so that it outlives instances. release() turns the adapter off only when this flag
     * shows that enableBluetooth turned it on.
     */
    private static boolean adapterEnabledByApp = false;

    HrmConnection connection;
    DeviceManager antClient;
    BleClient bleClient;

    /**
     * Keeps this default whenever setSensorType returns early, which happens when the serial
     * connection was never created in debug mode.
     */
    String sensorType = "Bluetooth Low Energy";

    Thread thread;
    /**
     * Set to ask the worker to leave its loop. The worker also sets it on its own after too many
     * serial errors. Each worker branch clears it again on exit, and connect() refuses serial
     * connects while it is still set.
     */
    boolean stopRequested = false;

    /**
     * Both parser objects keep counters and timestamps between frames, which is how wrap-around
     * deltas and beat times stay continuous across reads.
     */
    Tracker zephyrParser = new Tracker();
    BufferState polarParser = new BufferState();

    /**
     * Written only by run() and updateHeartRate, and read back through the getters without
     * locking.
     */
    int heartRate;
    int spo2;
    int oximeterHeartRate;
    double cadence;
    double speed;
    double distance;

    /**
     * Holds a percentage from 0 to 100 for ANT+ and BLE. For the serial types it holds whatever
     * the parser produced.
     */
    byte heartRateSensorBattery;
    byte speedCadenceBattery;
    byte oximeterBattery;

    /**
     * Zero until the first accepted reading, so hasRecentHeartRate() is false before then.
     */
    long lastHeartRateTime = 0L;
    /**
     * Holds beat timestamps as Long values. Every writer and takeSamples() synchronize on this
     * Vector, so adding and draining never interleave.
     */
    Vector samples = new Vector();

    /**
     * Set by the worker when it ends without being asked to, and cleared by disconnect(). Serial
     * reconnects in pollConnection only happen while it is true.
     */
    boolean connectionLost = false;
    /**
     * Counts pollConnection calls since the last loss or full BLE connection. Reconnects fire only
     * on multiples of 20 below 900.
     */
    int retryCount = 0;

    // mode tried first on the serial link; flipped when that attempt fails
    boolean zephyrMode = true;


    /**
     * In debug mode connection stays null. Serial-only paths then return early: setSensorType,
     * disconnect, and isConnected for serial types.
     */
    private HeartRateProvider()
    {
        if (AppConfig.debugEnabled)
            return;

        connection = new HrmConnection();
    }

    /**
     * Creates the ANT+ client lazily and refreshes it only once, on creation. Repeated calls reuse
     * the same client.
     */
    private void initAntClient()
    {
        if (antClient == null) {
            antClient = new DeviceManager();
            antClient.refresh();
        }
    }

    /**
     * Creates the BLE client only when the platform reports LE support. On devices without it
     * bleClient stays null, and every caller below checks for that.
     */
    private void initBleClient()
    {
        if (bleClient == null && BleClient.isBluetoothLeSupported()) {
            bleClient = new BleClient();
            bleClient.initAdapter();
        }
    }

    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static HeartRateProvider getInstance()
    {
        if (instance == null)
            instance = new HeartRateProvider();
        return instance;
    }

    /**
     * Maps the chosen type to the device-name prefix that HrmConnection uses. The ANT+ and BLE
     * types match no branch and keep the initial prefix; for those types the serial connection is
     * unused anyway. The type itself is stored only when a connection exists.
     */
    public void setSensorType(String type)
    {
        if (connection == null)
            return;

        this.sensorType = type;
        String code = "Polar ";
        if (sensorType.equals("Zephyr HxM/HRM")) {
            code = "HXM";
        } else if (sensorType.equals("FRWD B Series")) {
            code = "FRWD_";
        } else if (sensorType.equals("Polar Bluetooth Wearlink")) {
            code = "Polar ";
        } else if (sensorType.equals("Generic BT HRM")) {
            code = "HRM ";
        }
        connection.setDeviceName(code);
    }

    /**
     * These four types are the ones run() handles through the serial branch; every other value
     * falls through to ANT+ or BLE handling.
     */
    public boolean usesSerialConnection()
    {
        return "Zephyr HxM/HRM".equals(sensorType) ||
               "Polar Bluetooth Wearlink".equals(sensorType) ||
               "FRWD B Series".equals(sensorType) ||
               "Generic BT HRM".equals(sensorType);
    }

    public boolean isAntSensor()
    {
        return "ANT+".equals(sensorType);
    }

    public boolean isBleSensor()
    {
        return "Bluetooth Low Energy".equals(sensorType);
    }

    /**
     * Returns an empty array rather than null, so callers can loop without a null check.
     */
    public AntSensor[] getAntDevices()
    {
        initAntClient();
        if (antClient == null)
            return new AntSensor[0];
        return antClient.getDevices();
    }

    public BleSensor[] getBleDevices()
    {
        initBleClient();
        if (bleClient == null)
            return new BleSensor[0];
        return bleClient.getDevices();
    }

    /**
     * Creates the client if needed, then passes the sensor to antClient.updateDevice.
     */
    public void removeAntDevice(AntSensor sensor)
    {
        initAntClient();
        if (antClient != null)
            antClient.updateDevice(sensor);
    }

    public void removeBleDevice(BleSensor sensor)
    {
        initBleClient();
        if (bleClient != null)
            bleClient.removeSensor(sensor);
    }

    /**
     * Unlike the other ANT+ helpers it does not create the client, so it does nothing before the
     * first ANT+ use.
     */
    public void clearAntDevices()
    {
        if (antClient != null)
            antClient.startSearch();
    }

    /**
     * Turns Bluetooth on and waits for it before scanning, because a scan on a disabled adapter
     * would find nothing.
     */
    public void resetBleClient()
    {
        if (!BluetoothSupport.isBluetoothLeSupported())
            return;

        enableBluetooth(true);
        initBleClient();
        if (bleClient != null)
            bleClient.startScanning();
    }

    /**
     * Records that this class turned the adapter on so that release() can turn it back off. When
     * it is asked to wait, it blocks the calling thread for up to 11 seconds.
     */
    public void enableBluetooth(boolean waitForEnable)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;

        if (!adapter.isEnabled()) {
            adapter.enable();
            adapterEnabledByApp = true;

            if (waitForEnable) {
                int retries = 0;
                // Polls every 100 ms for at most 100 tries, about 10 seconds, and then carries on
                // whether or not the adapter came up.
                while (retries < 100 && !adapter.isEnabled()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ignored) {}
                    ++retries;
                }
                // Adds a further one-second pause after the adapter reports enabled, before the
                // caller goes on to connect or scan.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {}
            }
        }
    }

    /**
     * Creates the client if needed and hands the sensor to replaceDevice.
     */
    public void addAntDevice(AntSensor sensor)
    {
        initAntClient();
        if (antClient != null)
            antClient.replaceDevice(sensor);
    }

    public void addBleDevice(BleSensor sensor)
    {
        initBleClient();
        if (bleClient != null)
            bleClient.replaceSensor(sensor);
    }

    /**
     * Returns whether the chosen transport is usable now. It starts a worker only where one is
     * needed: for serial after a fresh successful connect, for ANT+ when no device was active
     * before, and for BLE when no worker thread is alive.
     */
    public boolean connect()
    {
        if (usesSerialConnection()) {
            enableBluetooth(true);
            if (connection != null) {
                if (connection.isConnected())
                    return true;

                // A set stopRequested means an earlier worker has not yet run its cleanup. Opening
                // a new connection then would let that worker's exit code close it and clear the
                // flag.
                if (stopRequested) {
                    MessageDialog.showMessage("Cannot connect while not completely disconnected from HRM.");
                } else {
                    // Tries the mode matching the type first. If that fails, the assignment inside
                    // the condition flips zephyrMode and tries once more, so the field ends up
                    // holding whichever mode was tried last.
                    zephyrMode = "Zephyr HxM/HRM".equals(sensorType);
                    if (connection.connect(zephyrMode) ||
                        connection.connect(zephyrMode = !zephyrMode)) {
                        if (connection.isConnected()) {
                            thread = new Thread(this);
                            thread.setName("heartRateProvider");
                            thread.start();
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        // An already active ANT+ device returns true at once without starting a second worker.
        // Otherwise it connects every known device and fails if none becomes active.
        if (isAntSensor()) {
            initAntClient();
            if (!antClient.hasActiveDevice()) {
                antClient.connectAll();
                if (!antClient.hasActiveDevice())
                    return false;
                thread = new Thread(this);
                thread.setName("heartRateProvider");
                thread.start();
            }
            return true;
        }

        // connectAll is called on every connect, but a new worker starts only when none is alive.
        // The result reflects bleClient.isConnected() at the moment of return.
        if (isBleSensor()) {
            enableBluetooth(true);
            initBleClient();
            if (BluetoothSupport.isBluetoothLeSupported() && bleClient != null) {
                bleClient.connectAll();
                if (thread == null || !thread.isAlive()) {
                    thread = new Thread(this);
                    thread.setName("heartRateProvider");
                    thread.start();
                }
                if (bleClient != null)
                    return bleClient.isConnected();
            }
        }

        return false;
    }

    /**
     * Waits up to 5 s for the worker to end and drops the reference even if it is still running.
     * Then it closes each transport that exists.
     */
    public void disconnect()
    {
        if (connection == null)
            return;

        // stopRequested is set only when something is connected or a worker is running.
        // Otherwise no worker would clear it again, and later serial connects would be refused.
        if ((thread != null && thread.isAlive()) ||
            connection.isConnected() ||
            (antClient != null && antClient.hasActiveDevice()) ||
            (bleClient != null && bleClient.isConnected())) {
            stopRequested = true;
        }

        // Interrupting wakes the worker from its sleeps, so it sees stopRequested without waiting
        // for the next one-second tick.
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(5000L);
            } catch (InterruptedException ignored) {}
            thread = null;
        }

        if (connection.isConnected())
            connection.close();
        if (antClient != null)
            antClient.disconnectAll();
        if (bleClient != null)
            bleClient.disconnectAll();

        // Cleared so that pollConnection does not reconnect a link that was closed on purpose.
        connectionLost = false;
    }

    /**
     * For ANT+ and BLE it reports on the client. Any other type goes to the serial connection, and
     * without one it returns false.
     */
    public boolean isConnected()
    {
        if (isAntSensor())
            return antClient != null && antClient.hasActiveDevice();
        else if (isBleSensor())
            return bleClient != null && bleClient.isConnected();
        else if (connection == null)
            return false;

        return connection.isConnected();
    }

    /**
     * Serial types always return true, because those links carry heart rate by design. ANT+ and
     * BLE need a registered heart-rate device.
     */
    public boolean hasHeartRateSensor()
    {
        if (isAntSensor() && (antClient == null || !antClient.hasDevice(SensorKind.heartRate)))
            return false;
        if (isBleSensor() && (bleClient == null || !bleClient.hasSensor(SensorType.heartRate)))
            return false;
        return true;
    }

    public boolean isHeartRateActive()
    {
        if (!hasHeartRateSensor())
            return false;
        else if (isBleSensor())
            return bleClient != null && bleClient.isConnected() && bleClient.hasSensor(SensorType.heartRate);
        else
            return isConnected();
    }

    /**
     * True for the zephyrParser serial type, whose frames carry speed, or for a registered ANT+ or
     * BLE speed-capable sensor. Every other serial type returns false.
     */
    public boolean hasSpeedData()
    {
        if (sensorType.equals("Zephyr HxM/HRM") ||
            (sensorType.equals("Bluetooth Low Energy") && bleClient != null && bleClient.hasSensor(SensorType.speedAndCadence, SensorType.speed, SensorType.runningSpeedAndCadence)) ||
            (sensorType.equals("ANT+") && antClient != null && antClient.hasDevice(SensorKind.speedAndCadence, SensorKind.speed)))
            return true;
        return false;
    }

    /**
     * Reports cadence availability. For BLE it checks cadence-capable sensors and also heart-rate
     * profiles that report cadence themselves. For ANT+ it checks cadence kinds, and among the
     * serial types only the zephyrParser type qualifies.
     */
    public boolean isDataAvailable()
    {
        if (sensorType.equals("Bluetooth Low Energy")) {
            if (bleClient != null) {
                if (bleClient.hasSensor(SensorType.speedAndCadence, SensorType.cadence, SensorType.runningSpeedAndCadence))
                    return true;

                for (SensorProfile profile : (List<SensorProfile>) bleClient.getSensors(SensorType.heartRate)) {
                    if (((HeartRateProfile) profile).hasCadence())
                        return true;
                }
            }
            return false;
        }
        else if (isAntSensor()) {
            return antClient != null && antClient.hasDevice(SensorKind.cadence, SensorKind.speedAndCadence);
        } else {
            return sensorType.equals("Zephyr HxM/HRM");
        }
    }

    /**
     * For BLE and ANT+ it also needs a live connection and a matching sensor. The BLE and ANT+
     * sensor lists include plain speed sensors as well.
     */
    public boolean isCadenceActive()
    {
        if (!isDataAvailable())
            return false;
        else if (isBleSensor())
            return bleClient != null && bleClient.isConnected() && bleClient.hasSensor(SensorType.cadence, SensorType.speedAndCadence, SensorType.speed, SensorType.runningSpeedAndCadence);
        else if (isAntSensor())
            return antClient != null && antClient.hasActiveDevice() && antClient.hasDevice(SensorKind.cadence, SensorKind.speedAndCadence, SensorKind.speed);
        else
            return isConnected();
    }

    /**
     * Only a BLE setup can report an oximeter, so every other type returns false before the
     * connection check.
     */
    public boolean isOximeterConnected()
    {
        boolean hasOximeter = sensorType.equals("Bluetooth Low Energy") && bleClient != null &&
            bleClient.hasSensor(SensorType.oximeter);

        if (!hasOximeter)
            return false;

        if (isBleSensor()) {
            return bleClient != null && bleClient.isConnected() &&
                bleClient.hasSensor(SensorType.oximeter);
        }

        return isConnected();
    }

    /**
     * Returns null when nothing is connected. For BLE it lists only devices whose own connection
     * is up, and for every other type it returns the type name as one entry.
     */
    public String[] getConnectedSensorNames()
    {
        if (!isConnected())
            return null;

        LinkedList names = new LinkedList();
        if (isBleSensor() && bleClient != null) {
            BleSensor[] devices = bleClient.getDevices();
            for (int i = 0; i < devices.length; ++i) {
                BleSensor sensor = devices[i];
                if (sensor.isConnected())
                    names.add(sensor.getName());
            }
        } else {
            names.add(sensorType);
        }

        return (String[]) names.toArray(new String[0]);
    }

    /**
     * Looks up a BLE sensor of any of the given types and returns null when BLE is unsupported or
     * no sensor matches.
     */
    public String findDeviceName(SensorType... types)
    {
        initBleClient();
        if (bleClient == null)
            return null;

        BleSensor sensor = bleClient.findSensor(types);
        if (sensor == null)
            return null;

        return sensor.getName();
    }

    /**
     * Readings older than 60 seconds do not count as recent, and neither does the zero start
     * value.
     */
    public boolean hasRecentHeartRate()
    {
        return Calendar.getInstance().getTimeInMillis() - lastHeartRateTime <= 60000L;
    }

    /**
     * Every accepted heart-rate value passes through here, so the timestamp used by
     * hasRecentHeartRate stays in step with the value.
     */
    public void updateHeartRate(int bpm)
    {
        heartRate = bpm;
        lastHeartRateTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Copies and clears under the same lock, so each timestamp is returned exactly once even while
     * the worker is adding new ones.
     */
    public Vector takeSamples()
    {
        Vector copy = new Vector();
        synchronized (samples) {
            for (Iterator it = samples.iterator(); it.hasNext();) {
                Long value = (Long) it.next();
                copy.add(Long.valueOf(value.longValue()));
            }
            samples.clear();
        }
        return copy;
    }

    /**
     * Expected to be called periodically. ANT+ never reconnects from here. BLE asks the client to
     * reconnect every 20th call. Serial reconnects only after the worker has flagged a loss.
     */
    public void pollConnection()
    {
        if (isAntSensor())
            return;

        if (isBleSensor()) {
            // With the counter reset to 0, reconnects happen at calls 20, 40, up to 880, which is
            // 44 attempts before polling gives up until the counter is reset again.
            ++retryCount;
            if (retryCount < 900 && retryCount % 20 == 0 && bleClient != null)
                bleClient.reconnectIfNeeded();
            return;
        }

        if (connection == null)
            return;

        // stopRequested is checked too, so no reconnect starts while a worker is still shutting
        // down; connect() would refuse it anyway.
        if (connectionLost && !connection.isConnected() && !AppConfig.debugEnabled && !stopRequested) {
            ++retryCount;
            if (retryCount < 900 && retryCount % 20 == 0)
                connect();
        }
    }

    public byte getHeartRateBattery()
    {
        return heartRateSensorBattery;
    }

    public byte getSpeedCadenceBattery()
    {
        return speedCadenceBattery;
    }

    public byte getOximeterBattery()
    {
        return oximeterBattery;
    }

    public double getCadence()
    {
        return cadence;
    }

    public int getHeartRate()
    {
        return heartRate;
    }

    public int getSpo2()
    {
        return spo2;
    }

    public double getDistance()
    {
        return distance;
    }

    public double getSpeed()
    {
        return speed;
    }

    /**
     * Stops the worker without a timeout, drops the singleton, closes all transports and restores
     * the adapter state. Any exception from the join is ignored so that shutdown always continues.
     */
    public void release()
    {
        try {
            if (thread != null) {
                if (thread.isAlive())
                    stopRequested = true;
                thread.interrupt();
                thread.join();
                thread = null;
            }
        } catch (Exception ignored) {}

        // Cleared before disconnect so that getInstance() during shutdown creates a new provider
        // rather than returning this one.
        instance = null;
        disconnect();

        if (bleClient != null)
            bleClient.closeAll();

        // Leaves the adapter on when the user had turned it on already.
        if (!adapterEnabledByApp)
            return;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
            adapterEnabledByApp = false;
        }
    }

    /**
     * The worker body, which has one branch per transport. Each branch loops until stopRequested
     * or debug mode, and on exit clears stopRequested, which allows a later connect.
     */
    @Override
    public void run()
    {
        if (usesSerialConnection()) {
            if (connection == null || !connection.isConnected())
                return;

            // Each new worker starts with no recorded loss.
            connectionLost = false;
            int errorCount = 0;

            // One pass reads one record or frame. errorCount counts consecutive failed passes and
            // resets after any good one.
            while (!stopRequested && !AppConfig.debugEnabled) {
                // For this type every line is parsed as a RecordHeader. Each field is applied only
                // inside its range, so one out-of-range value is dropped while the others still
                // update.
                if ("FRWD B Series".equals(sensorType)) {
                    String line = connection.readLine();
                    if (stopRequested || AppConfig.debugEnabled)
                        break;

                    if (line != null) {
                        RecordHeader p = new RecordHeader(line);
                        // Invalid lines still reset errorCount below, because receiving any line
                        // at all shows the link is alive.
                        if (p.isValid()) {
                            int hr = p.count;
                            if (hr > 30 && hr < 250) {
                                updateHeartRate(hr);
                            }
                            int recellingTime = p.index;
                            if (recellingTime > -1000 && recellingTime < 10000) {
                                TrackingSettings.getInstance().setInterval(recellingTime);
                            }
                            float threshold = p.ratio;
                            if (threshold > 200.0f && threshold < 8000.0f) {
                                TrackingSettings.getInstance().setThreshold(threshold);
                            }
                            float temp = p.scale;
                            if (temp > -50.0f && temp < 100.0f) {
                                SensorHolder.getInstance().setTemperature(temp);
                            }
                        }
                        errorCount = 0;
                        continue;
                    }

                    // A null line is treated as no data yet, and the sleep keeps the loop from
                    // spinning while the link is quiet.
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException ignored) {}
                    // The post-increment lets errorCount 0 through 20 continue, so the 22nd
                    // consecutive miss ends the loop. A stop request breaks out without marking a
                    // loss.
                    if (errorCount++ <= 20 && !stopRequested && !AppConfig.debugEnabled)
                        continue;
                    if (errorCount > 20) {
                        connectionLost = true;
                        retryCount = 0;
                    }
                    break;
                }

                boolean ok = false;
                // Reads single bytes until a start marker is found, then reads at most one frame.
                // The scan limit of 256 bytes keeps one pass from blocking forever on noise.
                if ("Zephyr HxM/HRM".equals(sensorType)) {
                    int scanned = 0;
                    while (scanned++ != 256 && connection.read(zephyrParser.buffer, 1)) {
                        byte[] buffer = zephyrParser.buffer;
                        // skip bytes until the start marker
                        if (buffer[0] != 2)
                            continue;

                        // the second header byte holds the payload length
                        if (connection.read(buffer, 1) && connection.read(buffer, 1)) {
                            // Frames with lengths outside 40 to 256 are skipped without reading
                            // their payload. Such a frame leaves ok false and counts as an error.
                            int length = buffer[0] & 0xFF;
                            if (length >= 40 && length <= 256) {
                                if (!connection.read(buffer, length))
                                    break;

                                // Offsets from here on index the payload that was just read into
                                // the buffer, not the raw stream.
                                zephyrParser.battery = buffer[8];
                                zephyrParser.heartRate = buffer[9] & 0xFF;

                                int beatNumber = buffer[10] & 0xFF;
                                // Beat counters wrap at 256. For example, a last value of 250 and
                                // a new value of 3 give -247, then 9 after adding 256.
                                int newBeats = beatNumber - zephyrParser.lastBeatNumber;
                                zephyrParser.lastBeatNumber = beatNumber;
                                if (newBeats > 255)
                                    newBeats -= 256;
                                if (newBeats < 0)
                                    newBeats += 256;
                                // At most 15 new beats are taken per frame, which matches how many
                                // two-byte timestamps the loop below reads starting at offset 11.
                                if (newBeats > 15)
                                    newBeats = 15;
                                // After a gap of more than 10 s, or on the first frame, the base
                                // time is reseeded to one second per new beat before now, so the
                                // timestamps built next end near the present.
                                if (zephyrParser.lastBeatTime == 0L || GeoMath.now() - zephyrParser.lastBeatTime > 10000L)
                                    zephyrParser.lastBeatTime = GeoMath.now() - newBeats * 1000L;

                                // 16-bit beat timestamps, two bytes each starting at offset 11
                                zephyrParser.beatTimes.clear();
                                // Counts down, so the highest offset is read first and treated as
                                // the earliest beat. Each timestamp's delta from the previous one
                                // advances lastBeatTime.
                                while (--newBeats >= 0) {
                                    int offset = newBeats * 2 + 11;
                                    int timestamp = ((buffer[offset + 1] & 0xFF) << 8) + (buffer[offset] & 0xFF);
                                    // Timestamps wrap at 65536. For example, a last value of 65000
                                    // and a new value of 500 give -64500, which becomes 1036 after
                                    // the fix-up.
                                    int interval = timestamp - zephyrParser.lastTimestamp;
                                    if (interval > 65536)
                                        interval -= 65536;
                                    if (interval < 0)
                                        interval += 65536;
                                    zephyrParser.lastBeatTime += interval;
                                    zephyrParser.beatTimes.add(Long.valueOf(zephyrParser.lastBeatTime));
                                    zephyrParser.lastTimestamp = timestamp;
                                }

                                // The raw distance wraps at 4096. For example, a last value of
                                // 4090 and a new value of 6 give a delta of 12, which adds 0.75 to
                                // the running distance.
                                int distanceRaw = ((buffer[48] & 0xFF) << 8) + (buffer[47] & 0xFF);
                                int distanceDelta = distanceRaw - zephyrParser.lastDistanceRaw;
                                if (distanceDelta < 0)
                                    distanceDelta += 4096;
                                zephyrParser.lastDistanceRaw = distanceRaw;
                                zephyrParser.distance += distanceDelta / 16.0;

                                // The two-byte little-endian value at offsets 49 and 50 is scaled
                                // by a fixed factor.
                                zephyrParser.speed = (((buffer[50] & 0xFF) << 8) + (buffer[49] & 0xFF)) * 0.0140625;

                                // The stride counter wraps at 256 in the same way as the beat
                                // counter. The total only grows.
                                int strides = buffer[51] & 0xFF;
                                int newStrides = strides - zephyrParser.lastStrides;
                                zephyrParser.lastStrides = strides;
                                if (newStrides > 255)
                                    newStrides -= 256;
                                if (newStrides < 0)
                                    newStrides += 256;
                                if (newStrides < 0)
                                    newStrides = 0;
                                zephyrParser.strideTotal += newStrides;

                                StrideSample sample = new StrideSample();
                                sample.strides = zephyrParser.strideTotal;
                                sample.time = GeoMath.now();
                                zephyrParser.strideHistory.add(sample);

                                // keep the last 25 seconds of stride counts
                                long cutoff = sample.time - 25000L;
                                while (zephyrParser.strideHistory.size() > 0 &&
                                       ((StrideSample) zephyrParser.strideHistory.elementAt(0)).time < cutoff) {
                                    zephyrParser.strideHistory.remove(0);
                                }
                                if (zephyrParser.strideHistory.size() > 1) {
                                    StrideSample oldest = (StrideSample) zephyrParser.strideHistory.elementAt(0);
                                    int elapsed = (int) (sample.time - oldest.time);
                                    // Each result is averaged with the previous one. For example,
                                    // 20 strides over 20000 ms give 20*2*60000/20000 = 120, and
                                    // with a previous value of 100 the new cadence is 110.
                                    if (elapsed >= 10000) {
                                        double strideCount = sample.strides - oldest.strides;
                                        zephyrParser.smoothedCadence = zephyrParser.cadence =
                                            (strideCount * 2.0 * 60000.0 / elapsed + zephyrParser.smoothedCadence) / 2.0;
                                    }
                                }

                                // trailer; the second byte must be the end marker
                                if (connection.read(zephyrParser.buffer, 2) && zephyrParser.buffer[1] == 3)
                                    ok = true;
                            }
                        }
                        // Leaves the scan after the first start marker whether or not the frame
                        // parsed, so each pass handles one frame at most.
                        break;
                    }
                } else if ("Polar Bluetooth Wearlink".equals(sensorType)) {
                    int scanned = 0;
                    // Same scan-then-one-frame pattern as the branch above, with a different start
                    // marker and a payload length between 8 and 24.
                    while (scanned++ != 256 && connection.read(polarParser.buffer, 1)) {
                        byte[] buffer = polarParser.buffer;
                        // skip bytes until the start marker
                        if (buffer[0] != -2)
                            continue;

                        if (connection.read(buffer, 1)) {
                            int length = buffer[0] & 0xFF;
                            if (length >= 8 && length <= 24 && connection.read(buffer, length)) {
                                int status = buffer[2] & 0xFF;
                                // Bits 5 and 6 of the status byte give 0 to 3, scaled by 33. That
                                // makes 0, 33 or 66, and 3 gives 99, which is raised to 100 so
                                // that the top step reads as full.
                                polarParser.flags = (byte) (((status & 0x60) >> 5) * 33);
                                if (polarParser.flags >= 99)
                                    polarParser.flags = 100;
                                // Reset to 0 when bit 4 of the status byte is set and counted up
                                // otherwise. The check after parsing treats three frames in a row
                                // without that bit as a lost link.
                                polarParser.index = (status & 0x10) != 0 ? 0 : polarParser.index + 1;
                                polarParser.heartRate = buffer[3] & 0xFF;
                                polarParser.beatTimes.clear();

                                // The bytes after the 4-byte header hold two-byte intervals. A
                                // length of 8, for example, gives 2 intervals.
                                int count = (length - 4) / 2;
                                if (polarParser.lastBeatTime == 0L || GeoMath.now() - polarParser.lastBeatTime > 10000L)
                                    polarParser.lastBeatTime = GeoMath.now() - count * 1000L;

                                // big-endian beat intervals starting at offset 4
                                for (int i = 0; i < count; ++i) {
                                    int offset = i * 2 + 4;
                                    int interval = ((buffer[offset] & 0xFF) << 8) + (buffer[offset + 1] & 0xFF);
                                    // Only intervals strictly between 250 and 2000 move the beat
                                    // clock, so out-of-range values add no timestamp.
                                    if (interval < 2000 && interval > 250) {
                                        polarParser.lastBeatTime += interval;
                                        polarParser.beatTimes.add(Long.valueOf(polarParser.lastBeatTime));
                                    }
                                }
                                ok = true;
                            }
                        }
                        // One frame per pass, as in the branch above.
                        break;
                    }
                } else if ("Generic BT HRM".equals(sensorType)) {
                    // Lines on this link are read only to show that it is alive. Their content is
                    // discarded, and the miss counting works the same as for the RecordHeader
                    // type.
                    String line = connection.readLine();
                    if (stopRequested || AppConfig.debugEnabled)
                        break;

                    if (line != null) {
                        errorCount = 0;
                        continue;
                    }

                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException ignored) {}
                    if (errorCount++ <= 20 && !stopRequested && !AppConfig.debugEnabled)
                        continue;
                    if (errorCount > 20) {
                        connectionLost = true;
                        retryCount = 0;
                    }
                    break;
                } else {
                    continue;
                }

                // After 21 consecutive bad frames the worker marks the link lost and stops itself.
                // Leaving through stopRequested sends it to the shared cleanup below, which closes
                // the connection and clears the flag again.
                if (!ok) {
                    if (errorCount++ <= 20 && !stopRequested && !AppConfig.debugEnabled)
                        continue;
                    connectionLost = true;
                    retryCount = 0;
                    if ("Polar Bluetooth Wearlink".equals(sensorType))
                        polarParser.index = 0;
                    stopRequested = true;
                    continue;
                }

                // Parsed values are copied into the public fields only after a frame passed all
                // checks. Cadence outside 0 to 250 keeps its previous value.
                if ("Zephyr HxM/HRM".equals(sensorType)) {
                    int hr = zephyrParser.heartRate;
                    if (hr > 30 && hr < 250) {
                        updateHeartRate(hr);
                    }
                    double value = zephyrParser.cadence;
                    if (value >= 0.0D && value < 250.0D) {
                        cadence = value;
                    }
                    heartRateSensorBattery = zephyrParser.battery;
                    speed = zephyrParser.speed;
                    distance = zephyrParser.distance;
                    synchronized (this.samples) {
                        for (Iterator it = zephyrParser.beatTimes.iterator(); it.hasNext();) {
                            long value2 = ((Long) it.next()).longValue();
                            samples.add(Long.valueOf(value2));
                        }
                    }
                } else if ("Polar Bluetooth Wearlink".equals(sensorType)) {
                    // This check runs before the heart rate is applied, so the frame that reaches
                    // the limit is dropped and the worker stops.
                    if (polarParser.index >= 3) {
                        connectionLost = true;
                        retryCount = 0;
                        polarParser.index = 0;
                        stopRequested = true;
                        continue;
                    }

                    int hr = polarParser.heartRate;
                    if (hr > 30 && hr < 250) {
                        updateHeartRate(hr);
                    }
                    heartRateSensorBattery = polarParser.flags;
                    synchronized (this.samples) {
                        for (Iterator it = polarParser.beatTimes.iterator(); it.hasNext();) {
                            long value2 = ((Long) it.next()).longValue();
                            samples.add(Long.valueOf(value2));
                        }
                    }
                }
                errorCount = 0;
            }

            // Shared exit for every serial path. Clearing stopRequested here is what lets
            // connect() open the link again.
            connection.close();
            stopRequested = false;
            return;
        }

        // Polls the ANT+ devices once a second instead of parsing frames itself. Each device kind
        // updates the shared fields.
        if (isAntSensor()) {
            SensorKind heartRateKind = SensorKind.heartRate;
            SensorKind speedCadenceKind = SensorKind.speedAndCadence;
            SensorKind cadenceKind = SensorKind.cadence;
            SensorKind speedKind = SensorKind.speed;
            connectionLost = false;
            if (antClient != null) {
                // An interrupt from disconnect cuts the sleep short, and the loop condition then
                // sees stopRequested.
                while (!stopRequested && !AppConfig.debugEnabled) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ignored) {}

                    List<HeartRateMonitor> monitors = (List<HeartRateMonitor>) antClient.getDevicesOfKind(heartRateKind);
                    for (HeartRateMonitor monitor : monitors) {
                        int hr = monitor.getHeartRate();
                        if (hr > 30 && hr < 250) {
                            updateHeartRate(hr);
                        }
                        Long[] batch = monitor.takeRrIntervals();
                        if (batch != null) {
                            synchronized (samples) {
                                for (int j = 0; j < batch.length; ++j) {
                                    long timestamp = batch[j].longValue();
                                    samples.add(Long.valueOf(timestamp));
                                }
                            }
                        }
                    }

                    long now = System.currentTimeMillis();
                    List<BikeCadenceMonitor> cadenceMonitors = (List<BikeCadenceMonitor>) antClient.getDevicesOfKind(cadenceKind);
                    // With several devices of one kind the last one in the list wins. A device
                    // silent for more than 3.5 s sets the value to 0.
                    for (BikeCadenceMonitor monitor : cadenceMonitors) {
                        if (now - monitor.getLastEventTime() > 3500L) {
                            cadence = 0.0D;
                        } else {
                            cadence = monitor.getCadence();
                        }
                    }

                    List<BikeSpeedMonitor> speedMonitors = (List<BikeSpeedMonitor>) antClient.getDevicesOfKind(speedKind);
                    for (BikeSpeedMonitor monitor : speedMonitors) {
                        if (now - monitor.getEventTime() > 3500L) {
                            speed = 0.0D;
                        } else {
                            speed = monitor.getSpeed();
                            // Distance is updated only from fresh data. A stale speed device
                            // zeroes speed but leaves the last distance.
                            distance = monitor.getDistance();
                        }
                    }

                    List<BikeSensorState> combinedMonitors = (List<BikeSensorState>) antClient.getDevicesOfKind(speedCadenceKind);
                    for (BikeSensorState monitor : combinedMonitors) {
                        if (now - monitor.getCadenceTime() > 3500L)
                            cadence = 0.0D;
                        else
                            cadence = monitor.getCadence();

                        if (now - monitor.getSpeedTime() > 3500L) {
                            speed = 0.0D;
                        } else {
                            speed = monitor.getSpeed();
                            distance = monitor.getDistance();
                        }
                    }

                    // Battery values outside 0 to 100 are ignored, so the previous reading stays.
                    SensorConnection hrDevice = antClient.getFirstDevice(heartRateKind);
                    if (hrDevice != null) {
                        int battery = hrDevice.getBatteryPercent();
                        if (battery >= 0 && battery <= 100)
                            heartRateSensorBattery = (byte) battery;
                    }

                    SensorConnection speedCadenceDevice = antClient.getFirstDevice(cadenceKind, speedCadenceKind, speedKind);
                    if (speedCadenceDevice != null) {
                        int battery = speedCadenceDevice.getBatteryPercent();
                        if (battery >= 0 && battery <= 100)
                            speedCadenceBattery = (byte) battery;
                    }
                }

                // Leaving without a stop request means debug mode ended the loop. That is recorded
                // as a loss so that a reconnect can follow.
                if (!stopRequested && !AppConfig.debugEnabled)
                    connectionLost = true;
                antClient.disconnectAll();
                stopRequested = false;
            }
            return;
        }

        if (!isBleSensor())
            return;

        SensorType oximeterType = SensorType.oximeter;
        SensorType heartRateType = SensorType.heartRate;
        SensorType speedCadenceType = SensorType.speedAndCadence;
        SensorType speedType = SensorType.speed;
        SensorType cadenceType = SensorType.cadence;
        SensorType rscType = SensorType.runningSpeedAndCadence;
        connectionLost = false;
        // The same once-a-second polling as ANT+, over BLE profiles, with oximeter support added.
        if (bleClient != null) {
            while (!stopRequested && !AppConfig.debugEnabled) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {}

                // Checked again after the sleep, so an interrupt from disconnect does not run one
                // more round against sensors that are closing.
                if (stopRequested || AppConfig.debugEnabled)
                    break;

                List<HeartRateProfile> hrm = (List<HeartRateProfile>) bleClient.getSensors(heartRateType);
                for (HeartRateProfile sensor : hrm) {
                    int hr = sensor.getHeartRate();
                    if (hr > 30 && hr < 250) {
                        updateHeartRate(hr);
                    }
                    Long[] batch = sensor.drainBeatTimestamps();
                    if (batch != null) {
                        synchronized (samples) {
                            for (int j = 0; j < batch.length; ++j) {
                                long timestamp = batch[j].longValue();
                                samples.add(Long.valueOf(timestamp));
                            }
                        }
                    }
                    if (sensor.hasCadence()) {
                        cadence = sensor.getCadence();
                    }
                }

                long now = System.currentTimeMillis();
                List<SpeedCadenceSensor> cadenceSensors = (List<SpeedCadenceSensor>) bleClient.getSensors(speedCadenceType, speedType, cadenceType);
                for (SpeedCadenceSensor sensor : cadenceSensors) {
                    // Only the capabilities a sensor reports live are zeroed when it is stale, so
                    // a speed-only sensor never resets cadence set by another.
                    if (now - sensor.getLastUpdate() > 3500L) {
                        if (sensor.isCadenceLive())
                            this.cadence = 0.0D;
                        if (sensor.isSpeedLive())
                            this.speed = 0.0D;
                        if (sensor.hasDistance())
                            distance = 0.0D;
                    } else {
                        if (sensor.isCadenceLive())
                            this.cadence = sensor.getCadence();
                        if (sensor.isSpeedLive())
                            this.speed = sensor.getSpeed();
                        if (sensor.hasDistance())
                            distance = sensor.getDistance();
                    }
                }

                List<RscProfile> rscSensors = (List<RscProfile>) bleClient.getSensors(rscType);
                for (RscProfile sensor : rscSensors) {
                    if (now - sensor.getLastRscTime() > 3500L) {
                        if (sensor.hasCadence())
                            this.cadence = 0.0D;
                        if (sensor.isSpeedRecent())
                            this.speed = 0.0D;
                        if (sensor.hasDistance())
                            distance = 0.0D;
                    } else {
                        if (sensor.hasCadence())
                            this.cadence = sensor.getCadence();
                        if (sensor.isSpeedRecent())
                            this.speed = sensor.getSpeed();
                        if (sensor.hasDistance())
                            distance = sensor.getDistance();
                    }
                }

                // Oximeter values go to 0 after 3.5 s without an update.
                List<PulseOximeterProfile> oxis = (List<PulseOximeterProfile>) bleClient.getSensors(oximeterType);
                for (PulseOximeterProfile oximeter : oxis) {
                    if (now - oximeter.getLastUpdateTime() > 3500L) {
                        spo2 = 0;
                        oximeterHeartRate = 0;
                    } else {
                        spo2 = oximeter.getSpo2();
                        oximeterHeartRate = oximeter.getPulseRate();
                        // The oximeter pulse is used as the heart rate only when no heart-rate
                        // reading arrived in the last 60 s.
                        if (oximeterHeartRate > 0 && !hasRecentHeartRate())
                            updateHeartRate(oximeterHeartRate);
                    }
                }

                SensorProfile hrSensor = bleClient.getFirstSensor(heartRateType);
                if (hrSensor != null) {
                    int battery = hrSensor.getBatteryLevel();
                    if (battery >= 0 && battery <= 100)
                        heartRateSensorBattery = (byte) battery;
                }
                SensorProfile cadenceSensor = bleClient.getFirstSensor(speedCadenceType, speedType, cadenceType, rscType);
                if (cadenceSensor != null) {
                    int battery = cadenceSensor.getBatteryLevel();
                    if (battery >= 0 && battery <= 100)
                        speedCadenceBattery = (byte) battery;
                }
                SensorProfile oxiSensor = bleClient.getFirstSensor(oximeterType);
                if (oxiSensor != null) {
                    int battery = oxiSensor.getBatteryLevel();
                    if (battery >= 0 && battery <= 100)
                        oximeterBattery = (byte) battery;
                }

                // Resetting the counter while every sensor is connected restarts the
                // pollConnection reconnect schedule from its first interval.
                if (bleClient.allConnected())
                    retryCount = 0;
            }

            // As in the ANT+ branch, leaving without a stop request is flagged as a loss, and
            // clearing stopRequested afterwards allows the next connect.
            if (!stopRequested && !AppConfig.debugEnabled)
                connectionLost = true;
            bleClient.disconnectAll();
            stopRequested = false;
        }
    }
}
