package app.map.ui;

import android.graphics.Canvas;

import app.core.Component;
import app.main.MainController;
import app.panel.BasePanel;
import app.session.SessionController;
import app.skin.Skin;
import app.widget.LabelButton;
import config.AppConfig;
import i18n.Translations;
import watchface.listener.ComponentListener;

/**
 * Field panel with one button that starts the training, or stops the running one. The button
 * fills the panel.
 */
public final class StartStopView extends BasePanel implements ComponentListener {
    LabelButton startStopButton = new LabelButton(Translations.getLine(83));
    boolean running;

    public StartStopView() {
        setBackgroundColor(Skin.getColor("dialogBG"));
        startStopButton.setListener(this);
        startStopButton.setNormalImage("grbRecGreen");
        startStopButton.setSmallText(0.3f);
        startStopButton.setBackgroundColor(backgroundColor);
        add(startStopButton);
    }

    /**
     * In offline mode the button does nothing.
     */
    @Override
    public final void onComponent(Component source) {
        if (!AppConfig.offlineMode && source == startStopButton) {
            MainController.getInstance().startRecording(false);
        }
    }

    /**
     * The label and colour follow the training: "Start" on green, "Stop" on red while it runs.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        boolean now = SessionController.getInstance().getSink().getTimer().isRunning();
        if (now != running) {
            running = now;
            startStopButton.setText(Translations.getLine(running ? 84 : 83));
            startStopButton.setNormalImage(running ? "grbRecRed" : "grbRecGreen");
        }
        startStopButton.onDraw(canvas);
    }

    @Override
    public final void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        startStopButton.layout(x, y, width, height);
    }
}
