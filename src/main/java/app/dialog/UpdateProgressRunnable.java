/*
 * Changes the text of the shared progress dialog if one exists; with no dialog the new message is
 * dropped.
 */
package app.dialog;

final class UpdateProgressRunnable implements Runnable
{
	final public void run()
	{
		synchronized (ProgressDialogHelper.progressCounter)
		{
			if (ProgressDialogHelper.progressDialog != null)
			{
				ProgressDialogHelper.progressDialog.setMessage(message);
			}
		}
	}
	
	UpdateProgressRunnable(String message)
	{
		this.message = message;
	}
	
	private final String message;
}
