/*
 * Worker thread that empties a map's tile cache. It deletes the directory named "." plus
 * mapInfo.dirName under the image directory and recreates it empty. It then measures the
 * directory, writes size and file count into the screen's size label, re-shows the screen and
 * dismisses the progress dialog.
 */
package app.settings3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.map.MapImage;
import app.util.FileStats;
import app.util.FileUtils;
import java.io.File;

final class ScanCacheDirectoryThread extends Thread {

    final OfflineMapScreen offlineScreen;

    @Override
    public final void run() {
        String cacheDir = MapImage.getImageDirectory() + File.separatorChar + "." + this.offlineScreen.mapInfo.dirName;
        FileUtils.deleteRecursively(cacheDir);
        File dir = new File(cacheDir);
        // mkdir creates only the last path level, and its result is ignored; the measurement that
        // follows normally reports "0 KB (0 files)".
        dir.mkdir();
        FileStats stats = FileUtils.measure(dir);
        this.offlineScreen.fileSizeLabel.setLabel(
                this.offlineScreen.formatBytes(stats.totalSize) + " (" + stats.fileCount + " files)");
        ActionDispatcher.getInstance().show(this.offlineScreen, true);
        ProgressDialogHelper.dismissProgress();
    }

    ScanCacheDirectoryThread(OfflineMapScreen screen) {
        super();
        this.offlineScreen = screen;
    }
}
