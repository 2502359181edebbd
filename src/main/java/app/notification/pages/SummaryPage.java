/*
 * Builds the page titled "SUM". The summary line gets the timer's elapsed time. The detail lists
 * the session distance with two decimals, the current speed from lap.weight, the average speed,
 * the current and average pace, and lap.calories as bpm.
 */
package app.notification.pages;

import app.util.UnitFormat;

public final class SummaryPage 
extends Page {
	public SummaryPage() 
	{
		this.title = "SUM";
	}
	
	@Override
	public final void buildText() 
	{
		long elapsed = session.getTimer().getElapsedMillis();
	
		summaryLine.append(UnitFormat.formatDuration(elapsed));
		summaryLine.append(' ');
		// distance is divided by 1000 before the two-decimal format.
		detailBuffer.append("DST ").append(UnitFormat.formatDistanceTwoDecimals(session.distance / 1000.)).append(' ').append(this.distanceUnit).append('\n');
		detailBuffer.append("SPD " + UnitFormat.formatDistance(lap.weight) + " " + this.speedUnit).append('\n');
		detailBuffer.append("ØSPD " + UnitFormat.formatDistance(session.avgSpeedTotal) + " " + this.speedUnit).append('\n');
		// 60 / speed times 60000 gives milliseconds, e.g. speed 12 gives 5, then 300000 ms (5:00).
		// Zero speed shows a zero pace. When speedMode is not 1, the pace is divided by 0.621371.
		double pac = lap.weight == 0.0 ? 0 : 60. / lap.weight;
		pac *= 1000 * 60.;
		if(UnitFormat.speedMode != 1)
			pac /= 0.621371;
		detailBuffer.append("PAC " + UnitFormat.formatDuration((long) pac)).append('\n');
		// The average pace uses the same formula on avgSpeedTotal.
		double ØPAC = session.avgSpeedTotal == 0.0 ? 0 : 60. / session.avgSpeedTotal;
		ØPAC *= 1000 * 60.;
		if(UnitFormat.speedMode != 1)
			ØPAC /= 0.621371;
		detailBuffer.append("ØPAC " + UnitFormat.formatDuration((long) ØPAC)).append('\n');
		detailBuffer.append("HR " + lap.calories + " bpm");
		
		this.text = new StringBuilder(detailBuffer.toString());
	}
}
