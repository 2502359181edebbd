/*
 * Worker started by HrmConfigScreen to connect the heart-rate source away from the calling thread.
 * It dismisses the progress dialog, shows a success or failure screen parented to the owning
 * screen, then refreshes that screen's connect label.
 */
package app.settings3;

import android.os.Looper;
import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import app.ui.MenuScreen;
import app.ui.Widget;
import i18n.Translations;
import app.core.ActionDispatcher;

final class HrmConnectThread extends Thread
{
    final HrmConfigScreen owner;

    @Override
    public void run()
    {
        // Looper.prepare gives this thread a message loop, which Android requires before handlers
        // are created on it.
        Looper.prepare();

        final boolean success = MainController.getInstance().handleHeartRateState(true);

        ProgressDialogHelper.dismissProgress();

        Widget dialog3 = new MenuScreen(1, "returnToParent",
            success ? Translations.getLine(671) : Translations.getLine(405),
            success ? Translations.getLine(672) : Translations.getLine(673));
        dialog3.setParent(this.owner);
        ActionDispatcher.getInstance().show(dialog3, true);

        owner.updateConnectLabel();
    }

    HrmConnectThread(HrmConfigScreen owner)
    {
        super();
        this.owner = owner;
    }
}
