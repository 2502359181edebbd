/*
 * Holds two chronometers; start sets only the first one running, does nothing while it already
 * runs, and records firstStart only while that is still 0.
 */
package chrono;

public final class ChronoPair
{
	Chronometer first = new Chronometer();
	Chronometer second = new Chronometer();

	public final void start(long time)
	{
		if(!first.running)
		{
			first.startTime = time;
			if(first.firstStart == 0) first.firstStart = time;
			first.running = true;
		}
	}
}
