/*
 * Draws five vertical bars side by side, one per zone of the session's HeartRateZones, each scaled
 * against the largest zone percentage so that the fullest zone fills the whole bar area. onDraw
 * reads the zones from SessionController on every draw and first draws a horizontal axis. For each
 * zone it then draws a gray remainder, a bar in that zone's color, a percentage label under the
 * axis and a zone name cut to two characters. The paints and the text size are set once in the
 * constructor.
 */
package app.ui.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import app.heartrate.HeartRateZones;
import app.session.SessionController;
import geometry.Bounds;
import app.panel.BasePanel;
import skins.SkinBitmapCache;
import app.core.ActionDispatcher;

public final class BarChart extends BasePanel {
	Paint labelPaint;
	float textSize;
	Paint axisPaint;
	Paint barPaint;
	Paint barBackgroundPaint;
	Paint valuePaint;

	public BarChart() {
		SkinBitmapCache cache = SkinBitmapCache.getInstance();
		cache.getSkinImage("stars");
		cache.getSkinImage("sat4_yellow");
		cache.getSkinImage("sat4_green");
		cache.getSkinImage("sat4_red");
		labelPaint = new Paint();
		axisPaint = new Paint();
		barPaint = new Paint();
		barBackgroundPaint = new Paint();
		valuePaint = new Paint();
		// Text size scales with screen density, e.g. 7 × 2.0 = 14 px; onDraw also uses it to
		// reserve the label row below the bars.
		textSize = 7.0f * (float) ActionDispatcher.density;
		setBackgroundColor(Color.rgb(226, 237, 244));
		labelPaint.setTextSize(textSize);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);
		axisPaint.setTextSize(textSize);
		axisPaint.setAntiAlias(true);
		axisPaint.setColor(Color.BLACK);
		barPaint.setColor(backgroundColor);
		barPaint.setStyle(Style.FILL);
		barBackgroundPaint.setColor(Color.GRAY);
		valuePaint.setColor(Color.rgb(144, 238, 144));
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (this.width == 0 || this.height == 0)
			return;
		SessionController controller = SessionController.getInstance();
		if (controller == null)
			return;

		HeartRateZones zones = controller.getSink().getHeartRateZones();

		int groupWidth = this.width / 5;
		int halfGap = groupWidth >> 1;
		// The bar area is 90% of the height left after the label row and a 5 px gap; with height
		// 100 and textSize 14 that is (100 − 14 − 5) × 9 / 10 = 72 px.
		int barMaxHeight = ((this.height - (int) textSize - 5) * 9) / 10;
		int barWidth = groupWidth * 3 / 4;

		int baseline = this.height - (int) textSize - ActionDispatcher.dp(3);

		canvas.drawLine(this.x, this.y + baseline, this.x
				+ this.width - 1, this.y + baseline, axisPaint);

		int maxPercentage = 0;
		for (int zone = 1; zone <= 5; zone++) {
			int pct = zones.getPercent(zone);
			maxPercentage = Math.max(maxPercentage, pct);
		}

		// A floor of 1 keeps the division below from failing when every zone is at 0%.
		if (maxPercentage == 0)
			maxPercentage = 1;

		for (int i = 0; i < 5; i++) {
			int zone = i + 1;
			int centerX = groupWidth * i + halfGap;
			int percentage = zones.getPercent(zone);

			String percentLabel = String.valueOf(percentage) + "%";
			int labelWidth = (int) (labelPaint.measureText(percentLabel)) >> 1;
			canvas.drawText(percentLabel, this.x + centerX - labelWidth, this.y
					+ this.height - ActionDispatcher.dp(1), axisPaint);

			// e.g. 25% against a 50% maximum in a 72 px area gives 25 × 72 / 50 = 36 px; a result
			// of 0 is raised to 1 px so each zone keeps a visible sliver.
			int barHeight = percentage * barMaxHeight / maxPercentage;
			if (barHeight == 0)
				barHeight = 1;

			// The gray part runs from the top of the bar area down to the top of the colored bar,
			// so the two together always span barMaxHeight; the axis line sits 1 dp below both.
			if (barHeight < barMaxHeight) {
				canvas.drawRect(Bounds.of(this.x + centerX - barWidth / 2,
						this.y + this.height - (int) textSize - ActionDispatcher.dp(4) - barMaxHeight, barWidth,
						barMaxHeight - barHeight), barBackgroundPaint);
			}

			int barColor = zones.getZoneColor(zone);
			valuePaint.setColor(barColor);
			canvas.drawRect(Bounds.of(this.x + centerX - barWidth / 2,
					this.y + this.height - (int) textSize - ActionDispatcher.dp(4) - barHeight, barWidth, barHeight),
					valuePaint);

			String zoneName = zones.getZoneLabel(zone);
			if (zoneName.length() > 2) {
				zoneName = zoneName.substring(0, 2);
			}

			int nameWidth = (int) (labelPaint.measureText(zoneName)) >> 1;

			canvas.drawText(zoneName, this.x + centerX - nameWidth, this.y
					+ barMaxHeight - ActionDispatcher.dp(4), labelPaint);
		}
	}

}
