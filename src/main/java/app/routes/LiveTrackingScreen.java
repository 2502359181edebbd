/*
 * Builds a paged settings list for live tracking: an info row, a reporting-interval choice, a
 * service choice and a save checkbox, with a text banner drawn just above the bottom bar. The
 * interval labels and their numeric values come from two '|'-separated translated lines that must
 * line up by index. Component events other than those from select widgets write the chosen service
 * to the recorder and to LivePinger before they are handled. The left button runs a
 * ServiceStartTask while both buttons are disabled; the right button either asks to confirm a
 * non-zero interval or reports to the listener.
 */
package app.routes;

import android.graphics.Canvas;
import app.core.ActionDispatcher;
import app.core.Component;
import app.dialog.ProgressDialogHelper;
import modes.ModeCodec;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.tracking2.LivePinger;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.ui.Widget;
import app.util.UnitFormat;
import widget.TextLabel;

/** LiveTrackingScreen holds the settings for live tracking.
 */
public final class LiveTrackingScreen extends PagedListView {

	/** A RulerWidget containing info text. */
	RulerWidget infoItem;
	/** A CheckBoxWidget indicating whether to save the settings. */
	CheckBoxWidget saveCheckbox;
	/** A SelectButton containing the live tracking service. */
	SelectButton serverChoice;
	/** A SelectButton containing the reporting interval. */
	SelectButton intervalChoice;
	/** A TextLabel drawn above the footer. */
	TextLabel banner;
    /** An int[] containing the reporting intervals. */
    int[] intervalValues;

    /** Constructor for LiveTrackingScreen. */
    public LiveTrackingScreen() {
        super("", i18n.Translations.getLine(199), null, i18n.Translations.getLine(200), i18n.Translations.getLine(148));
        banner = new TextLabel(i18n.Translations.getLine(211));
        infoItem = new RulerWidget("", null,
        		TrackColors.appendColorName(212, new StringBuilder(), ":"));
        // Only one service option is offered; the saved service name is selected once the button
        // has been added further down.
        String[] serverOptions = new String[1];
        serverOptions[0] = ModeCodec.modeName(1);
        serverChoice = new SelectButton("", i18n.Translations.getLine(710),
        		serverOptions, 0);
        saveCheckbox = new CheckBoxWidget("saveSettings",
        		i18n.Translations.getLine(601));
        setBackgroundColor(app.skin.Skin.backgroundColor);
        addItem(infoItem);
        String[] intervalOptions = UnitFormat.split(i18n.Translations.getLine(215), '|');
        // Each entry is parsed with Integer.parseInt, so a non-numeric entry throws
        // NumberFormatException and the screen is not built. initialIndex follows the entry equal
        // to LivePinger's current interval and stays 0 if none matches: with "0|30|60" and a
        // current interval of 60, index 2 is preselected.
        intervalValues = new int[intervalOptions.length];
        int currentInterval = LivePinger.getInstance().getInterval();
        int initialIndex = 0;
        for(int index = 0; index < intervalOptions.length; ++index) {
            int interval = Integer.parseInt(intervalOptions[index]);
            this.intervalValues[index] = interval;
            if(interval == currentInterval) {
                initialIndex = index;
            }
        }

        // The labels come from a different line than the values, so both lists need the same count
        // for a label's index to find its value in intervalValues.
        String[] intervalLabels = UnitFormat.split(i18n.Translations.getLine(214), '|');
        String intervalTitle = i18n.Translations.getLine(122);
        intervalChoice = new SelectButton("", intervalTitle, intervalLabels, initialIndex);
        intervalChoice.setBackgroundColor(itemColor);
        addItem(intervalChoice);
        serverChoice.selectOption(app.session.SessionController.getInstance().getRecorder().getString("liveTrackingService", ""));
        serverChoice.setBackgroundColor(itemColor);
        addItem(serverChoice);
        saveCheckbox.setBackgroundColor(itemColor);
        addItem(saveCheckbox);
    }

    /** Whether the checkbox for saving the settings is checked. */
    public final boolean isSaveChecked() {
        return saveCheckbox.isChecked();
    }

    /**
     * Getter for the selected reporting interval.
     * @return the selected reporting interval.
     */
    public final int getIntervalSeconds() {
        // Maps the selected label's index back to the parsed value, e.g. index 1 of values {0, 30,
        // 60} gives 30.
        return intervalValues[intervalChoice.getSelectedIndex()];
    }

    public final void onComponent(Component component) {
    	// Events from select widgets return here, so the service is stored only when some other
    	// component fires.
    	if (component instanceof app.select.Widget) {
    		return;
    	}
        // The service is stored and handed to LivePinger before the button is handled, so a ping
        // cycle started below already uses the new mode.
        String mode = serverChoice.getSelectedOption();
        app.session.SessionController.getInstance().getRecorder().setParameter("liveTrackingService", mode);
        LivePinger.getInstance().setMode(mode);
    	if(component == leftButton) {
    		// Both buttons stay disabled until ServiceStartTask has run the ping cycle; it then
    		// re-enables them, shows the result and dismisses the progress dialog.
    		leftButton.setEnabled(false);
    		rightButton.setEnabled(false);
    		ProgressDialogHelper.showProgress();
    		new ServiceStartTask(this).start();
    		return;
    	} else if(component == rightButton) {
    		// A non-zero interval opens a confirmation MenuScreen with this screen as parent and
    		// returns without calling super; a zero interval reports "setLiveTrackingInterval"
    		// with false to the listener and then falls through to the default handling.
    		if(intervalValues[intervalChoice.getSelectedIndex()] != 0) {
    			Widget saveInterval = new MenuScreen(2, "setLiveTrackingInterval",
    					i18n.Translations.getLine(212),
    					i18n.Translations.getLine(216));
    			saveInterval.setParent(this);
    			ActionDispatcher.getInstance().show(saveInterval, true);
    			return;
    		}

    		if(listener != null) {
    			listener.onAction("setLiveTrackingInterval", false);
    		}
    	}
        super.onComponent(component);
    }

    public final boolean onKeyPress(char keyChar, int keyId, boolean flagValue) {
    	if (keyId == 4 && rightButton != null) {
            rightButton.notifyListener();
            return true;
    	} else {
    		return super.onKeyPress(keyChar, keyId, flagValue);
    	}
    }

    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	// Drawn after the list so the banner sits on top of it.
    	banner.onDraw(canvas);
    }

    public final void layout(int left, int top, int width, int height) {
        super.layout(left, top, width, height);
        int bannerHeight = ActionDispatcher.dp(80);
        // The banner's bottom edge meets the top of the bottom bar: with top 0, height 1000, a
        // 100-pixel bar and dp(80) of 200, it spans 700 to 900.
        banner.layout(left, top - bottomBar.getHeight() + height - bannerHeight, width, bannerHeight);
    }
}
