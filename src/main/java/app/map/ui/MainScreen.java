/*
 * Shows the top button bar of the main screen and keeps its icons in step with live session state.
 * onDraw polls the timer, the offline flag, the background light mode, the sport, the location
 * state and the heart rate source. It reloads an icon's images only when the value cached in a
 * last* field changes. Taps arrive in onComponent, which opens the matching dialog or menu or
 * starts recording; while offline mode is on, only the lock button acts. An intro popup is drawn
 * for up to 20 seconds after startTime, until the first touch, and is skipped when the recorder's
 * odometer exceeds 500.
 */
package app.map.ui;

import android.graphics.Canvas;

import app.core.ActionDispatcher;
import app.core.Component;
import app.main.MainController;
import app.model.HeartRateProvider;
import app.panel.BasePanel;
import app.popup.InfoPopup;
import app.session.SessionController;
import app.skin.Skin;
import app.tracking.TrackingController;
import app.training3.DialogsMenu;
import app.training3.GpsDialog;
import app.training3.HrmDialog;
import app.training3.ScreenMenu;
import app.training3.SportMenu;
import types.ActivityTypes;
import app.ui.MenuScreen;
import app.ui.widgets.IconWidget;
import app.ui.widgets.ProgressBar;
import app.ui.widgets.ProgressListener;
import app.widget.ToggleButton;
import config.AppConfig;
import gps.location.GpsTracker;
import i18n.Translations;
import app.text.Strings;
import watchface.listener.ComponentListener;

import java.util.Date;

