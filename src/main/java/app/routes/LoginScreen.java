/*
 * Checks the stored account credentials on a background thread and, when the server accepts them,
 * hands a progress bar and a text label to a LoginTask. The primary button starts that thread
 * while no task exists; the secondary button cancels a running task, interrupts the thread and
 * reports back to the listener. Failures appear as messages through ActionDispatcher rather than
 * on this screen.
 */
package app.routes;

import app.core.ActionDispatcher;
import app.core.Component;
import app.panel.BasePanel;
import app.skin.Skin;
import app.ui.TextPanel;
import app.ui.widgets.ProgressBar;
import app.upload.AuthClient;
import app.upload.LoginTask;
import widget.TextLabel;

public final class LoginScreen extends TextPanel implements Runnable {

    ProgressBar accountField = new ProgressBar();
    TextLabel statusLabel = new TextLabel(i18n.Translations.getLine(204));
    TextLabel inputField = new TextLabel("");

    Thread loginThread;
    LoginTask loginTask = null;

    public LoginScreen() {
        super("", i18n.Translations.getLine(202), i18n.Translations.getLine(203), i18n.Translations.getLine(88), new BasePanel());
        screen.setBackgroundColor(itemColor);
        screen.add(statusLabel);
        screen.add(accountField);
        screen.add(inputField);
        inputField.setColor(-16777216);
        inputField.setBackgroundColor(Skin.getColor("textFieldBG"));
        inputField.setTextSize((float)ActionDispatcher.density * 10.0F);
    }

    public final void onComponent(Component widget) {
        // loginTask is set only by run after a successful authentication, so until then a press of
        // the primary button can start a new thread.
        if(widget == primaryButton && loginTask == null) {
            primaryButton.setEnabled(false);
            loginThread = new Thread(this);
            loginThread.start();
        }

        if(widget == secondaryButton && listener != null) {
            if(loginTask != null) {
                loginTask.cancel();
                if(loginThread != null) {
                    try {
                        // Any exception from interrupting the thread is ignored and the listener
                        // is still notified.
                        loginThread.interrupt();
                    } catch (Exception ignored) {
                        ;
                    }
                }
            }

            listener.onAction("", true);
        }

    }

    public final boolean onKeyPress(char keyChar, int keyId, boolean flagValue) {
        // Key id 4 is passed on to the secondary button, so it behaves like cancel.
        if(keyId != 4 || secondaryButton == null) {
            return super.onKeyPress(keyChar, keyId, flagValue);
        } else {
            secondaryButton.notifyListener();
            return true;
        }
    }

    public final void run() {
        String username = app.session.SessionController.getInstance().getRecorder().userName;
        String password = app.session.SessionController.getInstance().getRecorder().password;
        // A null or empty user name or password skips the network call and shows the
        // missing-credentials message instead.
        if(username != null && password != null && username.length() != 0 && password.length() != 0) {
            // authenticate returns null on success and otherwise an error text, which is shown as
            // is.
            String error = new AuthClient().authenticate(username, password, 1);
            if(error != null) {
                ActionDispatcher.getInstance().showMessage(i18n.Translations.getLine(205), error);
                return;
            }

            // The task receives the progress bar and the text label that are laid out below the
            // status text.
            loginTask = new LoginTask(accountField, inputField);
            loginTask.execute();
            return;
        }

        ActionDispatcher.getInstance().showMessage(i18n.Translations.getLine(205), i18n.Translations.getLine(206));
    }

    public final void layout(int left, int top, int width, int height) {
        super.layout(left, top, width, height);
        int margin = ActionDispatcher.dp(4);
        // The status label is 80 dp tall at the top, the progress bar 30 dp below it after a gap
        // of seven margins, and the text field takes the remaining height less one margin.
        statusLabel.layout(screen.getX() + margin, margin * 1 + screen.getTop(), screen.getWidth() - 2 * margin, ActionDispatcher.dp(80));
        accountField.layout(screen.getX() + margin, margin * 7 + (statusLabel.getHeight() + screen.getTop()), screen.getWidth() - 2 * margin, ActionDispatcher.dp(30));
        int accountTop = accountField.getTop();
        int accountHeight = accountField.getHeight();
        inputField.layout(screen.getX() + margin, accountTop + accountHeight, screen.getWidth() - 2 * margin, screen.getHeight() - (accountTop + accountHeight) - margin);
    }
}
