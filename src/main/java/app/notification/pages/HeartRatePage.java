/*
 * Builds the page titled "HR". The summary gets lap.calories as bpm, and the detail lists the zone
 * name, average heart rate, a percentage, lap.powerTenths / 10, the rounded avgTemperature and the
 * computed calories, one per line.
 */
package app.notification.pages;

import app.session.SessionController;

public final class HeartRatePage
extends Page {

	public HeartRatePage() {
		this.title = "HR";
	}

	@Override
	public final void buildText() 
	{
		summaryLine.append(lap.calories + " bpm");

		detailBuffer.append(session.getHeartRateZones().getCurrentZoneName()).append('\n');
		
		detailBuffer.append("ØHR ").append((int) Math.round(session.avgHeartRate) + " bpm").append('\n');
		int preparedMaxHr = SessionController.getInstance().getSettings().getHeartRate();
		int max = session.getHeartRateZones().getMaximumHeartRate();
		// Integer math on the settings heart rate against the zone maximum, e.g. 150 * 100 / 190
		// gives 78. A zero maximum yields 0 and avoids dividing by zero.
		int percentage = max == 0 ? 0 : preparedMaxHr * 100 / max;
		detailBuffer.append("%HRMax ").append(percentage).append('%').append('\n');
		
		detailBuffer.append("CAD ").append(lap.powerTenths / 10).append('\n');
		detailBuffer.append("ØCAD ").append((int) Math.round(session.avgTemperature)).append('\n');
		
		// The computeCalories value is divided by 1000 and rounded, e.g. 452600 shows as 453 kcal.
		detailBuffer.append((int) Math.round(session.computeCalories() / 1000.)).append(" kcal");
		
		this.text = new StringBuilder(detailBuffer.toString());
	}

}
