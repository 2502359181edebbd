/*
 * Moves application data from an old storage root to a new one in two stages. setRoots copies a
 * fixed list of essential files at once and records both roots. migrateToNewRoot later copies the
 * whole old tree, reporting progress per file, then renames the old root aside and clears it so
 * hasRoots turns false.
 */
package app.settings;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.dialog.ProgressDialogHelper;
import app.util.FileStats;
import app.util.FileUtils;
import config.AppConfig;
import i18n.Translations;

public final class ConfigCopier {
    private static File currentRoot;
    private static File newRoot;
    /**
     * Paths relative to a root; setRoots copies only these ahead of the full migration.
     */
    private static String[] requiredFiles = {"configuration.xml", "licenceuv.dat", "users/uv-user/user.xml", "users_lite/uv-user/user.xml", "maps.xml", "waypoints.xml", "screens.csv", "itm/itm.dat", "itm/itm_index.dat"};

    /**
     * Returns null on success or the exception message on failure, and needs setRoots to have
     * recorded the roots first. The progress text is a translated line plus " $i/total", where $i
     * is replaced by the running copy count, for example "3/120" after the third file.
     */
    public static String migrateToNewRoot() {
        byte[] buffer = new byte[1024];
        File source = currentRoot;
        File dest = newRoot;
        FileStats fileStats = FileUtils.measure(source);
        try {
            copyRecursive(source, dest, Translations.getLine(871) + " $i/" + fileStats.fileCount, new FileStats(), buffer);
            // A root named Data is renamed to Data_OLD beside it; clearing currentRoot makes
            // hasRoots report false afterwards.
            currentRoot.renameTo(new File(currentRoot.getParent(), currentRoot.getName() + "_OLD"));
            currentRoot = null;
            return null;
        } catch (IOException ex) {
            Log.e(AppConfig.appName, "Failed to copy all TrackLog files to new location " + dest.getPath(), ex);
            return ex.getMessage();
        }
    }

    private static void copyRecursive(File source, File dest, String fileCountMsg, FileStats fileStats, byte[] buffer) throws IOException {
        if (source.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("Cannot create dir " + dest.getAbsolutePath());
            }
            String[] children = source.list();
            for (int i = 0; i < children.length; i++) {
                copyRecursive(new File(source, children[i]), new File(dest, children[i]), fileCountMsg, fileStats, buffer);
            }
            return;
        }
        // Files that already exist at the destination, such as those setRoots copied, are skipped
        // and not counted, so the count can finish below the total.
        if (!dest.exists()) {
            File parentDir = dest.getParentFile();
            if (!(parentDir == null || parentDir.exists() || parentDir.mkdirs())) {
                throw new IOException("Cannot create dir " + parentDir.getAbsolutePath());
            }
            FileInputStream in = new FileInputStream(source);
            FileOutputStream out = new FileOutputStream(dest);
            while (true) {
                int size = in.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                if (size <= 0) {
                    break;
                }
                out.write(buffer, 0, size);
            }
            in.close();
            out.close();
            fileStats.fileCount++;
            ProgressDialogHelper.updateProgressMessage(fileCountMsg.replace("$i", String.valueOf(fileStats.fileCount)));
        }
    }

    public static void setRoots(File oldRoot, File newRoot2) {
        // Identical roots record nothing and leave hasRoots unchanged.
        if (!oldRoot.equals(newRoot2)) {
            for (String filename : requiredFiles) {
                File sourceFile = new File(oldRoot, filename);
                File destFile = new File(newRoot2, filename);
                if (sourceFile.exists() && !destFile.exists()) {
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    FileUtils.copyFile(sourceFile.getPath(), destFile.getPath());
                }
            }
            currentRoot = oldRoot;
            newRoot = newRoot2;
        }
    }

    public static boolean hasRoots() {
        return currentRoot != null && newRoot != null;
    }
}
