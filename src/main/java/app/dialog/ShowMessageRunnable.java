/*
 * Runs on the dispatcher and builds a new MessageDialog from MessageDialog.appContext, showing the
 * stored text.
 */
package app.dialog;

final class ShowMessageRunnable implements Runnable
{
	public final void run()
	{
		MessageDialog dialog = new MessageDialog(MessageDialog.appContext);
		dialog.setMessage(message);
		dialog.show();
	}
	
	ShowMessageRunnable(CharSequence message)
	{
		this.message = message;
	}
	
	private final CharSequence message;
}
