package app.wizard;

import app.core.ActionDispatcher;
import app.session.SessionController;
import app.ui.MenuScreen;
import app.ui.Widget;

/**
 * The first-run wizard: the account step (100: choose, 200: create a new account, 300: connect
 * an existing one), then the online downloads (400). Step 999 ends it: the profile remembers that
 * it ran and the data screen shows.
 */
public final class ConfigWizard {
    static final ConfigWizard instance = new ConfigWizard();
    int step;

    public static ConfigWizard getInstance() {
        return instance;
    }

    /**
     * The screen of a step is done with it: the controller gets "configWizardNextStep".
     */
    public void finish() {
        ActionDispatcher.getInstance().onAction("configWizardNextStep", true);
    }

    /**
     * Goes on from the account step to the downloads, and from the downloads to the end.
     */
    public void nextStep() {
        goToStep(step < 100 ? 100 : step < 400 ? 400 : 999);
    }

    /**
     * Shows the step. When a message is on the screen, such as "your account has been connected",
     * the step comes when it is closed.
     */
    public void goToStep(int step) {
        this.step = step;
        Widget screen = null;
        if (step == 100) {
            screen = new AccountChoiceScreen();
        } else if (step == 200) {
            screen = new RegistrationScreen();
        } else if (step == 300) {
            screen = new LoginScreen();
        } else if (step == 400) {
            screen = new ActivationChoiceScreen();
        } else {
            SessionController.getInstance().getRecorder().setParameter("wizard2.3.3dDone", "true");
        }
        ActionDispatcher dispatcher = ActionDispatcher.getInstance();
        Widget shown = dispatcher.current;
        if (shown instanceof MenuScreen) {
            shown.setParent(screen);
        } else if (screen != null) {
            dispatcher.show(screen, true);
        } else {
            dispatcher.onAction(null, true);
        }
    }
}
