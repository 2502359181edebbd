package app.routes;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.tracking2.LivePinger;
import app.ui.MenuScreen;
import app.ui.Widget;

/** A Thread subclass that starts the live tracking service. */
 final class ServiceStartTask extends Thread {
    /** The wrapped LiveTrackingScreen. */
    final LiveTrackingScreen owner;

    ServiceStartTask(LiveTrackingScreen owner) {
    	super();
        this.owner = owner;
    }

    /**
     * Runs the ping cycle, then re-enables the owner's buttons and shows
     * the returned message.
     */
    public final void run() {
        // Blocks this thread until pingCycle returns its message.
        String errorMessage = LivePinger.getInstance().pingCycle();
        Widget errorDialog = new MenuScreen(1, "returnToParent",
        		i18n.Translations.getLine(212), errorMessage);
        errorDialog.setParent(owner);
        // Re-enables the buttons that LiveTrackingScreen disabled before starting this task,
        // whatever the ping result.
        owner.leftButton.setEnabled(true);
        owner.rightButton.setEnabled(true);
        ActionDispatcher.getInstance().show(errorDialog, true);
        // The progress dialog closes only after the result screen has been shown.
        ProgressDialogHelper.dismissProgress();
    }

}
