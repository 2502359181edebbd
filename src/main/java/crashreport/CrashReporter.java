/*
 * Turns uncaught exceptions into text reports and keeps each one in shared preferences until it is
 * delivered. A report is written to a file in reportDir when one is set and posted to reportUrl by
 * a ReportSenderThread. The saved copy is cleared only if the file step succeeds; otherwise the
 * constructor resends it on the next start. reportCrash works under one lock and then passes the
 * exception on to the default handler captured at construction.
 */
package crashreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.account.UserProfile;
import app.session.SessionController;
import config.AppConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Serializes reportCrash so that concurrent crashes do not interleave writes to the shared
	 * fileName, title and text fields.
	 */
	private Object lock = new Object();

	private Context context = null;

	private String reportDir = null;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private String fileName = null; // e.g. error-file.log
	private String title = null; // e.g. Full/Android: Message
	private String text = null; // whole report information

	/**
	 * Package-visible so that ReportSenderThread can read the target address.
	 */
	String reportUrl = null;

	public CrashReporter(String reportDir, Context context) {
		this.reportDir = reportDir;
		reportUrl = "https://errors.example/services/logError.jsp";
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.context = context;

		// A leftover "filename" key means an earlier report was saved but never cleared, so it is
		// reloaded and sent again.
		if (getPrefs(context).getString("filename", null) == null)
			return;

		SharedPreferences prefs = getPrefs(this.context);
		fileName = prefs.getString("filename", null);
		title = prefs.getString("title", null);
		text = prefs.getString("report", null);
		// Every dot gets "_2" put before it, so "error-X.log" becomes "error-X_2.log" and the
		// resent file gets its own name.
		fileName = fileName.replace(".", "_2.");
		sendPendingReport();
		// This clear runs whatever sendPendingReport returned, so a leftover report is retried
		// only once.
		clearSavedReport();
	}

	public final void reportCrash(Thread t, Throwable e, String msg) {
		synchronized (lock) {
			String stacktrace = "no stacktrace";
			if (e != null) {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					stacktrace = sw.toString();
					pw.close();
					// Caps the stack trace at 2000 characters.
					if (stacktrace.length() > 2000)
						stacktrace = stacktrace.substring(0, 2000);
				} catch (Exception e2) {
				}
			}

			// The timestamp has minute resolution, so two crashes in the same minute share a file
			// name.
			fileName = "error-"
					+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date())
					+ ".log";

			// lastErrorCode 4, 5 or 6 decides first, then retryCount 5 or 6; anything else stays
			// "Trial". Example: lastErrorCode 0 with retryCount 6 gives "Full Pro".
			String appname = "Trial";
			if (AppConfig.lastErrorCode == 4)
				appname = "Light";
			else if (AppConfig.lastErrorCode == 5)
				appname = "Full";
			else if (AppConfig.lastErrorCode == 6)
				appname = "Full Pro";
			else if (AppConfig.retryCount == 5)
				appname = "Full";
			else if (AppConfig.retryCount == 6)
				appname = "Full Pro";

			StringBuilder sb = new StringBuilder();
			// If collecting a detail throws, the report keeps everything appended up to that
			// point.
			try {
				sb.append("Run.GPS/Android ERROR LOG\n");
				if (msg != null)
					sb.append('\n').append(msg).append('\n').append('\n');
				sb.append("filename: ").append(fileName).append('\n');
				sb.append("app name: ").append(appname).append('\n');
				sb.append("path: ").append(
						SessionController.getInstance().getBaseDir())
						.append('\n');

				sb.append("package name: ").append(AppConfig.packageName)
						.append('\n');
				sb.append("license level: ").append(AppConfig.retryCount)
						.append('\n');
				sb.append("release: ").append(SessionController.VERSION_PREFIX)
						.append(' ').append(SessionController.count)
						.append('\n');
				sb.append("device: ").append(Build.MODEL + " " + Build.DEVICE)
						.append('\n');
				sb.append("sdk level: ").append(
						Build.VERSION.CODENAME + " " + Build.VERSION.SDK_INT)
						.append('\n');
				UserProfile recorder = SessionController.getInstance()
						.getRecorder();
				if (recorder != null)
					sb.append("user: ").append(recorder.userName).append('\n');
				sb.append(stacktrace);
			} catch (Exception e2) {
			}

			title = appname + "/Android: " + (e == null ? "<none>" : e
					.getMessage());
			text = sb.toString();

			// commit writes synchronously, so the report is stored before delivery starts and
			// survives if the process dies right after.
			SharedPreferences.Editor ed = getPrefs(context).edit();
			ed.putString("filename", fileName);
			ed.putString("title", title);
			ed.putString("report", text);
			@SuppressWarnings("unused")
			boolean committed = ed.commit();

			// The saved copy is cleared only when the file step succeeded; otherwise the
			// constructor picks the report up on the next launch.
			if (sendPendingReport()) 
				clearSavedReport();

		}

		// Forwarding happens outside the lock. Direct calls with a null thread or throwable only
		// report and forward nothing.
		if (t != null && e != null)
			defaultHandler.uncaughtException(t, e);
	}

	private void clearSavedReport() {
		SharedPreferences.Editor ed = getPrefs(context).edit();
		ed.remove("filename");
		ed.remove("title");
		ed.remove("report");
		@SuppressWarnings("unused")
		boolean committed = ed.commit();
	}

	/**
	 * Opens the packageName + "_preferences" file, the name the platform gives default
	 * preferences, in private mode.
	 */
	public static final SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(context.getPackageName()
				+ "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Returns true when reportDir is unset; otherwise it returns whether the file write succeeded.
	 * The network post never changes the result.
	 */
	private boolean sendPendingReport() {
		boolean done = true;
		if (reportDir != null) {
			done = false;
			try {
				done = writeReportFile();
			} catch (Exception e) {
			}
		}

		if (reportUrl != null) {
			String publicReportText = null;
			try {
				publicReportText = "title=" + URLEncoder.encode(title, "UTF-8")
						+ "&text=" + URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			Thread t = new ReportSenderThread(this, publicReportText);
			// Holding the thread's monitor across start means its end-of-thread notification
			// cannot fire before wait releases the monitor. The wait therefore ends when the post
			// finishes or after 5000 ms, whichever is first.
			synchronized (t) {
				t.start();
				try {
					t.wait(5000);
				} catch (InterruptedException e) {
				}
			}
		}
		return done;
	}

	/**
	 * Writes a fixed header line, the title and the text, then judges success by the file's size.
	 */
	private boolean writeReportFile() {
		File file = new File(reportDir + File.separatorChar + fileName);

		if (text == null)
			text = "NULL report";

		BufferedWriter out = null;
		Writer fstream = null;

		try {
			fstream = new FileWriter(file);
			out = new BufferedWriter(fstream);
			out.write("Run.GPS Error Report\n");
			out.write(title + "\n");
			out.write(text);
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (fstream != null)
					fstream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// The size in bytes must exceed the text's character count, and the header alone adds more
		// than that. A complete write passes; a failed write, which leaves length 0, fails.
		// Example: a 500-character text written in full gives over 500 bytes.
		if (file.length() <= text.length())
			return false;

		return true;
	}

	/**
	 * Entry point for the runtime; it reports with no extra message.
	 */
	public final void uncaughtException(Thread t, Throwable e) {
		reportCrash(t, e, null);
	}
}
