/*
 * Handles the reply to the crash upload by calling send() on each held report, but only when
 * response.d() is null and the JSON from response.e() has "success" set to true.
 */
package crash;

import com.facebook.m0_2;
import com.facebook.w0_2;

import java.util.ArrayList;

import org.json.JSONException;

import reporting.TextFormat;

final class ReportUploadCallback implements m0_2 {

	/**
	 * This is the same list object that sendReports sorted, not a copy.
	 */
	final ArrayList reports;

	ReportUploadCallback(ArrayList reports) {
		this.reports = reports;
	}

	@Override
	public final void a(w0_2 response) {
		try {

			// If "success" is missing or not a boolean, getBoolean throws a JSONException, which
			// is swallowed, so no report is sent.
			if (response.d() == null && response.e().getBoolean("success")) {
				for (int i = 0; this.reports.size() > i; i++) {
					((TextFormat) this.reports.get(i)).send();
				}
			}

		} catch (JSONException e) {
		}

	}

}
