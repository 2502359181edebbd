/*
 * Installs a process-wide uncaught-exception handler that saves a report for any crash whose stack
 * trace touches a com.facebook class, then passes every crash on to the handler that was in place
 * before. Installing also loads saved report files, keeps the valid ones, sorts them with
 * ReportComparator and posts up to five as a JSON array under "crash_reports", with
 * ReportUploadCallback holding the sorted list. The single handler lives in a static field that
 * only the synchronized install sets.
 */
package crash;

import android.util.Log;

import com.facebook.g0_2;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import util.CrashGuard;

import reporting.CrashLogger;
import reporting.CrashReport;
import reporting.RouteHost;
import reporting.TextFormat;

public final class CrashReportHandler implements UncaughtExceptionHandler {

	private static final String TAG = CrashReportHandler.class.getCanonicalName();
	/**
	 * A non-null value means the handler is already installed, so later install calls warn and
	 * return.
	 */
	private static CrashReportHandler   instance;
	/**
	 * The default handler found at install time, or null if there was none.
	 */
	private final UncaughtExceptionHandler defaultHandler;

	private CrashReportHandler(UncaughtExceptionHandler handler) {
		defaultHandler = handler;
	}

	public static synchronized void install() {
		// This comes before the instance check, so stored reports are posted on every install call
		// where g0_2.g() is true, even when the handler is already installed.
		if (g0_2.g()) {
			sendReports();
		}

		if (instance != null) {
			Log.w(TAG, "Already enabled!");
			return;
		}

		// The current default is captured before it is replaced, so crashes can still be chained
		// to it.
		UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		instance = new CrashReportHandler(handler);
		Thread.setDefaultUncaughtExceptionHandler(instance);
	}

	private static void sendReports() {
        // Nothing is loaded or posted while CrashGuard reports suppression.
        if(CrashGuard.isSuppressed()) {
            return;
        }

		File[] files = RouteHost.getReportFiles();
		ArrayList textFormatList = new ArrayList();
		TextFormat crashReport;
		int fileCount = files.length;

		for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
			File file = files[fileIndex];
			crashReport = CrashReport.load(file);
			if (crashReport.isValid()) {
				textFormatList.add(crashReport);
			}
		}

		// Order comes from TextFormat.compareTo, through ReportComparator.
		Collections.sort(textFormatList, new ReportComparator());
		JSONArray jsonReportArray = new JSONArray();

		// For example, 8 valid reports post the first 5 in sorted order, while the callback is
		// given the list of all 8.
		for (int reportIndex = 0; reportIndex < textFormatList.size() && reportIndex < 5; ++reportIndex) {
			jsonReportArray.put(textFormatList.get(reportIndex));
		}

		RouteHost.post("crash_reports", jsonReportArray, new ReportUploadCallback(textFormatList));
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		boolean fromSdk = false;
		Throwable throwable = e;

		Throwable throwableParent;
        // Walks the cause chain until it reaches null or a throwable whose cause is itself, which
        // guards against a direct self-loop.
        causeLoop:
        for(throwableParent = null; throwable != null && throwable != throwableParent; throwable = throwable.getCause()) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            StackTraceElement[] stackTraceElementArray = stackTraceElements;
            int stackTraceElementSize = stackTraceElements.length;

            for(int stackTraceElementIndex = 0; stackTraceElementIndex < stackTraceElementSize; ++stackTraceElementIndex) {
                StackTraceElement stackTraceElement = stackTraceElementArray[stackTraceElementIndex];
                // The first frame from a com.facebook class sets the flag, and the labelled break
                // leaves both loops at once.
                if(stackTraceElement.getClassName().startsWith("com.facebook")) {
                    fromSdk = true;
                    break causeLoop;
                }
            }
            throwableParent = throwable;
        }

        // Only crashes with an SDK frame somewhere in the cause chain are recorded
        if (fromSdk) {
            CrashLogger.record(e);
            CrashReport.from(e).save();
        }

		// Every crash reaches the previous handler, whether or not a report was saved.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}
}
