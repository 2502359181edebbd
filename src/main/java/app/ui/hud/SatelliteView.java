/*
 * Draws a GPS sky view on a skin image of stars, with one icon per satellite placed by elevation
 * and azimuth, and below it a row of signal bars with one bar per satellite. Each draw pulls the
 * satellite list from the session's GPS tracker and uses an empty list when there is no recent
 * fix. Icon images and bar heights follow each satellite's SNR. The star image's aspect ratio
 * decides how much height goes to the sky view and how much is left for the bars.
 */
package app.ui.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.bitmap.BitmapDrawer;
import app.gps.Satellite;
import geometry.Bounds;
import app.session.SessionController;
import app.panel.BasePanel;
import app.core.ActionDispatcher;
import gps.location.GpsTracker;
import skins.SkinBitmapCache;

import java.util.Vector;

public final class SatelliteView extends BasePanel {
	BitmapDrawer starsImage;

	BitmapDrawer yellowSatImage;
	BitmapDrawer greenSatImage;
	BitmapDrawer redSatImage;

	Paint labelPaint;
	Paint textPaint;
	Paint barPaint;
	Paint grayPaint;
	Paint greenPaint;

	/**
	 * Scaled by display density, it is both the text size of the two label paints and the vertical
	 * shift added to labels; at density 2 it is 14 px.
	 */
	float labelOffset;

	public SatelliteView() {
		starsImage = SkinBitmapCache.getInstance().getSkinImage("stars");

		yellowSatImage = SkinBitmapCache.getInstance().getSkinImage("sat4_yellow");
		greenSatImage = SkinBitmapCache.getInstance().getSkinImage("sat4_green");
		redSatImage = SkinBitmapCache.getInstance().getSkinImage("sat4_red");

		labelPaint = new Paint();
		textPaint = new Paint();
		barPaint = new Paint();
		grayPaint = new Paint();
		greenPaint = new Paint();

		labelOffset = (float) ActionDispatcher.density * 7.0F;

		setBackgroundColor(Color.rgb(226, 237, 244));

		labelPaint.setTextSize(labelOffset);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);

		textPaint.setTextSize(labelOffset);
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFF000000);

		// Reads backgroundColor, which setBackgroundColor above must already have set, so the bar
		// area is filled in the panel's colour.
		barPaint.setColor(backgroundColor);
		barPaint.setStyle(Paint.Style.FILL);

		grayPaint.setColor(0xFF888888);

		greenPaint.setColor(Color.rgb(144, 238, 144));
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (width == 0 || height == 0) {
			return;
		}

		SessionController sessionController = SessionController.getInstance();
		if (sessionController == null) {
			return;
		}

		GpsTracker locationSource = sessionController.getLocationSource();
		if (locationSource == null) {
			return;
		}

		Vector satellites;
		// Without a recent fix an empty list is used, so no satellites or bars are drawn and the
		// bar count falls back to 12.
		if (!locationSource.hasRecentFix()) {
			satellites = new Vector<Satellite>();
		} else {
			satellites = locationSource.getSatellites2();
		}

		// Scales the star image to the panel width while keeping its aspect ratio; a 200 by 150
		// image in a 400 wide panel gives 300.
		final int radarHeight = starsImage.getHeight() * width / starsImage.getWidth();
		starsImage.draw(canvas, new Bounds(x, y, width, radarHeight));

		int centerX = width >> 1;
		int centerY = radarHeight >> 1;
		// The smaller half-dimension less 4 px keeps icons at the rim inside the image.
		int radius = (centerX > centerY ? centerY : centerX) - 4;

		// Holds the vector's own lock while iterating, so Vector's synchronized mutators cannot
		// change it during the loop.
		synchronized (satellites) {
			final int size = ActionDispatcher.dp(20);
			for (Object obj : satellites) {
				Satellite sat = (Satellite) obj;
				// Elevation 90 puts a satellite at the centre and 0 on the rim; azimuth 0 is
				// straight up and 90 is to the right, so elevation 0 at azimuth 90 lands at
				// (centerX + radius, centerY).
				int px = (int) (centerX + Math.cos(sat.elevation * Math.PI / 180) * radius * Math.sin(sat.azimuth * Math.PI / 180));
				int py = (int) (centerY - Math.cos(sat.elevation * Math.PI / 180) * radius * Math.cos(sat.azimuth * Math.PI / 180));

				final BitmapDrawer image;
				// SNR above 15 is green, 1 to 15 is yellow, and 0 or below is red.
				if (sat.snr > 15) {
					image = greenSatImage;
				} else if (sat.snr > 0) {
					image = yellowSatImage;
				} else {
					image = redSatImage;
				}

				image.draw(canvas, new Bounds(x + px - size / 2, y + py - size / 2, size, size));
				// A white copy one pixel up and to the left sits behind the black number so it
				// stays readable over the image.
				canvas.drawText("" + (int) sat.prn, x + px + 6, y + py - 9 + labelOffset, labelPaint);
				canvas.drawText("" + (int) sat.prn, x + px + 7, y + py - 8 + labelOffset, textPaint);
			}
		}

		final int bottomSpace = height - radarHeight;
		// When the scaled image is as tall as the panel, no room is left for bars.
		if (bottomSpace <= 0) {
			return;
		}

		canvas.drawRect(Bounds.of(x, y + radarHeight, width, bottomSpace), barPaint);

		// At least 12 slots are used, so with 8 satellites in a 480 wide panel each slot is 40 px
		// and the first bar is centred at 20.
		int barCount = satellites.size();
		if (barCount <= 12) {
			barCount = 12;
		}

		int barSpacing = width / barCount;
		int halfSpacing = barSpacing >> 1;
		int gap = 0;

		int labelOffsetPx = (int) labelOffset;
		int barMaxHeight = bottomSpace - labelOffsetPx - 5;
		// Ninety percent of the maximum bar height, used as the top of the grey background track.
		int barThreshold = barMaxHeight * 9 / 10;
		int barWidth = width / 20;

		int lineY = height - labelOffsetPx - ActionDispatcher.dp(3);
		canvas.drawLine(x, y + lineY, x + width - 1, y + lineY, textPaint);

		synchronized (satellites) {
			for (Object obj : satellites) {
				Satellite sat = (Satellite) obj;
				int barX = gap * barSpacing + halfSpacing;

				String label = "" + (int) sat.prn;
				int labelWidth = (int) labelPaint.measureText(label);
				canvas.drawText(label, x + barX - (labelWidth >> 1),
						y + height - ActionDispatcher.dp(1), textPaint);

				// SNR 100 fills barMaxHeight; with a maximum of 100 and SNR 40 the green bar is 40
				// high and the grey above it spans 50, up to the threshold of 90.
				int snrHeight = sat.snr * barMaxHeight / 100;

				if (snrHeight < barThreshold) {
					canvas.drawRect(Bounds.of(
							x + barX - barWidth / 2,
							y + height - labelOffsetPx - ActionDispatcher.dp(4) - barThreshold,
							barWidth,
							barThreshold - snrHeight), grayPaint);
				}

				canvas.drawRect(Bounds.of(
						x + barX - barWidth / 2,
						y + height - labelOffsetPx - ActionDispatcher.dp(4) - snrHeight,
						barWidth,
						snrHeight), greenPaint);

				// Counts the bars drawn so far, which picks the next slot.
				gap++;
			}
		}
	}
}
