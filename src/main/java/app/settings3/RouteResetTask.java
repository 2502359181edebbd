/*
 * Background thread started from the map settings screen: it creates a PlacemarkListDialog with
 * argument true, parents it to that screen, shows it, then dismisses the progress dialog opened
 * before it started.
 */
package app.settings3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.training3.PlacemarkListDialog;
import app.ui.Widget;

final class RouteResetTask extends Thread {

    final MapSettingsScreen settingsScreen;

    @Override
    public final void run() {
        final Widget dialog = new PlacemarkListDialog(true);
        dialog.setParent(this.settingsScreen);
        ActionDispatcher.getInstance().show(dialog, true);
        ProgressDialogHelper.dismissProgress();
    }

    RouteResetTask(MapSettingsScreen screen) {
        super();
        this.settingsScreen = screen;
    }
}