public final class MainScreen extends BasePanel
        implements ComponentListener, MainView, ProgressListener {

    /**
     * Static, so all instances share it; resetStartTime restarts the 20-second intro window.
     */
    static Date startTime = new Date();
    IconWidget background = new IconWidget("cbbg", true);
    ProgressBar feedback = new ProgressBar();
    /**
     * The initial values 1 and 1 match the preloaded "signal0" image, which is what state 1 in
     * mode 1 maps to, so the first draw reloads only if the state differs.
     */
    int lastSignal = 1;
    /**
     * Matches the preloaded "ht0" image.
     */
    int lastHeartState = 0;
    InfoPopup graph = new InfoPopup(null, Translations.getLine(602));
    /**
     * Cleared by the first touch, by onDraw after 20 seconds, or in the constructor when the
     * odometer exceeds 500.
     */
    boolean introActive = true;
    String lastProfileName;
    /**
     * Background light mode at the time the blood-pressure button images were last loaded;
     * updateBpButton sets it.
     */
    int lastMode;
    int lastSignalType = 1;
    ToggleButton userButton;
    ToggleButton optionsButton;
    ToggleButton lockIcon;
    ToggleButton startButton;
    ToggleButton heartIcon;
    ToggleButton signalIcon;
    ToggleButton menuButton;
    ToggleButton bloodPressureButton;
    /**
     * Set by onKeyDown on key 82, so that the key press for 82 can check the press began on this
     * screen.
     */
    boolean menuPressed = false;
    int iconSize = (int) (32.0 * ActionDispatcher.density);

    public MainScreen() {
        setBackgroundColor(Skin.getColor("dialogBG"));
        this.add(this.background);
        this.userButton = new ToggleButton();
        this.userButton.loadImagePair("scrdl", "scr_p");
        this.userButton.setListener(this);
        this.add(this.userButton);
        this.optionsButton = new ToggleButton();
        this.optionsButton.setListener(this);
        this.add(this.optionsButton);
        this.lockIcon = new ToggleButton();
        this.lockIcon.loadImages("lockIcon");
        this.lockIcon.setListener(this);
        this.add(this.lockIcon);
        this.startButton = new ToggleButton();
        this.startButton.loadImages("startButton");
        this.startButton.setListener(this);
        this.add(this.startButton);
        this.heartIcon = new ToggleButton();
        this.heartIcon.loadImagePair("ht0", "ht_p");
        this.heartIcon.setListener(this);
        this.add(this.heartIcon);
        this.signalIcon = new ToggleButton();
        this.signalIcon.loadImagePair("signal0", "signal_p");
        this.signalIcon.setListener(this);
        this.add(this.signalIcon);
        this.menuButton = new ToggleButton();
        this.menuButton.loadImages("cobt");
        this.menuButton.setListener(this);
        this.add(this.menuButton);
        this.bloodPressureButton = new ToggleButton();
        // updateBpButton picks images for the current background light mode and records that mode
        // in lastMode.
        this.updateBpButton();
        this.bloodPressureButton.setListener(this);
        this.add(this.bloodPressureButton);
        this.feedback.loadTrackImage();
        this.feedback.hideRemainder();
        if (SessionController.getInstance().getRecorder().odoDistance > 500.0) {
            this.introActive = false;
        }
    }

    public static void resetStartTime() {
        startTime = new Date();
    }

    @Override
    public final boolean onKeyPress(char c, int keyCode, boolean repeated) {
        if (keyCode == 4) {
            if (!SessionController.getInstance().getSink().getTimer().isRunning() && !AppConfig.offlineMode) {
                String question = Translations.getLine(192).replace('|', ' ');
                MenuScreen menuScreen = new MenuScreen(2, "quitApplication", question, Strings.concat(question, "?"));
                ActionDispatcher.getInstance().show(menuScreen, true);
            }
            return true;
        }
        // Key 23 acts like tapping the start button: it flips the button state and then asks the
        // controller to start recording.
        if (keyCode == 23) {
            this.startButton.toggle();
            MainController.getInstance().startRecording(false);
            return true;
        }
        if (keyCode == 82) {
            // the menu opens only when the key press was seen here as well
            if (this.menuPressed) {
                ActionDispatcher.getInstance().show(new DialogsMenu(), true);
            }
            this.menuPressed = false;
            return true;
        }
        return super.onKeyPress(c, keyCode, repeated);
    }

    @Override
    public final boolean onKeyDown(int keyCode, boolean repeated) {
        if (keyCode == 82) {
            this.menuPressed = true;
        }
        // The key is still passed on to the base panel.
        return super.onKeyDown(keyCode, repeated);
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        // Any touch ends the intro popup, even one that a child handles.
        this.introActive = false;
        return super.onTouchDown(x, y);
    }

    private void updateBpButton() {
        String image;
        String pressedImage;
        this.lastMode = MainController.getInstance().getBackgroundLightMode();
        // Ordinals 0, 1 and 2 select image pairs; any other value gives null for both image names.
        switch (ActivityTypes.ordinal(this.lastMode)) {
            case 0: {
                image = "bp";
                pressedImage = "bp_p";
                break;
            }
            case 1: {
                image = "bp_p";
                pressedImage = "bp_p2";
                break;
            }
            case 2: {
                image = "bp_p2";
                pressedImage = "bp_p";
                break;
            }
            default: {
                image = null;
                pressedImage = null;
            }
        }
        this.bloodPressureButton.loadImagePair(image, pressedImage);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int heartState;
        String imageName;
        boolean running = SessionController.getInstance().getSink().getTimer().isRunning();
        // The button states follow the timer and the offline flag, so changes made elsewhere show
        // on the next draw.
        if (running != this.startButton.isChecked()) {
            this.startButton.setChecked(running);
        }
        if (AppConfig.offlineMode != this.lockIcon.isChecked()) {
            this.lockIcon.setChecked(AppConfig.offlineMode);
        }
        synchronized (canvas) {
            SessionController sessionController = SessionController.getInstance();
            if (this.lastMode != MainController.getInstance().getBackgroundLightMode()) {
                this.updateBpButton();
            }
            String sportName = sessionController.getSink().sport;
            // Images are reloaded when the sink's sport is not the same String instance as the
            // cached one; a sport whose preference is disabled uses the "default" images.
            if (sportName != this.lastProfileName) {
                this.lastProfileName = sportName;
                imageName = "default";
                if (sessionController.getSensorHub().isPreferenceEnabled(sportName)) {
                    imageName = sportName;
                }
                this.optionsButton.loadImagePair("sp_" + imageName, "spr_" + imageName);
            }
            GpsTracker gpsTracker = sessionController.getLocationSource();
            if (gpsTracker != null) {
                int state = gpsTracker.getState();
                int mode = TrackingController.getInstance().getMode();
                // Images are reloaded only when the state or the tracking mode changes. In mode 1,
                // states 1, 2 and 3 give levels 0, 1 and 3, and any other state gives 4, so state
                // 2 loads "signal1"; other modes show the indoor icon.
                if (this.lastSignal != state || this.lastSignalType != mode) {
                    if (mode == 1) {
                        int level = state == 1 ? 0 : (state == 2 ? 1 : (state == 3 ? 3 : 4));
                        this.signalIcon.loadImagePair("signal" + level, "signal_p");
                    } else {
                        this.signalIcon.loadImagePair("indoor", "indoor_p");
                    }
                    this.lastSignal = state;
                    this.lastSignalType = mode;
                }
            }
            HeartRateProvider heartRateProvider = sessionController.getSettings();
            // 0 when the monitor is not connected and has no recent rate. 10 plus the current zone
            // when a recent rate exists or no sensor is present, so zone 2 gives "ht12". Otherwise
            // 1, for example when connected with a sensor but no recent rate.
            heartState = !heartRateProvider.isConnected() && !heartRateProvider.hasRecentHeartRate() ? 0 : (heartRateProvider.hasRecentHeartRate() || !heartRateProvider.hasHeartRateSensor() ? 10 + sessionController.getSink().getHeartRateZones().getCurrentZone() : 1);
            if (heartState != this.lastHeartState) {
                this.heartIcon.loadImagePair("ht" + heartState, "ht_p");
                this.lastHeartState = heartState;
            }
            // The popup is drawn before super.onDraw, so the child components are painted over it.
            if (this.introActive) {
                this.graph.onDraw(canvas);
                Date date = new Date();
                // Compares elapsed milliseconds since startTime, so the intro ends after 20
                // seconds.
                if (date.getTime() - startTime.getTime() > 20000L) {
                    this.introActive = false;
                }
            }
            super.onDraw(canvas);
            return;
        }
    }

    @Override
    public final void setPercent(int percent) {
        // Progress updates are dropped while a dialog is open.
        if (!ActionDispatcher.getInstance().hasOpenDialog()) {
            this.feedback.setPercent(percent);
        }
    }

    @Override
    public final void onComponent(Component component) {
        if (component == this.lockIcon) {
            // The lock toggles first and its new state becomes the offline flag, so the return
            // below also applies to the tap that turns offline mode on.
            this.lockIcon.toggle();
            AppConfig.offlineMode = this.lockIcon.isChecked();
        }
        if (AppConfig.offlineMode) {
            return;
        }
        if (component == this.menuButton) {
            ActionDispatcher.getInstance().show(new DialogsMenu(), true);
        }
        if (component == this.userButton) {
            // The menu is shown first, and then the entry matching the current screen id is
            // selected.
            ScreenMenu screenMenu = new ScreenMenu(false);
            ActionDispatcher.getInstance().show(screenMenu, false);
            screenMenu.selectByName("userScreen_" + MainController.getInstance().getCurrentScreen().id);
        }
        if (component == this.startButton) {
            this.startButton.toggle();
            MainController.getInstance().startRecording(false);
        }
        if (component == this.bloodPressureButton) {
            // Enables the mode, then reloads the images, which brings lastMode back in line with
            // the controller before the next onDraw compares them.
            MainController.getInstance().enableBackgroundLightMode();
            this.updateBpButton();
        }
        if (component == this.signalIcon) {
            ActionDispatcher.getInstance().show(new GpsDialog(), true);
        }
        if (component == this.optionsButton) {
            ActionDispatcher.getInstance().show(new SportMenu(false), true);
        }
        if (component == this.heartIcon) {
            ActionDispatcher.getInstance().show(new HrmDialog(), true);
        }
    }

    @Override
    public final void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        this.feedback.layout(x, y, width, height);
        this.background.layout(x, y, width, height);
        int buttonHeight = ActionDispatcher.dp(25);
        // cursor moves right by each button's width after that button is placed, and the compound
        // assignment casts the double sums back to int. The 2 dp offsets lower the 22 dp buttons
        // inside the 25 dp row.
        int cursor = x + ActionDispatcher.dp(2);
        int rowTop = y + ActionDispatcher.dp(2);
        int userTop = rowTop + ActionDispatcher.dp(2);
        this.userButton.layout(cursor, userTop, ActionDispatcher.dp(43), ActionDispatcher.dp(22));
        cursor += (double) this.userButton.getWidth();
        this.startButton.layout(cursor, rowTop, ActionDispatcher.dp(29), buttonHeight);
        // popupX is the horizontal centre of the start button and is passed with rowTop to the
        // intro popup.
        double popupX = cursor + (double) this.startButton.getWidth() / 2.0;
        cursor += (double) this.startButton.getWidth();
        int optionsTop = rowTop + ActionDispatcher.dp(2);
        this.optionsButton.layout(cursor, optionsTop, ActionDispatcher.dp(28), ActionDispatcher.dp(22));
        cursor += (double) this.optionsButton.getWidth();
        int lockTop = rowTop + ActionDispatcher.dp(2);
        this.lockIcon.layout(cursor, lockTop, ActionDispatcher.dp(28), ActionDispatcher.dp(22));
        cursor += (double) this.lockIcon.getWidth();
        this.bloodPressureButton.layout(cursor, rowTop, ActionDispatcher.dp(21), buttonHeight);
        cursor += (double) this.bloodPressureButton.getWidth();
        int heartTop = rowTop + ActionDispatcher.dp(2);
        this.heartIcon.layout(cursor, heartTop, ActionDispatcher.dp(28), ActionDispatcher.dp(22));
        cursor += (double) this.heartIcon.getWidth();
        this.signalIcon.layout(cursor, rowTop, ActionDispatcher.dp(28), buttonHeight);
        // the menu button sits at the right edge
        cursor = x + width - ActionDispatcher.dp(34);
        this.menuButton.layout(cursor, rowTop, ActionDispatcher.dp(34), buttonHeight);
        this.graph.layout((int) popupX, (int) rowTop, ActionDispatcher.dp(20), (int) rowTop - ActionDispatcher.dp(300), ActionDispatcher.dp(200), ActionDispatcher.dp(140));
    }
}
