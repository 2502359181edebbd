package reporting;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Makes crash reports: a new one from a throwable, or one read back from its file.
 */
public final class CrashReport {

    /**
     * The "crash_reports" folder in the system's temporary directory (the app's cache on Android).
     */
    static File getReportDir() {
        return new File(System.getProperty("java.io.tmpdir"), "crash_reports");
    }

    /**
     * The file is named after the crash time in the report folder; save() writes it.
     */
    public static TextFormat from(Throwable e) {
        long now = System.currentTimeMillis();
        return new TextFormat(new File(getReportDir(), "crash_report_" + now + ".json"), now, Log.getStackTraceString(e));
    }

    /**
     * A file that cannot be read or parsed gives an invalid report, which still deletes the file
     * on send().
     */
    public static TextFormat load(File file) {
        // save() writes the JSON text on one line.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            JSONObject json = new JSONObject(reader.readLine());
            return new TextFormat(file, json.optLong("timestamp"), json.optString("callstack", null));
        } catch (Exception e) {
            return new TextFormat(file, 0, null);
        }
    }
}
