package app.model;

import java.util.Vector;

/**
 * Mutable state holder with no methods; each instance allocates a fixed 256-byte scratch buffer.
 */
public final class Tracker {
	public byte kind;
	public Vector entries = new Vector();
	public double velocityX;
	public double velocityY;
	public double velocityZ;
	public int count;

	int startIndex = 0;
	int endIndex = 0;
	long lastTime = 0;
	double progress = 0;
	int state = 0;
	int mode;
	Vector pending = new Vector();
	int retries = 0;
	byte[] scratch = new byte[256];
}
