package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	/**
	 * Copies a file; returns 0 on success and -1 when it could not be read or written.
	 */
	public static int copyFile(String source, String target) {
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
			copy(in, out);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Copies what is left of the input into the output; neither is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static void deleteRecursively(String path) {
		File file = new File(path);
		String[] children = file.list();
		if (children != null) {
			for (String child : children) {
				deleteRecursively(path + File.separatorChar + child);
			}
		}
		file.delete();
	}

	/**
	 * Counts the files under a folder (or the file itself) and adds up their sizes.
	 */
	public static FileStats measure(File file) {
		FileStats stats = new FileStats();
		add(file, stats);
		return stats;
	}

	static void add(File file, FileStats stats) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				add(child, stats);
			}
		} else if (file.isFile()) {
			stats.fileCount++;
			stats.totalSize += file.length();
		}
	}

	/**
	 * Replaces the extension of a file name, or appends one when it has none: ("a.map", "xml")
	 * gives "a.xml".
	 */
	public static String replaceExtension(String fileName, String extension) {
		int dot = fileName.lastIndexOf('.');
		if (dot <= fileName.lastIndexOf(File.separatorChar)) dot = fileName.length();
		return fileName.substring(0, dot) + '.' + extension;
	}

	/**
	 * A name usable as a file name: characters that file systems reject become '_'.
	 */
	public static String toFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
