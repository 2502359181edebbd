/*
 * Accumulates running time across start/stop intervals: stop adds the current interval, and
 * getElapsed adds the live one while running. For example, start 1000, stop 4000 and restart 5000
 * give getElapsed(6000) = 4000.
 */
package chrono;

public final class Chronometer
{
	long firstStart;
	long startTime;
	boolean running = false;
	long accumulated;

	public final void stop(long time)
	{
		if(!running) return;
		accumulated += time - startTime;
		startTime = 0;
		running = false;
	}

	public final long getElapsed(long time)
	{
		if(!running) return accumulated;
		return accumulated + time - startTime;
	}
}
