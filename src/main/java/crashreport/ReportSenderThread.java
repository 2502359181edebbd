/*
 * Posts the encoded crash report to the owning reporter's reportUrl through HttpHelper, which gets
 * a new progress bar. It runs on its own thread so the reporter can bound how long it waits.
 */
package crashreport;

import app.ui.widgets.ProgressBar;
import app.upload.HttpHelper;

final class ReportSenderThread extends Thread {
	final CrashReporter	owner;
	final String		reportText;

	ReportSenderThread(CrashReporter owner, String reportText) {
		this.owner = owner;
		this.reportText = reportText;
	}

	@Override
	public final void run() {
		HttpHelper httpHelper = new HttpHelper(new ProgressBar());
		httpHelper.request(owner.reportUrl, reportText);
	}
}
