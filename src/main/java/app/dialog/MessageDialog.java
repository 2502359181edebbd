/*
 * Shows one-off message alerts: showMessage posts a ShowMessageRunnable through ActionDispatcher,
 * which builds a MessageDialog whose OK button closes it. Until setContext is called, messages are
 * dropped.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import app.core.ActionDispatcher;

public final class MessageDialog extends AlertDialog
{
	public MessageDialog(Context context)
	{
		super(context);
		
		setButton("OK", new MessageDismissListener(this));
	}
	
	public static void setContext(Context ctx)
	{
		appContext = ctx;
	}
	
	public static void showMessage(CharSequence message)
	{
		if (appContext == null)
		{
			return;
		}
		ActionDispatcher.getInstance().post(
		        new ShowMessageRunnable(message));
	}
	
	static Context appContext;
}
