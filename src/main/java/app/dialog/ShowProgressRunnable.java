/*
 * Creates the shared non-cancelable spinner dialog on first use, or only swaps its message if one
 * already exists. Both cases run while holding the progressCounter lock, as the update and dismiss
 * runnables do.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.util.Log;

import config.AppConfig;

final class ShowProgressRunnable implements Runnable
{
	final public void run() {
		synchronized (ProgressDialogHelper.progressCounter) {
			try {
				// only one progress dialog is shown at a time
				if (ProgressDialogHelper.progressDialog == null) {
					ProgressDialogHelper.progressDialog = new ProgressDialog(ProgressDialogHelper.appContext);
					ProgressDialogHelper.progressDialog.setMessage(message);
					ProgressDialogHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					ProgressDialogHelper.progressDialog.setCancelable(false);
					ProgressDialogHelper.progressDialog.show();
					// The counter is raised only when a new dialog is shown, matching the single
					// decrement done when a dialog is dismissed.
					ProgressDialogHelper.progressCounter = ProgressDialogHelper.progressCounter + 1;
				} else {
					ProgressDialogHelper.progressDialog.setMessage(message); // already shown; update the
					                                                         // message
				}
			}
			catch (Exception exc) {
				// If creation or show throws, the failure is only logged. progressDialog may then
				// already be assigned while the counter was not raised.
				Log.e(AppConfig.appName, "ProgressDialog.show" , exc);
			}
		}
	}
	
	ShowProgressRunnable(String message)
	{
		this.message = message;
	}
	
	private final String message;
}
