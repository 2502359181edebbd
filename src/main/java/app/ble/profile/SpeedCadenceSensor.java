/*
 * Decodes cycling speed and cadence measurement notifications into speed, cadence and a running
 * distance, and stores battery level updates. onServicesDiscovered enables measurement
 * notifications and keeps the battery characteristic for SensorProfile.getBatteryLevel.
 * onCharacteristicChanged then turns each packet into differences against the counters from the
 * previous packet. getSpeed and getCadence drop a value to 0 after 3 s without data, while the
 * live checks allow 30 s.
 */
package app.ble.profile;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import app.session.SessionController;
import hrm.bluetooth.BluetoothDevice;
import hrm.bluetooth.SensorType;
import config.AppConfig;

import java.util.List;
import java.util.UUID;

public final class SpeedCadenceSensor extends SensorProfile {

    private double cadence;
    private long cadenceTime;

    private double distance=0;
    private double speed;
    private long speedTime;
    public static final UUID CSC_MEASUREMENT_UUID = UUID
            .fromString("00002a5b-0000-1000-8000-00805f9b34fb");
    public final long getLastUpdate() {
        return lastUpdate;
    }

    private long lastUpdate=0;

    public final double getDistance() {
        return distance;
    }

    public SpeedCadenceSensor(BluetoothDevice connection,
                              SensorType sensorType) {
        super(connection, sensorType);
        this.characteristicUuid = CSC_MEASUREMENT_UUID;
    }

    @SuppressLint("NewApi")
	@Override
    public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {

        // Layout read here: a flags byte at 0. When bit 0 is set, a 32-bit wheel count at 1 and a
        // 16-bit event time at 5 follow. When bit 1 is set, a 16-bit crank count and a 16-bit
        // crank time follow.
        if (CSC_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
            int flags = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            boolean cadenceSensorData = (flags & 2) != 0;
            boolean speedSensorData = (flags & 1) != 0;

            // -1 marks a value this packet did not produce; the code after parsing keeps or
            // expires the old value according to it.
            double cadence=-1;
            double speed=-1;
            double distance=-1;
            int offset=1;

            if(speedSensorData){
                int revolutions = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT32,     offset);
                int _time = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16,  5);
                offset=7;
                // lastWheelRevs holds the previous wheel event time and lastWheelTime the previous
                // count. A time step above 5000 ticks, or a negative one as after the 16-bit
                // counter wraps, becomes 0, so no speed is computed.
                int timeDif=_time-lastWheelRevs;
                lastWheelRevs = _time;
                if(timeDif>5*1000 || timeDif<0)
                    timeDif=0;
                int revDif=revolutions - lastWheelTime;
                lastWheelTime=revolutions;
                // On the first packet the previous count is 0, so a cumulative count above 100
                // adds nothing.
                if (revDif>100 || revDif<0)
                    revDif=0;

                int wheelsize = SessionController.getInstance().getTracker().getWheelCircumference();

                wheelRevolutions+=revDif;

                // E.g. 500 accumulated revolutions with a circumference of 2100 give 500 / 1000.0
                // * 2100 = 1050.
                distance=wheelRevolutions/1000.0*wheelsize;
                // 3.6864 is 1024 × 0.0036, turning 1/1024 s ticks into seconds and scaling the
                // rate. E.g. 2 revolutions, circumference 2100 and 1024 ticks give 15.12.
                if(timeDif>0)
                {
                    // event time is in 1/1024 s
                    speed=revDif * 3.6864 * wheelsize / timeDif;
                    if (speed < 0) {
                        speed = 0;
                    }
                    Log.d(AppConfig.appName, String.format("Received cycle speed: %f", speed));
                }


            }


            if(cadenceSensorData){
                int crankRevolutions = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                offset+=2;
                int _crankTime = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16,  offset);
                // lastCrankRevs holds the previous crank time and lastCrankTime the previous crank
                // count. Time steps above 32000 or below 0 are dropped, and count steps outside
                // 0..100 become 0.
                int crankDif=_crankTime-lastCrankRevs;
                lastCrankRevs = _crankTime;
                if(crankDif>32000 || crankDif<0)
                    crankDif=0;
                int revDif=crankRevolutions - lastCrankTime;
                lastCrankTime=crankRevolutions;
                if (revDif>100 || revDif<0)
                    revDif=0;


