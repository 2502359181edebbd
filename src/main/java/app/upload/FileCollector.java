package app.upload;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

/**
 * Finds the pictures taken during a training: image files below a storage folder whose
 * modification time lies in the training's time span. They go into the upload archive.
 */
public final class FileCollector {

    boolean cancelled = false;
    /** path -> modification time in ms of each file collected */
    HashMap modifiedTimes = new HashMap();

    /**
     * Adds the paths of the images below dirName modified from startTime to endTime (ms; an
     * endTime below 0 leaves the span open) to fileNames. Hidden folders are not searched.
     */
    public final void collect(Vector fileNames, String dirName, long startTime, long endTime) {
        File[] files = new File(dirName).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (cancelled) {
                return;
            }
            if (file.isDirectory()) {
                if (!file.isHidden()) {
                    collect(fileNames, file.getPath(), startTime, endTime);
                }
                continue;
            }
            String name = file.getName().toLowerCase();
            long time = file.lastModified();
            if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    && time >= startTime && (endTime < 0 || time <= endTime) && !fileNames.contains(file.getPath())) {
                fileNames.add(file.getPath());
                modifiedTimes.put(file.getPath(), time);
            }
        }
    }
}
