/*
 * Mutable holder of battery, speed, distance, cadence and heart rate, plus package-private running
 * values, a stride history and a 256-byte buffer.
 */
package app.model;

import java.util.Vector;

public final class Tracker {
	public byte battery;
	public Vector beatTimes = new Vector();
	public double speed;
	public double distance;
	public double cadence;
	public int heartRate;

	int lastBeatNumber = 0;
	int lastTimestamp = 0;
	long lastBeatTime = 0;
	double smoothedCadence = 0;
	int lastDistanceRaw = 0;
	int lastStrides;
	Vector strideHistory = new Vector();
	int strideTotal = 0;
	byte[] buffer = new byte[256];
}
