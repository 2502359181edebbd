package app.training3;

import android.os.Handler;
import android.os.Looper;

import app.core.ActionDispatcher;
import app.core.Component;
import app.main.MainController;
import app.panel.BasePanel;
import app.session.SessionController;
import app.ui.TextPanel;
import i18n.Translations;
import widget.TextLabel;

/**
 * Counts the start delay down, a second at a time, and then starts the training; "Start" starts
 * it at once and "Cancel" drops it. The count stops while the dialog is not shown.
 */
public final class DelayedStartDialog extends TextPanel implements Runnable {
    final Handler handler = new Handler(Looper.getMainLooper());
    final TextLabel countdown = new TextLabel("");
    int remaining;

    public DelayedStartDialog() {
        super("", Translations.getLine(859), Translations.getLine(83), Translations.getLine(88), new BasePanel());
        countdown.setTextSize(ActionDispatcher.dp(40));
        screen.add(countdown);
    }

    /**
     * Called when the dialog is shown: the count starts from the configured delay.
     */
    @Override
    public final void reset() {
        handler.removeCallbacks(this);
        remaining = SessionController.getInstance().getTracker().getTrainingStartDelay();
        run();
    }

    @Override
    public final void run() {
        // The start button of the main screen may have started the training meanwhile.
        if (SessionController.getInstance().getSink().getTimer().isRunning()) {
            close();
        } else if (remaining <= 0) {
            start();
        } else {
            countdown.setText(remaining + " " + Translations.getLine(773));
            ActionDispatcher.getInstance().repaint();
            remaining--;
            handler.postDelayed(this, 1000L);
        }
    }

    /**
     * While this dialog is shown, startRecording starts the training at once.
     */
    final void start() {
        MainController.getInstance().startRecording(false);
        close();
    }

    final void close() {
        if (listener != null) {
            listener.onAction(id, true);
        }
    }

    @Override
    public final void onDetach() {
        handler.removeCallbacks(this);
    }

    @Override
    public final void onComponent(Component source) {
        if (source == primaryButton) {
            start();
        } else {
            super.onComponent(source);
        }
    }

    @Override
    public final boolean onKeyPress(char c, int keyCode, boolean longPress) {
        // Back cancels.
        if (keyCode == 4) {
            secondaryButton.notifyListener();
            return true;
        }
        return super.onKeyPress(c, keyCode, longPress);
    }

    @Override
    public final void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        countdown.layout(screen.getX(), screen.getTop(), screen.getWidth(), screen.getHeight());
    }
}
