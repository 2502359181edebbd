/*
 * Draws a compass card in a square centred in the panel, turned by the current bearing, with an
 * optional arrow toward the bearing reported by the session's Progress. It also draws turn icons
 * with distances for a route that is not finished, and route text in the top corners. onDraw pulls
 * everything from SessionController on each call and returns early when the panel is empty or the
 * sink, last entry or cache is missing. Every point comes from GeoUtil.destination around a centre
 * in the square's own coordinates and is then shifted and flipped onto the canvas.
 */
package app.ui.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.bitmap.BitmapDrawer;
import app.main.MainController;
import route.Progress;
import route.Route;
import app.session.SessionController;
import app.skin.Skin;
import app.training2.Record;
import app.training2.TrainingProfile;
import app.training3.DialogRegistry;
import app.util.UnitFormat;
import config.AppConfig;
import drawing.GeoUtil;
import app.geo.GeoPoint;
import geometry.Bounds;
import app.panel.BasePanel;
import skins.SkinBitmapCache;
import app.core.ActionDispatcher;

public final class CompassPanel extends BasePanel {
	Paint titlePaint = new Paint();
	Paint smallTextPaint = new Paint();
	Paint bigTextPaint = new Paint();

	BitmapDrawer headingBackground;
	BitmapDrawer turnLeftIcon;
	BitmapDrawer turnRightIcon;
	BitmapDrawer turnSlightLeftIcon;
	BitmapDrawer turnSlightRightIcon;
	BitmapDrawer turnSharpLeftIcon;
	BitmapDrawer turnSharpRightIcon;
	Paint headingPanelPaint;
	Paint outlinePaint;
	Paint whitePaint;
	Paint orangePaint;
	Paint lightOrangePaint;
	Paint redPaint;
	Paint lightRedPaint;
	/**
	 * Centre of the compass square in its own coordinates, (r, r) with r half the side; it is
	 * replaced on every draw.
	 */
	GeoPoint center;

