/*
 * Holds application-wide settings in public static fields. Only isBlackBerry is final, set once at
 * class initialization by comparing the literal to android.os.Build.BRAND, so a null brand gives
 * false; dataDirectory starts null.
 */
package config;

public final class AppConfig {
	public static String appName = "SportTracker";
	public static String packageName = "com.example.sporttracker";
	public static String appFolder = "/SportTracker/";
	public static String dataDirectory;
	public static final boolean isBlackBerry = "BlackBerry".equals(android.os.Build.BRAND);
	public static String websiteUrl = "https://www.sporttracker.example/";
	public static boolean debugEnabled = false;
	public static boolean offlineMode = false;
	public static int lastErrorCode = 0;
	public static int retryCount = 0;
}
