/*
 * Mutable holder of beat times, heart rate, flags, last beat time and a 256-byte buffer with its
 * index.
 */
package app.model;

import java.util.Vector;

public final class BufferState {
	public Vector beatTimes = new Vector();
	public int heartRate;
	public byte flags = 0;
	long lastBeatTime = 0;
	int index = 0;
	byte[] buffer = new byte[256];
}
