package app.util;

/**
 * Number and total size of the files under a folder (see FileUtils.measure).
 */
public final class FileStats {
	public int fileCount;
	public long totalSize;
}
