/*
 * Downloads the current training plan through a TmlSyncTask on a worker thread, after
 * authenticating with the user name and password stored in the recorder. The primary button checks
 * the credentials and starts the thread. The worker creates the plans directory and downloads into
 * "_current_.tml". On success it replaces the session exporter with a new TrainingPlan and reloads
 * the training log calendar. The secondary button cancels a running sync and closes the screen.
 */
package app.routes;

import java.io.File;

import app.session.SessionController;
import app.skin.Skin;
import app.training3.TrainingLogCalendar;
import app.ui.TextPanel;
import app.ui.widgets.ProgressBar;
import app.upload.AuthClient;
import app.upload.TmlSyncTask;
import i18n.Translations;
import app.panel.BasePanel;
import training.TrainingPlan;
import widget.TextLabel;
import app.core.ActionDispatcher;
import app.core.Component;

public final class TmlSyncScreen extends TextPanel implements Runnable {

    ProgressBar tileProgress = new ProgressBar();
    TextLabel statusLabel = new TextLabel(Translations.getLine(525));
    String userName;
    String password;
    Thread syncThread;
    boolean running = false;
    /**
     * The UI thread sets cancelled and reads syncTask while the worker runs, hence volatile.
     */
    volatile boolean cancelled = false;
    volatile TmlSyncTask syncTask = null;

    public TmlSyncScreen() {
        super("", Translations.getLine(523),
                Translations.getLine(524), Translations.getLine(88),
                new BasePanel());
        setBackgroundColor(Skin.backgroundColor);
        this.screen.setBackgroundColor(backgroundColor);
        this.screen.add(statusLabel);
        this.screen.add(tileProgress);
    }

    @Override
    public void onComponent(Component c) {
        if (c == primaryButton && !running) {
            this.userName = SessionController.getInstance().getRecorder().userName;
            this.password = SessionController.getInstance().getRecorder().password;
            // Missing or empty credentials stop here with a message, and no thread is started.
            if (this.userName == null || this.password == null || this.userName.length() == 0 || password.length() == 0) {
                ActionDispatcher.getInstance().showMessage(Translations.getLine(205), Translations.getLine(206));
                return;
            }
            this.syncThread = new Thread(this);
            syncThread.setName("syncTML");
            this.syncThread.start();
            primaryButton.setEnabled(false);
        }
        if (c == secondaryButton) {
            if (listener != null) {
                // Cancelling sets the flag. Only once the task exists does it also cancel the
                // task, interrupt the thread and wait up to 5000 ms. Before that, the worker sees
                // the flag at its next check. onAction("") runs whether or not a sync was running,
                // but nothing happens without a listener.
                if (running) {
                    cancelled = true;
                    if (this.syncTask != null) {
                        this.syncTask.cancel();
                        if (this.syncThread != null) {
                            try {
                                this.syncThread.interrupt();
                                this.syncThread.join(5000);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
                listener.onAction("", true);
            }
        }
    }

    @Override
    public boolean onKeyPress(char c, int code, boolean longPress) {
        if (code == 4) {
            if (this.secondaryButton != null) {
                this.secondaryButton.notifyListener();
                return true;
            }
        }
        return super.onKeyPress(c, code, longPress);
    }

    @Override
    public void run() {
        running = true;
        AuthClient ta = new AuthClient();
        // A non-null result from authenticate is an error text, shown to the user before the
        // worker ends.
        String r = ta.authenticate(userName, password, 1);
        if (r != null) {
            ActionDispatcher.getInstance().showMessage(Translations.getLine(205), r);
            endSync();
            return;
        }
        // The flag is checked after authentication and again after the task is created, so a
        // cancel made before the download skips it.
        if (cancelled) {
            endSync();
            return;
        }
        String currentPlanName = "_current_.tml";
        String dir = TrainingPlan.getPlansDirectory();
        new File(dir).mkdirs();
        TextLabel tl = new TextLabel("");
        syncTask = new TmlSyncTask(tileProgress, tl);
        if (cancelled) {
            endSync();
            return;
        }
        boolean ok = syncTask.download(-1, currentPlanName, dir);
        // After the download, a cancelled sync shows no message, but endSync still runs.
        if (!cancelled) {
            if (ok) {
                SessionController.getInstance().setExporter(new TrainingPlan(true));
                TrainingLogCalendar.getInstance().reload();
                ActionDispatcher.getInstance().showMessage(Translations.getLine(523), Translations.getLine(527));
            }
            else {
                ActionDispatcher.getInstance().showMessage(Translations.getLine(523), syncTask.getError());
            }
        }
        endSync();
    }

    /**
     * Called from the worker thread on each of its finishing paths; it clears running and
     * re-enables the start button.
     */
    private void endSync() {
        running = false;
        primaryButton.setEnabled(true);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        // The label and progress bar are stacked inside the screen with 4 dp margins and fixed dp
        // heights.
        int v = ActionDispatcher.dp(4);
        this.statusLabel.layout(this.screen.getX() + v, v * 1 + this.screen.getTop(), this.screen.getWidth() - 2 * v, ActionDispatcher.dp(100));
        this.tileProgress.layout(this.screen.getX() + v, this.statusLabel.getBottom() + this.screen.getTop() + 3 * v, this.screen.getWidth() - 2 * v, ActionDispatcher.dp(30));
    }
}
