/*
 * Background thread started from the offline map screen: it builds a TileDownloadScreen whose
 * parent is that screen, shows it, then closes the progress dialog opened before the thread
 * started.
 */
package app.settings3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.routes.TileDownloadScreen;
import app.ui.Widget;

final class CacheResetTask extends Thread {

    final OfflineMapScreen offlineScreen;

    @Override
    public final void run() {
        final Widget dialog = new TileDownloadScreen();
        dialog.setParent(this.offlineScreen);
        ActionDispatcher.getInstance().show(dialog, true);
        ProgressDialogHelper.dismissProgress();
    }

    CacheResetTask(OfflineMapScreen screen) {
        super();
        this.offlineScreen = screen;
    }
}
