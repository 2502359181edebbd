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
	 * The distance mode code of a name (UnitFormat.speedMode: 1 METERS, 2 MILES); unknown names
	 * throw IllegalArgumentException.
	 */
	public static int ordinalOf(String name) {
		return valueOf(name).ordinal() + 1;
	}

	public static String nameOf(int mode) {
		return mode == 0 ? "null" : nameOfStrict(mode);
	}

	public static String nameOfStrict(int mode) {
		return values()[mode - 1].name();
	}
}
