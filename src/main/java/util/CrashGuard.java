package util;

import config.AppConfig;

/**
 * Decides whether stored crash reports may leave the device.
 */
public final class CrashGuard {

    /**
     * Reports stay on the device while the app runs in debug mode.
     */
    public static boolean isSuppressed() {
        return AppConfig.debugEnabled;
    }
}
