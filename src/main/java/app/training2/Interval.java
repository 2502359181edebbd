/*
 * A Track span with start, end and ratio; getDuration clamps a negative span to 0.
 */
package app.training2;

public final class Interval extends Track {

	public long startTime;
	public long endTime;
	public double ratio;
	
	public final long getDuration()
	{
		long duration = (endTime - startTime);
		
		if (duration < 0) duration = 0;
		
		return duration;
	}
	
	
	
}
