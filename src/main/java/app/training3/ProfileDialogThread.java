/*
 * Runs on its own thread to show a WikipediaScreen whose parent is the given MapSettingsDialog,
 * then dismisses the progress dialog.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.routes.WikipediaScreen;
import app.ui.Widget;

final class ProfileDialogThread extends Thread{

    final MapSettingsDialog parent;

    @Override
    public final void run(){
        Widget screen = new WikipediaScreen();
        screen.setParent(parent);
        ActionDispatcher.getInstance().show(screen, true);
        ProgressDialogHelper.dismissProgress();
    }

    ProfileDialogThread(MapSettingsDialog dialog){
        parent = dialog;
    }

}
