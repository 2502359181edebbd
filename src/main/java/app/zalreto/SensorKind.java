/*
 * The ANT+ sensor kinds handled here; their names become the last part of search item ids.
 */
package app.zalreto;

public enum SensorKind {
	heartRate,
	cadence,
	speedAndCadence,
	speed;
}
