/*
 * Shows a training status strip with record and stop buttons at the ends, a logo, a sport icon and
 * the name of the current sink, and routes taps on it. The buttons are children that report clicks
 * to onComponent, which starts recording or stops training through MainController. Each draw first
 * refreshes the record button from the sink's timer, then reads the sink's sport and name from
 * SessionController. Taps that no child handles open TrainingMenu2, and while
 * AppConfig.offlineMode is set, clicks and touches are ignored.
 */
package app.ui.hud;

import android.graphics.Canvas;
import android.graphics.Color;

import app.bitmap.BitmapDrawer;
import geometry.Bounds;
import app.main.MainController;
import app.session.SessionController;
import app.skin.Skin;
import app.training3.TrainingMenu2;
import app.panel.BasePanel;
import app.core.ActionDispatcher;
import app.core.Component;
import app.ui.widgets.IconWidget;
import app.text.Strings;
import app.widget.LabelButton;
import config.AppConfig;
import i18n.Translations;
import skins.SkinBitmapCache;
import watchface.listener.ComponentListener;
import widget.TextLabel;

public final class TrainingPanel extends BasePanel implements ComponentListener {
	LabelButton recordButton;
	LabelButton stopButton;

	IconWidget spButton;

	IconWidget logoButton;

	TextLabel statusLabel;

	BitmapDrawer backgroundImage;

	public TrainingPanel() {
		recordButton = new LabelButton(Translations.getLine(83));
		stopButton = new LabelButton(Translations.getLine(85));

		spButton = new IconWidget("sp_default", true);
		logoButton = new IconWidget("logo", true);
		statusLabel = new TextLabel("");

		backgroundImage = SkinBitmapCache.getInstance().getSkinImage("bhf");

		setBackgroundColor(Color.rgb(226, 237, 244));

		// The panel is the listener for both buttons, so their clicks arrive in onComponent.
		recordButton.setListener(this);
		recordButton.setImages("grbRecGreen", "grbRecBlack");
		recordButton.setSmallText(0.3F);
		recordButton.setBackgroundColor(backgroundColor);
		// Added as children so that drawChildren and the base touch handling reach them; the stop
		// button is added the same way below.
		add(recordButton);

		stopButton.setImages("grbRecOrange", "grbRecBlack");
		stopButton.setSmallText(0.3F);
		stopButton.setListener(this);
		stopButton.setBackgroundColor(backgroundColor);
		add(stopButton);

		statusLabel.setColor(Skin.getColor("trainingStartStopPanelFG"));
	}

	public void onComponent(Component component) {
		// Offline mode drops clicks, matching the touch handlers, which also refuse them.
		if (AppConfig.offlineMode) {
			return;
		}

		if (component == recordButton) {
			MainController.getInstance().startRecording(false);
			// Refreshes at once so the label and image switch to the recording state before the
			// next draw.
			updateRecordButton();
		}

		if (component == stopButton) {
			MainController.getInstance().stopTraining();
			return;
		}
	}

	public void onDraw(Canvas canvas) {
		updateRecordButton();
		drawChildren(canvas);

		// Painted after drawChildren, so the buttons are drawn again at the end of this method to
		// appear over it.
		backgroundImage.draw(canvas, new Bounds(x, y, width, height));

		logoButton.onDraw(canvas);

		SessionController sessionController = SessionController.getInstance();
		String sinkProfile = sessionController.getSink().sport;

		// A sport of "run" gives "sp_run"; that image is used only when the sensor hub enables the
		// profile, and the default icon otherwise.
		String spImage = Strings.concat("sp_", sinkProfile);

		if (SessionController.getInstance().getSensorHub().isPreferenceEnabled(sinkProfile)) {
			spButton.setImage(spImage);
		} else {
			spButton.setImage("sp_default");
		}
		spButton.onDraw(canvas);

		float baseTextSize;
		if (ActionDispatcher.isTablet) {
			baseTextSize = 12.0F;
		} else {
			baseTextSize = 8.0F;
		}
		// Scaled by density, so a phone at density 2 gets 16 and a tablet at density 2 gets 24.
		float scaledTextSize = baseTextSize * (float) ActionDispatcher.density;

		String sinkName = sessionController.getSink().getName2();
		if (sinkName == null || sinkName.length() == 0) {
			sinkName = Translations.getLine(74);
		}

		statusLabel.setTextSize(scaledTextSize);
		statusLabel.setText(sinkName);
		statusLabel.onDraw(canvas);

		recordButton.onDraw(canvas);
		stopButton.onDraw(canvas);
	}

	final void updateRecordButton() {
		boolean recording = SessionController.getInstance().getSink().getTimer().isRunning();

		String newLabel;
		if (recording) {
			newLabel = Translations.getLine(84);
		} else {
			newLabel = Translations.getLine(83);
		}

		String newImage;
		if (recording) {
			newImage = "grbRecRed";
		} else {
			newImage = "grbRecGreen";
		}

		// Compares references, and the image changes only together with a label change, so both
		// stay in step.
		if (recordButton.getText() != newLabel) {
			recordButton.setText(newLabel);
			recordButton.setNormalImage(newImage);
		}

		// Reapplied on every call, so the stop label follows the current translation.
		stopButton.setText(Translations.getLine(85));
	}

	public boolean onTouchDown(int touchX, int touchY) {
		if (AppConfig.offlineMode) {
			return false;
		}

		if (super.onTouchDown(touchX, touchY)) {
			return true;
		}
		return false;
	}

	public boolean onTouchUp(int touchX, int touchY) {
		if (AppConfig.offlineMode) {
			return false;
		}

		// The children get the release first; the menu opens only when none of them handles it and
		// the point lies in the panel, and false is still returned then.
		boolean handled = super.onTouchUp(touchX, touchY);

		if (!handled && contains(touchX, touchY)) {
			ActionDispatcher.getInstance().show(new TrainingMenu2(), true);
		}

		return handled;
	}

	public void layout(int l, int t, int w, int h) {
		super.layout(l, t, w, h);

		// With dp(2) at 4 px and a height of 60, each button is a 52 px square inset 4 px from the
		// top and from its side.
		int padding = ActionDispatcher.dp(2);
		int padding2 = 2 * padding;

		int buttonSize = h - padding2;

		recordButton.layout(l + padding, t + padding, buttonSize, buttonSize);
		stopButton.layout(l + w - buttonSize - padding, t + padding, buttonSize, buttonSize);

		int logoW = ActionDispatcher.dp(77);
		int logoH = ActionDispatcher.dp(20);
		// Centres a 77 by 20 dp logo horizontally at the top.
		logoButton.layout((w - logoW) / 2 + l, t + padding, logoW, logoH);

		int spSize = ActionDispatcher.dp(22);
		// Puts the 22 dp sport icon just right of the record button, 26 dp below the top padding.
		spButton.layout(l + padding2 + buttonSize,
				t + padding + ActionDispatcher.dp(26), spSize, spSize);

		int spW = spButton.getWidth();
		int labelX = spButton.getX() + spW + 1;
		int labelY = t + ActionDispatcher.dp(21);
		int labelH = h - padding - ActionDispatcher.dp(21);
		// The label starts one pixel right of the sport icon and 21 dp down, and its width leaves
		// room for the stop button.
		statusLabel.layout(labelX, labelY, w - labelX - buttonSize, labelH);
	}
}
