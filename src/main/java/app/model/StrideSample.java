package app.model;

/**
 * Stride count at a moment: time in wall-clock milliseconds and the running stride total.
 */
public final class StrideSample {
	public long time;
	public int strides;
}
