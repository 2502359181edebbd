/*
 * Builds the page titled "LAP". Each buildText numbers the lap and then calls
 * session.newSnapshot(). It lists that split's startPosition as a duration, its distance, moving
 * average speed and pace, and its powerSum as bpm.
 */
package app.notification.pages;

import app.training2.Split;
import app.util.UnitFormat;

public final class LapPage
extends Page {
	
	public LapPage() {
		this.title = "LAP";
	}
	
	@Override
	public final void buildText() {
		// The count is read before newSnapshot runs, so with 2 stored snapshots the summary shows
		// 3.
		summaryLine.append(session.getSnapshots().size() + 1);
		
		Split split = session.newSnapshot();

		long cumu = split.startPosition;
		detailBuffer.append(UnitFormat.formatDuration(cumu)).append('\n');

		detailBuffer.append("DST ").append(UnitFormat.formatDistanceTwoDecimals(split.distance / 1000.)).append(' ').append(this.distanceUnit).append('\n');
		double cumuAvgSpeed = split.movingAverageSpeed();
		detailBuffer.append("ØSPD " + UnitFormat.formatDistance(cumuAvgSpeed) + " " + this.speedUnit).append('\n');
		// 60 / speed gives minutes per unit, and multiplying by 60000 gives milliseconds, e.g.
		// speed 10 gives 6, then 360000 ms (6:00). Zero speed shows a zero pace.
		double cumuPace = cumuAvgSpeed == 0.0 ? 0 : 60. / cumuAvgSpeed;
		cumuPace *= 1000 * 60.;
		// When speedMode is not 1, the pace is divided by 0.621371.
		if(UnitFormat.speedMode != 1)
			cumuPace /= 0.621371;
		detailBuffer.append("ØPAC " + UnitFormat.formatDuration((long) cumuPace)).append('\n');
		detailBuffer.append("ØHR " + (int) Math.round(split.powerSum) + " bpm");

		text = new StringBuilder(detailBuffer.toString());
	}
}
