/*
 * Static front for one shared spinner dialog. Each show, update and dismiss call posts a runnable
 * through ActionDispatcher, and those runnables create, retitle or dismiss the shared
 * progressDialog while synchronizing on progressCounter. setContext must be called before the
 * first show, since the dialog is built from appContext.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import app.core.ActionDispatcher;
import i18n.Translations;

public final class ProgressDialogHelper
{
	public static synchronized void dismissProgress()
	{
		ActionDispatcher.getInstance().post(new DismissProgressRunnable());
	}

	public static void setContext(Context ctx)
	{
		appContext = ctx;
	}
	
	public static synchronized void updateProgressMessage(String message)
	{
		ActionDispatcher.getInstance().post(
		        new UpdateProgressRunnable(message));
	}
	
	public static synchronized void showProgress()
	{
		// Uses a translated default text and otherwise behaves exactly like showProgressMessage.
		showProgressMessage(Translations.getLine(274));
	}
	
	public static void showProgressMessage(String message)
	{
		ActionDispatcher.getInstance().post(
		        new ShowProgressRunnable(message));
	}
	
	static Integer progressCounter = 0; // Number of shown progress dialogs;
										// also used as lock
	
	static ProgressDialog progressDialog;
	
	static Context appContext;
}
