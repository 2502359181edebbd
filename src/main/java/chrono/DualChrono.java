/*
 * Tracks two chronometer pairs, where each pair's value is its first chronometer's time minus its
 * second's; for example, 10000 ms on the first with 3000 ms on the second gives 7000. isRunning
 * and isPaused read the primary pair's two running flags. reset clears only the secondary pair and
 * restarts it at restartTime when the primary one is running, so getDifference counts from that
 * moment.
 */
package chrono;

import geo.GeoMath;

public final class DualChrono
{
	ChronoPair primary = new ChronoPair();
	ChronoPair secondary = new ChronoPair();

	public final void start(long time)
	{
		primary.start(time); secondary.start(time);
	}

	/**
	 * Stops all four chronometers at the given time.
	 */
	public final void startAll(long time)
	{
		primary.first.stop(time); primary.second.stop(time);
		secondary.first.stop(time); secondary.second.stop(time);
	}

	public final long getFirstStart()
	{
		return primary.first.firstStart;
	}
	
	public final boolean isRunning()
	{
		return primary.first.running;
	}
	public final boolean isPaused()
	{
		return primary.second.running;
	}

	public final long getElapsedMillis()
	{
		return primary.first.getElapsed(GeoMath.now()) - primary.second.getElapsed(GeoMath.now());
	}

	public final long getLapDifference(long time)
	{
		return primary.first.getElapsed(time) - primary.second.getElapsed(time);
	}

	public final long getDifference(long time)
	{
		return secondary.first.getElapsed(time) - secondary.second.getElapsed(time);
	}

	public final void reset(long restartTime)
	{
		boolean restart = primary.first.running;
		secondary.first.running = false;
		secondary.first.accumulated = 0;
		secondary.first.startTime = 0;
		secondary.second.running = false;
		secondary.second.accumulated = 0;
		secondary.second.startTime = 0;
		if(restart) secondary.start(restartTime);
	}
}
