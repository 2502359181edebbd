/*
 * Pages through the session's splits one at a time, showing a title with the page number, a
 * distance range and a time range for the selected split between left and right arrow buttons. The
 * buttons, through onComponent, and the two handled key codes all move one static index that wraps
 * around getSnapshots().size() + 1 pages. Each move copies the index to MetricBase.selectedLap and
 * then refreshes the view. layout places the buttons and icons, and onDraw reads the split for the
 * current index on every draw.
 */
package app.ui.hud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import app.zalreto.ReportFormat;
import app.main.MainController;
import app.metrics.MetricBase;
import app.session.SessionController;
import app.training2.Split;
import app.training2.TrainingProfile;
import app.ui.widgets.IconWidget;
import app.util.UnitFormat;
import geometry.Bounds;
import app.panel.BasePanel;
import watchface.listener.ComponentListener;
import app.core.ActionDispatcher;
import app.core.Component;
import app.widget.ToggleButton;

public final class RoutePagerView extends BasePanel implements ComponentListener {
	/**
	 * Static, so every instance shares the same page and keeps it when a new view is built.
	 */
	static int currentIndex = 0;

	ToggleButton prevButton = new ToggleButton();
	ToggleButton nextButton = new ToggleButton();
	IconWidget bhfIcon;
	IconWidget startFlagIcon = new IconWidget("startflag", true);
	Paint titlePaint = new Paint();
	Paint subtitlePaint = new Paint();
	Paint backgroundPaint = new Paint();

	public RoutePagerView() {
		setBackgroundColor(Color.rgb(226, 237, 244));
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Style.FILL);
		titlePaint.setTextSize(11.0f * (float) ActionDispatcher.density);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		subtitlePaint.setTextSize(10.0f * (float) ActionDispatcher.density);
		subtitlePaint.setColor(Color.WHITE);
		subtitlePaint.setAntiAlias(true);
		bhfIcon = new IconWidget("bhf", true);
		prevButton.loadImages("left");
		prevButton.setListener(this);
		add(prevButton);
		nextButton.loadImages("right");
		nextButton.setListener(this);
		add(nextButton);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		canvas.drawRect(Bounds.of(this.x, y, width, height),
				backgroundPaint);
		bhfIcon.onDraw(canvas);
		startFlagIcon.onDraw(canvas);
		SessionController controller = SessionController.getInstance();
		TrainingProfile trainingProfile = controller.getSink();

		Split lastSplit = trainingProfile.getSnapshot(currentIndex);
		// Without a split for this index drawing stops here, so the text and the arrow buttons are
		// left out as well.
		if (lastSplit == null)
			return;

		StringBuilder sb = new StringBuilder();
		ReportFormat.appendLocalized(61, sb, " ");
		sb.append(currentIndex + 1);
		sb.append(" / ");
		// The page count is one more than the stored snapshots, matching the wrap value in
		// onComponent.
		sb.append(trainingProfile.getSnapshots().size() + 1);

		String text = sb.toString();

		int textWidth = (int) (titlePaint.measureText(text));
		// Centres a block three text heights tall; the three lines sit dp(8), dp(22) and dp(35)
		// below its top.
		int verticalOffset = (height - (int) (titlePaint
				.getTextSize() * 3.0f)) / 2;

		canvas.drawText(text, this.x
				+ ((width - textWidth) / 2), (y + verticalOffset)
				+ ActionDispatcher.dp(8), titlePaint);

		// Range from elapsed − distance to elapsed, each divided by 1000; e.g. elapsed 5000 and
		// distance 1000 give 4.00 to 5.00.
		text = UnitFormat.formatDistanceTwoDecimals((lastSplit.elapsed - lastSplit.distance) / 1000.0) + " "
				+ UnitFormat.distanceUnitLabel() + " - "
				+ UnitFormat.formatDistanceTwoDecimals(lastSplit.elapsed / 1000.0) + " "
				+ UnitFormat.distanceUnitLabel();

		int textWidth2 = (int) (subtitlePaint
				.measureText(text));

		canvas.drawText(text, this.x + ((width - textWidth2) / 2),
				(y + verticalOffset)
						+ ActionDispatcher.dp(22), subtitlePaint);

		// The second value adds startPosition to pointCount; both are formatted as durations.
		text = UnitFormat.formatDuration(lastSplit.pointCount) + " - "
				+ UnitFormat.formatDuration(lastSplit.pointCount + lastSplit.startPosition);

		int textWidth3 = (int) (subtitlePaint
				.measureText(text));
		canvas.drawText(text, this.x + ((width - textWidth3) / 2),
				(y + verticalOffset)
						+ ActionDispatcher.dp(35), subtitlePaint);
		prevButton.onDraw(canvas);
		nextButton.onDraw(canvas);
	}

	@Override
	public final void onComponent(Component source) {
		SessionController controller = SessionController.getInstance();
		TrainingProfile trainingProfile = controller.getSink();
		// e.g. 3 snapshots give 4 pages: next from 3 wraps to 0, previous from 0 wraps to 3.
		int modulo = trainingProfile.getSnapshots().size() + 1;
		if (source == nextButton) {
			currentIndex++;
			if (currentIndex >= modulo)
				currentIndex = 0;

			MetricBase.selectedLap = currentIndex;
			MainController.getInstance().refreshView();
		}

		if (source == prevButton) {
			currentIndex--;
			if (currentIndex < 0)
				currentIndex = modulo - 1;

			MetricBase.selectedLap = currentIndex;
			MainController.getInstance().refreshView();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, boolean hasModifier) {
		// Key code 21 acts as the previous button and 22 as the next one; any other key is not
		// consumed.
		if (keyCode == 21) {
			onComponent(prevButton);
			return true;
		}

		if (keyCode != 22)
			return false;

		onComponent(nextButton);
		return true;
	}

	@Override
	public final void layout(int x, int y, int width, int height) {
		super.layout(x, y, width, height);
		int pad = ActionDispatcher.dp(2);
		int buttonHeight = height / 2;
		// Each button is half the panel height tall and three quarters of that wide, e.g. 40 × 30
		// for a height of 80, at the left and right edges 20 dp from the top.
		int buttonWidth = buttonHeight * 3 / 4;
		prevButton.layout(x, y + ActionDispatcher.dp(20),
				buttonWidth, buttonHeight);
		nextButton.layout(x + width - buttonWidth,
				y + ActionDispatcher.dp(20), buttonWidth, buttonHeight);
		bhfIcon.layout(x, y, width, height);

		int flagSize = ActionDispatcher.dp(36);
		// The flag is 36 dp square, offset right by its own size plus two paddings, and placed
		// below bhfIcon's bottom.
		startFlagIcon.layout(x + flagSize + (pad * 2),
				bhfIcon.getBottom() + (pad * 2), flagSize, flagSize);
	}
}
