package reporting;

import android.util.Log;

/**
 * Writes a crash that passed through the SDK's code to the system log, beside the stored report.
 */
public final class CrashLogger {

    public static void record(Throwable e) {
        Log.e("CrashLogger", "Crash in SDK code", e);
    }
}
