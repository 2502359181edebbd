package reporting;

import android.util.Log;

import com.facebook.m0_2;

import org.json.JSONArray;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Where crash reports are kept, and their upload. Stand-in for the upload: the reports go to the
 * SDK maker's instrumentation server, which is not part of this project, so post() sends nothing
 * and the reports stay on the device (the callback that deletes delivered ones is never called).
 */
public final class RouteHost {

    /**
     * The files written by TextFormat.save(); an empty array when there are none.
     */
    public static File[] getReportFiles() {
        File[] files = CrashReport.getReportDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("crash_report_") && name.endsWith(".json");
            }
        });
        return files == null ? new File[0] : files;
    }

    public static void post(String key, JSONArray reports, m0_2 callback) {
        Log.i("RouteHost", "No report server: " + reports.length() + " " + key + " kept on the device");
    }
}
