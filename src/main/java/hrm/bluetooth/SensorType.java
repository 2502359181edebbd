/*
 * Constant order matters: BleClient.getSensorName indexes sensorNames by each constant's position.
 */
package hrm.bluetooth;

public enum SensorType
{
  heartRate,
  speedAndCadence,
  speed,
  cadence,
  runningSpeedAndCadence,
  oximeter
}
