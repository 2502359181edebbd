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
}