                if(crankDif>0)
                {
                    // E.g. 2 revolutions over 2048 ticks give 2 * 60 * 1024 / 2048 = 60 per
                    // minute.
                    cadence = revDif * 60 * 1024.0 / crankDif;
                    if (cadence < 0) {
                        cadence = 0;
                    }
                    Log.d(AppConfig.appName, String.format("Received cycle crank cadence: %f", cadence));
                }

            }
            long currentTime=System.currentTimeMillis();
            lastUpdate = currentTime;
            // A missing value keeps the previous one until 3 s have passed since it was set, then
            // becomes 0.
            if(cadence>=0){
                this.cadence=cadence;
                this.cadenceTime=currentTime;
            }else{
                if((currentTime-cadenceTime)>3*1000) {
                    this.cadence = 0;
                }
            }

            if(speed>=0){
                this.speed=speed;
                this.speedTime=currentTime;
            }else{
                if((currentTime-speedTime)>3*1000) {
                    this.speed = 0;
                }
            }

            // Packets without wheel data leave distance at -1 here, so the stored distance is only
            // replaced by a positive result.
            if(distance>0){
                this.distance=distance;
            }

        }else{
            // For any other characteristic, the battery characteristic's first byte becomes
            // batteryLevel and all others are only logged as hex.
            final boolean batterry = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(characteristic.getUuid());
            final byte[] data = characteristic.getValue();

            if (batterry) {
                if (data != null && data.length > 0) {
                    batteryLevel = data[0];
                }
            }else{
                if ((data != null) && (data.length > 0)) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    Log.d(AppConfig.appName, "Unsupported characteristic found: " + stringBuilder.toString());
                }
            }
        }
    }


    int lastWheelRevs=0;
    int lastWheelTime=0;
    long wheelRevolutions =0;


    int lastCrankRevs=0;
    int lastCrankTime=0;


    /**
     * precise selects the 30 s window of the live checks instead of the 3 s window of the getters.
     */
    private boolean isTimedOut(long time, boolean precise){
        long currentTime=System.currentTimeMillis();
        return (currentTime-time)>(precise ? 30*1000 : 3*1000); // after 3 s without data assume no reading
    }

    public final double getCadence() {
        if(isTimedOut(this.cadenceTime, false))
            this.cadence=0; // assume no cadence
        return cadence;
    }

    /**
     * Also false until a first cadence arrives, since cadenceTime starts at 0.
     */
    public final boolean isCadenceLive(){
        return sensorType!=SensorType.speed && !isTimedOut(this.cadenceTime, true);
    }

    public final boolean hasDistance(){

        return sensorType!=SensorType.cadence && distance>0;
    }

    public final double getSpeed() {
        if(isTimedOut(this.speedTime, false))
            this.speed=0; // assume no speed
        return speed;
    }

    public final boolean isSpeedLive(){
        return sensorType!=SensorType.cadence && !isTimedOut(this.speedTime, true);
    }

    @SuppressLint("NewApi")
	@Override
    public final void onServicesDiscovered(List gattServices) {
        // Enables notifications for the measurement characteristic inside the first service UUID,
        // and keeps the battery characteristic of the second service for getBatteryLevel.
        if (gattServices == null)
            return;
        for (BluetoothGattService gattService : (List<BluetoothGattService>) gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();

            if(UUID.fromString("00001816-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid())) {
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb").equals(
                            gattCharacteristic.getUuid()))
                    {
                        Log.d(AppConfig.appName,"found csc characteristic");
                        connection.enableNotifications(gattCharacteristic,characteristicUuid
                        );

                    }

                }
            }
            if(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb").equals(gattService.getUuid())) {


                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb").equals(
                            gattCharacteristic.getUuid()))
                    {
                        Log.d(AppConfig.appName,"found battery characteristic");
                        characteristic=gattCharacteristic;
                    }
                }
            }
        }

    }
}
