/*
 * Worker thread that measures the map's cache directory, named from mapInfo.dirName under the
 * image directory. It writes the total size and file count into the screen's size label, for
 * example "12 MB (340 files)". It then re-shows the screen so the new text appears and dismisses
 * the progress dialog.
 */
package app.settings3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.map.MapImage;
import app.util.FileStats;
import app.util.FileUtils;
import java.io.File;

final class MeasureCacheThread extends Thread {

    final OfflineMapScreen offlineScreen;

    @Override
    public final void run() {
        File dir = new File(MapImage.getImageDirectory(),
                android.support.v4.media.i_2.a(".").append(this.offlineScreen.mapInfo.dirName).toString());
        FileStats stats = FileUtils.measure(dir);
        this.offlineScreen.fileSizeLabel.setLabel(
                this.offlineScreen.formatBytes(stats.totalSize) + " (" + stats.fileCount + " files)");
        ActionDispatcher.getInstance().show(this.offlineScreen, true);
        ProgressDialogHelper.dismissProgress();
    }

    MeasureCacheThread(OfflineMapScreen screen) {
        super();
        this.offlineScreen = screen;
    }
}
