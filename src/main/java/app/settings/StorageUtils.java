/*
 * Picks the directory where application data lives and lists candidate storage volumes.
 * getConfigurationPath prefers an app-specific external files directory and otherwise falls back
 * to resolveStorageDir. resolveStorageDir searches primary external storage, the mount table
 * volumes and the fixed /storage/sdcardN paths gathered by listMountedVolumes. When a new
 * app-specific root is first created, any older root is handed with it to ConfigCopier.setRoots,
 * and a kitkat_migration_checked marker is written into the new root. setContext must be called
 * before getConfigurationPath.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import config.AppConfig;

@SuppressLint("NewApi")
public final class StorageUtils {
    private static Context context;

    /**
     * Returns the data root path. Dirs are scanned from last to first, and each must pass both
     * canWrite and a real test write. Example: with a 32 GB internal dir, a 64 GB card and no
     * configuration under either, the card wins. On equal sizes the higher-index dir stays chosen,
     * because only a strictly larger total replaces it.
     */
    public static String getConfigurationPath(String rootDirName) {
        File[] externalSDCardDataDirs = ContextCompat.getExternalFilesDirs(context, null);
        File externalSDCardDataDir = null;
        if (externalSDCardDataDirs != null && externalSDCardDataDirs.length >= 1) {
            long maxTotalBytes = -1L;
            // A dir that already holds a configuration wins, otherwise the largest writable one
            for (int i = externalSDCardDataDirs.length - 1; i >= 0; i--) {
                File dir = externalSDCardDataDirs[i];
                if (dir == null) {
                    continue;
                }
                Log.d(AppConfig.appName, "ConfigurationRootPath.getExternalSDCardDataDirKitKat: checking " + dir.getPath());
                if (dir.canWrite() && canWriteToDir(dir)) {
                    File rootDir = new File(dir, rootDirName);
                    if (rootDir.exists() && new File(rootDir, "configuration.xml").exists()) {
                        externalSDCardDataDir = dir;
                        break;
                    }
                    StatFs fs = new StatFs(dir.getPath());
                    long totalBytes;
                    if (Build.VERSION.SDK_INT < 18) {
                        // Before API 18 StatFs has no getTotalBytes, so block size times block
                        // count is used. The long cast avoids int overflow: 4096 times 16,000,000
                        // is about 65.5 billion, far beyond int range.
                        totalBytes = (long) fs.getBlockSize() * fs.getBlockCount();
                    } else {
                        totalBytes = fs.getTotalBytes();
                    }
                    if (totalBytes > maxTotalBytes) {
                        externalSDCardDataDir = dir;
                        maxTotalBytes = totalBytes;
                    }
                }
            }
        }
        // With no usable app-specific dir, the legacy search runs and may create the directory.
        if (externalSDCardDataDir == null) {
            return resolveStorageDir(rootDirName, true);
        }
        File externalStorageDirectory = new File(externalSDCardDataDir, rootDirName);
        if (!externalStorageDirectory.exists()) {
            // On first use of the new root, the legacy location is looked up without creating
            // anything.
            String oldPath = resolveStorageDir(rootDirName, false);
            if (oldPath != null) {
                File oldDir = new File(oldPath);
                if (oldDir.exists()) {
                    File tmpfile = new File(oldDir, "kitkat_migration_checked");
                    // A kitkat_migration_checked marker in the legacy dir makes the legacy
                    // location the answer instead of the new root.
                    if (tmpfile.exists()) {
                        return resolveStorageDir(rootDirName, true);
                    }
                    // This only records the roots and copies the essential files; the full tree
                    // copy is done by ConfigCopier.migrateToNewRoot.
                    ConfigCopier.setRoots(oldDir, new File(externalSDCardDataDir, rootDirName));
                    Log.d(AppConfig.appName, "Moved BASIC TrackLog files from " + oldPath + " to " + externalStorageDirectory.getPath());
                }
            }
            if (!externalStorageDirectory.exists()) {
                externalStorageDirectory.mkdirs();
            }
            BufferedWriter buf = null;
            try {
                // The marker is written into the new root even when no legacy data was found;
                // write errors are only printed.
                buf = new BufferedWriter(new FileWriter(new File(externalStorageDirectory, "kitkat_migration_checked").getPath()));
                buf.write("done");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return externalStorageDirectory.getPath();
    }

    private static void addExternalStorageCandidate(List<String> volumes, int oneBasedIndex) {
        String path = "/storage/sdcard" + oneBasedIndex;
        File fl = new File(path);
        // Duplicates are skipped, so a path already listed from the mount table is not added
        // twice.
        if (fl.exists() && fl.isDirectory() && fl.canWrite() && !volumes.contains(path)) {
            volumes.add(path);
        }
    }

    /**
     * Never returns null. Order: primary external storage/rootDirName if it is an existing
     * directory; then the first mounted volume whose rootDirName exists, is writable and passes a
     * test write; then the first volume path containing "ext" where the directory exists, created
     * first when canCreate; else the primary path, created only when canCreate. With canCreate
     * false the returned path may not exist.
     */
    public static String resolveStorageDir(String rootDirName, boolean canCreate) {
        File externalStorageDirectory = new File(Environment.getExternalStorageDirectory(), rootDirName);
        if (externalStorageDirectory.exists() && externalStorageDirectory.isDirectory()) {
            return externalStorageDirectory.getPath();
        }
        List volumes = listMountedVolumes();
        Iterator it = volumes.iterator();
        while (it.hasNext()) {
            File f = new File((String) it.next(), rootDirName);
            if (f.exists() && f.isDirectory() && f.canWrite() && canWriteToDir(f)) {
                return f.getPath();
            }
        }
        Iterator it2 = volumes.iterator();
        while (it2.hasNext()) {
            String v = (String) it2.next();
            if (v.contains("ext")) {
                File f2 = new File(v, rootDirName);
                if (canCreate) {
                    f2.mkdirs();
                }
                if (f2.exists()) {
                    return f2.getPath();
                }
            }
        }
        if (canCreate) {
            externalStorageDirectory.mkdirs();
        }
        return externalStorageDirectory.getPath();
    }

    /**
     * Reads /proc/mounts, where the second space-separated field of a line is the mount point.
     * Only lines mentioning vfat or /mnt are considered. The primary external storage mount is
     * always kept; others only when backed by /dev/block/vold and not secure, asec, obb,
     * device-mapper or tmpfs mounts. Example: "/dev/block/vold/x /mnt/ext_card vfat rw 0 0" adds
     * /mnt/ext_card.
     */
    private static List<String> listMountedVolumes() {
        ArrayList arrayList = new ArrayList();
        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader("/proc/mounts"));
            while (true) {
                String readLine = input.readLine();
                if (readLine == null) {
                    break;
                }
                if (readLine.contains("vfat") || readLine.contains("/mnt")) {
                    StringTokenizer tokens = new StringTokenizer(readLine, " ");
                    tokens.nextToken();
                    String mountPoint = tokens.nextToken();
                    if (mountPoint.equals(Environment.getExternalStorageDirectory().getPath())) {
                        arrayList.add(mountPoint);
                    } else if (readLine.contains("/dev/block/vold")) {
                        if (!readLine.contains("/mnt/secure")) {
                            if (!readLine.contains("/mnt/asec")) {
                                if (!readLine.contains("/mnt/obb")) {
                                    if (!readLine.contains("/dev/mapper") && !readLine.contains("tmpfs")) {
                                        arrayList.add(mountPoint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // mount table not readable, only the fixed candidates below are checked
        } catch (IOException e) {
            // keep what was read so far
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        // Paths /storage/sdcard0 to /storage/sdcard3 are appended when they are writable
        // directories not already listed.
        addExternalStorageCandidate(arrayList, 0);
        addExternalStorageCandidate(arrayList, 1);
        addExternalStorageCandidate(arrayList, 2);
        addExternalStorageCandidate(arrayList, 3);
        return arrayList;
    }

    /**
     * Returns the mount-table volumes plus the primary external storage path and /mnt/extSdCard
     * when it is a writable directory, each added only if absent.
     */
    public static List<String> getStorageDirectories() {
        List<String> rv = listMountedVolumes();
        String defaultPath = Environment.getExternalStorageDirectory().getPath();
        if (!rv.contains(defaultPath)) {
            rv.add(defaultPath);
        }
        if (!rv.contains("/mnt/extSdCard")) {
            File fl = new File("/mnt/extSdCard");
            if (fl.exists() && fl.isDirectory() && fl.canWrite()) {
                rv.add("/mnt/extSdCard");
            }
        }
        return rv;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Probes real write access by creating a test file in parent, writing one byte and deleting it
     * in finally whether or not the write succeeded; any exception yields false. An existing file
     * of that name is overwritten and removed.
     */
    private static boolean canWriteToDir(File parent) {
        FileOutputStream fOut = null;
        File test = new File(parent, "hjez273hgas6ghg6a.dat");
        boolean bRet = true;
        try {
            fOut = new FileOutputStream(test);
            fOut.write(55);
            fOut.close();
        } catch (Exception e) {
            bRet = false;
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e2) {
                }
            }
            test.delete();
        }
        return bRet;
    }
}