	public CompassPanel() {
		headingPanelPaint = new Paint();
		outlinePaint = new Paint();
		whitePaint = new Paint();
		orangePaint = new Paint();
		lightOrangePaint = new Paint();
		redPaint = new Paint();
		lightRedPaint = new Paint();

		headingBackground = SkinBitmapCache.getInstance().getSkinImage("headingbg");
		turnLeftIcon = SkinBitmapCache.getInstance().getSkinImage("turnLeft");
		turnRightIcon = SkinBitmapCache.getInstance().getSkinImage("turnRight");
		turnSlightLeftIcon = SkinBitmapCache.getInstance().getSkinImage("turnSlightLeft");
		turnSlightRightIcon = SkinBitmapCache.getInstance().getSkinImage("turnSlightRight");
		turnSharpLeftIcon = SkinBitmapCache.getInstance().getSkinImage("turnSharpLeft");
		turnSharpRightIcon = SkinBitmapCache.getInstance().getSkinImage("turnSharpRight");

		titlePaint.setTextSize(11.0f * (float) ActionDispatcher.density);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setColor(Color.WHITE);

		smallTextPaint.setTextSize(8.0f * (float) ActionDispatcher.density);
		smallTextPaint.setColor(Color.WHITE);

		bigTextPaint.setTextSize(14.0f * (float) ActionDispatcher.density);
		bigTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bigTextPaint.setColor(Color.WHITE);

		headingPanelPaint.setStyle(Style.FILL);
		headingPanelPaint.setColor(Skin.getColor("headingPanelBG"));

		whitePaint.setStyle(Style.FILL);
		whitePaint.setColor(Color.WHITE);

		outlinePaint.setStyle(Style.FILL);
		outlinePaint.setColor(Color.rgb(230, 230, 230));

		orangePaint.setStyle(Style.FILL);
		orangePaint.setColor(Color.rgb(255, 142, 0));

		lightOrangePaint.setStyle(Style.FILL);
		lightOrangePaint.setColor(Color.rgb(255, 166, 51));

		redPaint.setStyle(Style.FILL);
		redPaint.setColor(Color.rgb(234, 42, 22));

		lightRedPaint.setStyle(Style.FILL);
		lightRedPaint.setColor(Color.rgb(238, 82, 66));
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (this.width == 0 || this.height == 0)
			return;

		SessionController controller = SessionController.getInstance();
		if (controller == null)
			return;

		int panelHeight = this.height;
		// Without a tracker, or below 50 px on either side, only drawChildren is drawn.
		if (controller.getTracker() == null || width < 50 || panelHeight < 50) {
			drawChildren(canvas);
			return;
		}

		TrainingProfile trainingProfile = controller.getSink();
		if (trainingProfile == null)
			return;

		Record lastEntry = trainingProfile.getLastEntry();
		if (lastEntry == null)
			return;

		Progress progress = controller.getCache();
		if (progress == null)
			return;

		// Holds route.getSpeed(); it stays 0 without a route and is drawn top left only when below
		// 1.0E7.
		double elapsedTime = 0.0;
		Route route = progress.getRoute();
		boolean isNavigating = false;
		// Starts true whenever the route is navigating, and the turn section can also set it; it
		// feeds the releaseBackgroundLight check at the end.
		boolean hasActiveTurn = false;

		if (route != null) {
			elapsedTime = route.getSpeed();
			isNavigating = route.isNavigating();
			hasActiveTurn = isNavigating;
		}

		double currentBearing = trainingProfile.ascent;

		canvas.drawRect(Bounds.of(this.x, y, width, panelHeight), headingPanelPaint);

		// The compass is the largest square that fits, centred along the longer side; e.g. 120 ×
		// 80 gives an 80 px square at x + 20, y + 0.
		int compassSize = Math.min(width, panelHeight);
		int compassX = this.x + ((width - compassSize) >> 1);
		int compassY = y + ((panelHeight - compassSize) >> 1);

		headingBackground.draw(canvas, new Bounds(compassX, compassY, compassSize, compassSize));

		// With an 80 px square the integer division gives an inner radius of 80 / 3 − 6 = 20 px
		// and an outer one of 80 / 2 − 6 = 34 px.
		double greenArrowRadius = (double) (compassSize / 3) - 6.0;
		double redArrowRadius = (double) (compassSize / 2) - 6.0;

		// The card turns against the bearing: a bearing of 30 puts the needle tip at 330.
		double rotationAngle = 360.0 - currentBearing;
		double headingCircleRadius = (double) compassSize / 2.0;
		center = new GeoPoint(headingCircleRadius, headingCircleRadius);

		GeoPoint headingNeedleEnd = GeoUtil.destination(rotationAngle, redArrowRadius - 5.0, center);

		// The needle's two back corners lie 20° to either side of the reverse direction (rotation
		// + 180 ± 20), on the inner radius.
		GeoPoint headingForeheadVertex = GeoUtil.destination(rotationAngle + 200.0, greenArrowRadius, center);

		GeoPoint headingForeheadVertex2 = GeoUtil.destination(rotationAngle + 160.0, greenArrowRadius, center);

		// Tail point on the reverse direction; each half of the needle is a triangle from the tip
		// to one back corner and this tail, drawn in two shades.
		GeoPoint headingVertex = GeoUtil.destination(180.0 + rotationAngle, greenArrowRadius - 4.0, center);

		// Anchor for the "N" label, 20 px inside the inner radius on the reverse direction; with
		// an 80 px square that offset is 0 and the label sits on the centre.
		GeoPoint headingVertex2 = GeoUtil.destination(180.0 + rotationAngle, greenArrowRadius - 20.0, center);

		// Point y values grow upward, screen y grows downward.
		Point headingPoint1 = new Point((int) headingNeedleEnd.x + compassX, (compassY + compassSize) - (int) headingNeedleEnd.y);
		Point headingPoint2 = new Point((int) headingForeheadVertex.x + compassX, (compassY + compassSize) - (int) headingForeheadVertex.y);
		Point headingPoint2b = new Point((int) headingVertex.x + compassX, (compassY + compassSize) - (int) headingVertex.y);
		GeoUtil.drawTriangle(canvas, headingPoint1, headingPoint2, headingPoint2b, outlinePaint);

		Point headingPoint4 = new Point((int) headingNeedleEnd.x + compassX, (compassY + compassSize) - (int) headingNeedleEnd.y);
		Point headingPoint5 = new Point((int) headingForeheadVertex2.x + compassX, (compassY + compassSize) - (int) headingForeheadVertex2.y);
		Point headingPoint5b = new Point((int) headingVertex.x + compassX, (compassY + compassSize) - (int) headingVertex.y);
		GeoUtil.drawTriangle(canvas, headingPoint4, headingPoint5, headingPoint5b, whitePaint);

		Rect textBounds = new Rect();
		smallTextPaint.getTextBounds("N", 0, 1, textBounds);
		// The label is centred on its anchor by subtracting half its measured width and height
		// before the y flip.
		canvas.drawText("N",
				(int) (headingVertex2.x - (double) (textBounds.width() / 2)) + compassX,
				(compassY + compassSize) - (int) (headingVertex2.y - (double) (textBounds.height() / 2)),
				smallTextPaint);

		double windDirection = progress.getBearing();
		// Negative infinity from getBearing means no bearing is known, and then no arrow is drawn.
		if (windDirection != Double.NEGATIVE_INFINITY) {
			// The arrow angle is relative to the card: a target of 90 with bearing 30 gives 60,
			// which is 90° from the needle at 330, just as the target is 90° from the bearing.
			double greenArrowRotation = windDirection - currentBearing;
			GeoPoint greenArrowEnd = GeoUtil.destination(greenArrowRotation, redArrowRadius, center);

			GeoPoint greenArrowVertex1 = GeoUtil.destination(greenArrowRotation + 200.0, redArrowRadius - 10.0, center);

			GeoPoint greenArrowVertex2 = GeoUtil.destination(greenArrowRotation + 160.0, redArrowRadius - 10.0, center);

			GeoPoint greenArrowVertex3 = GeoUtil.destination(greenArrowRotation + 180.0, greenArrowRadius - 10.0, center);

			GeoPoint greenArrowVertex4 = GeoUtil.destination(greenArrowRotation + 180.0, greenArrowRadius - 18.0, center);

			Point greenPoint1 = new Point((int) greenArrowEnd.x + compassX, (compassY + compassSize) - (int) greenArrowEnd.y);
			Point greenPoint2 = new Point((int) greenArrowVertex1.x + compassX, (compassY + compassSize) - (int) greenArrowVertex1.y);
			Point greenPoint2b = new Point((int) greenArrowVertex3.x + compassX, (compassY + compassSize) - (int) greenArrowVertex3.y);
			// The arrow uses the red pair of shades while the route is navigating and the orange
			// pair otherwise.
			GeoUtil.drawTriangle(canvas, greenPoint1, greenPoint2, greenPoint2b, isNavigating ? redPaint : orangePaint);

			Point greenPoint4 = new Point((int) greenArrowEnd.x + compassX, (compassY + compassSize) - (int) greenArrowEnd.y);
			Point greenPoint5 = new Point((int) greenArrowVertex2.x + compassX, (compassY + compassSize) - (int) greenArrowVertex2.y);
			Point greenPoint5b = new Point((int) greenArrowVertex3.x + compassX, (compassY + compassSize) - (int) greenArrowVertex3.y);
			GeoUtil.drawTriangle(canvas, greenPoint4, greenPoint5, greenPoint5b, isNavigating ? lightRedPaint : lightOrangePaint);

			String goText = "go";
			smallTextPaint.getTextBounds(goText, 0, goText.length(), textBounds);
			canvas.drawText(goText,
					(int) (greenArrowVertex4.x - (double) (textBounds.width() / 2)) + compassX,
					(compassY + compassSize) - (int) (greenArrowVertex4.y - (double) (textBounds.height() / 2)),
					smallTextPaint);
		}

		boolean hasNearTurn = false;

		if (route != null) {
			// The turn section runs for any route that is not finished.
			hasNearTurn = !route.isFinished();
		}

		if (hasNearTurn) {
			// selectTurn returns a signed index whose sign picks the left or right icon family in
			// pickTurnIcon.
			int turnIndex = route.selectTurn(lastEntry.position, lastEntry.heartRate);
			double turnDistance = route.updateLastDistance(lastEntry.position);

			// A distance of exactly 0 falls back to route.getOffsetValue().
			if (turnDistance == 0.0) {
				turnDistance = route.getOffsetValue();
			}

			// An icon appears only when the index passes the route's threshold and the distance is
			// below 9999.
			if (Route.exceeds(turnIndex, route.getTurnThreshold()) && turnDistance < 9999.0) {
				BitmapDrawer turnIcon = pickTurnIcon(turnIndex);
				int iconSize = ActionDispatcher.dp(40);

				int iconX = this.x + ActionDispatcher.dp(2);
				int iconY = (y + this.height) - iconSize - ActionDispatcher.dp(1);
				turnIcon.draw(canvas, new Bounds(iconX, iconY, iconSize, iconSize));

				// The label starts at dp(44), just right of the 40 dp icon placed at dp(2), and
				// shares the icon's bottom edge.
				String distanceLabel = UnitFormat.formatElevation(turnDistance) + " " + UnitFormat.elevationUnitLabel();
				bigTextPaint.getTextBounds(distanceLabel, 0, distanceLabel.length(), textBounds);
				canvas.drawText(distanceLabel, this.x + ActionDispatcher.dp(44),
						(y + this.height) - ActionDispatcher.dp(4), bigTextPaint);

				// Below 250 and outside offline mode the turn counts as active for the
				// releaseBackgroundLight check.
				if (turnDistance < 250.0 && !AppConfig.offlineMode)
					hasActiveTurn = true;

				int nextTurnIndex = route.getTurnOffset();
				double nextTurnDistance = route.getSegmentDistance();

				// The following turn, when present and between 5 and 9999 away, is drawn at half
				// size directly above the main icon, e.g. 20 dp over a 40 dp icon.
				if (nextTurnIndex != 0 && nextTurnDistance > 5.0 && nextTurnDistance < 9999.0) {
					BitmapDrawer nextTurnIcon = pickTurnIcon(nextTurnIndex);
					int nextIconSize = iconSize >> 1;
					int nextIconX = this.x + ActionDispatcher.dp(2);
					int nextIconY = (y + this.height) - iconSize - nextIconSize - ActionDispatcher.dp(3);
					nextTurnIcon.draw(canvas, new Bounds(nextIconX, nextIconY, nextIconSize, nextIconSize));
				}
			}
		}

		if (route != null) {
			// Shows the 1-based index over the point count, e.g. index 4 of 10 reads "5/10".
			String routeProgress = new StringBuilder().append("").append(route.getIndex() + 1).append("/").append(route.getPointCount()).toString();
			titlePaint.getTextBounds(routeProgress, 0, routeProgress.length(), textBounds);

			int padding = ActionDispatcher.dp(2);

			if (elapsedTime < 1.0E7) {
				String speedLabel = UnitFormat.formatElevation(elapsedTime) + " " + UnitFormat.elevationUnitLabel();
				// Its baseline uses the height measured for routeProgress with the same paint, so
				// both top labels line up.
				canvas.drawText(speedLabel, (float) (this.x + padding), (y + padding) + textBounds.height(), titlePaint);
			}

			// Right-aligned so the text ends padding px from the right edge.
			int progressX = (this.x + width) - padding - textBounds.width();
			int progressY = y + padding;
			canvas.drawText(routeProgress, (float) progressX, progressY + textBounds.height(), titlePaint);
		}

		boolean isBrightnessNeeded = trainingProfile.getTimer().isRunning() && !trainingProfile.getTimer().isPaused();

		// This call repeats on every draw for as long as both conditions hold.
		if (hasActiveTurn && isBrightnessNeeded) {
			MainController.getInstance().releaseBackgroundLight();
		}
	}

	/**
	 * Negative indexes pick left icons, zero and positive ones right icons; the large-offset test
	 * comes first, so an index that Route treats as both large and slight gets the sharp icon.
	 */
	final BitmapDrawer pickTurnIcon(int turnIndex) {
		boolean isSharpTurn = Route.isLargeOffset(turnIndex);
		if (turnIndex < 0) {
			return isSharpTurn ? turnSharpLeftIcon
			        : Route.isSlightOffset(turnIndex) ? turnSlightLeftIcon
			        : turnLeftIcon;
		}
		return isSharpTurn ? turnSharpRightIcon
		        : Route.isSlightOffset(turnIndex) ? turnSlightRightIcon
		        : turnRightIcon;
	}

	/**
	 * Ignored in offline mode; otherwise a release inside the panel opens a DialogRegistry dialog
	 * and consumes the event.
	 */
	@Override
	public final boolean onTouchUp(int x, int y) {
		if (AppConfig.offlineMode)
			return false;

		if (!contains(x, y))
			return false;

		ActionDispatcher.getInstance().show(new DialogRegistry(), true);
		return true;
	}
}
