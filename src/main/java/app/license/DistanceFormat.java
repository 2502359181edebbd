package app.license;

import java.io.File;

public enum DistanceFormat
{
	METERS,
	MILES;

	public static boolean fileExists(String lockFilePath) {
		File lockFile = new File(lockFilePath);
		return lockFile.exists();
	}

	/**
	 * Returns the mode number of a stored name, 1 for METERS and 2 for MILES; an unknown name throws
	 * IllegalArgumentException.
	 */
	public static int ordinalOf(String name) {
		return valueOf(name).ordinal() + 1;
	}

	/**
	 * Returns the name stored for a mode number, METERS for 1 and MILES for 2.
	 */
	public static String nameOf(int mode) {
		return values()[mode - 1].name();
	}
}
