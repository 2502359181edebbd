package app.dialog;

final class DismissProgressRunnable implements Runnable
{
	public final void run()
	{
		synchronized (ProgressDialogHelper.progressCounter)
		{
			if (ProgressDialogHelper.progressDialog != null)
			{
				// Wait up to ten seconds for the dialog to be shown
				int count = 0;
				while ((!ProgressDialogHelper.progressDialog.isShowing()) && (count++ < 10))
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
					}
				}
				try
				{
					ProgressDialogHelper.progressDialog.dismiss();
				}
				catch (Throwable t)
				{
				}
				ProgressDialogHelper.progressCounter = ProgressDialogHelper.progressCounter - 1;
			}
			// And invalidate the progress dialog
			ProgressDialogHelper.progressDialog = null;
		}
	}
}
