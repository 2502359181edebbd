/*
 * Worker started by HrmConfigScreen to turn the heart-rate connection off away from the calling
 * thread. It then dismisses the progress dialog and shows a result screen whose parent is a newly
 * built HrmConfigScreen, so returning shows a list rebuilt from the new state.
 */
package app.settings3;

import android.os.Looper;
import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import app.ui.MenuScreen;
import app.ui.Widget;
import i18n.Translations;
import app.core.ActionDispatcher;

final class GpsInitThread extends Thread
{
    @Override
    public void run()
    {
        Looper.prepare();
        
        MainController.getInstance().handleHeartRateState(false);

        ProgressDialogHelper.dismissProgress();

        Widget dialog2 = new MenuScreen(1, "returnToParent",
            Translations.getLine(402), Translations.getLine(670));
        dialog2.setParent(new HrmConfigScreen());
        ActionDispatcher.getInstance().show(dialog2, true);
    }
}
