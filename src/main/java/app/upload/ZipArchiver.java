package app.upload;

import app.util.FileUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Writes and unpacks the ZIP archive at one path. A failure returns false and leaves its reason in
 * getError().
 */
public final class ZipArchiver {

    final String archivePath;
    String errorMessage;

    public ZipArchiver(String archivePath) {
        this.archivePath = archivePath;
    }

    /**
     * Packs the named files, each read relative to baseDir. With keepPaths an entry keeps the name
     * as given (e.g. "report-att/map.png-dir/1.png"), otherwise only the file name. A time in
     * modifiedTimes, keyed by the name as given, becomes the entry's time, else the file's own.
     * Names that are no file, or whose entry is already in the archive, are left out.
     */
    public final boolean create(String baseDir, Vector names, boolean keepPaths, HashMap modifiedTimes) {
        HashSet<String> entries = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archivePath))) {
            for (Object o : names) {
                String name = (String) o;
                File file = new File(baseDir, name);
                String entryName = keepPaths ? name.replace(File.separatorChar, '/').replaceFirst("^/+", "") : file.getName();
                if (!file.isFile() || !entries.add(entryName)) {
                    continue;
                }
                ZipEntry entry = new ZipEntry(entryName);
                Long time = (Long) modifiedTimes.get(name);
                entry.setTime(time != null ? time : file.lastModified());
                zip.putNextEntry(entry);
                try (InputStream in = new FileInputStream(file)) {
                    FileUtils.copy(in, zip);
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            errorMessage = e.getMessage();
            return false;
        }
    }

    /**
     * Unpacks every entry below destDir, creating the folders on the way.
     */
    public final boolean extract(String destDir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
            String root = new File(destDir).getCanonicalPath();
            String rootPrefix = root.endsWith(File.separator) ? root : root + File.separator;
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(destDir, entry.getName());
                String path = file.getCanonicalPath();
                if (!path.equals(root) && !path.startsWith(rootPrefix)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    FileUtils.copy(zip, out);
                }
                if (entry.getTime() > 0) {
                    file.setLastModified(entry.getTime());
                }
            }
            return true;
        } catch (IOException e) {
            errorMessage = e.getMessage();
            return false;
        }
    }

    public final String getError() {
        return errorMessage;
    }
}
