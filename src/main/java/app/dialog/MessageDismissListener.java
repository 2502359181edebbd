/*
 * OK-button handler that dismisses the MessageDialog it was built for, ignoring which button index
 * is passed.
 */
package app.dialog;

import android.content.DialogInterface;

final class MessageDismissListener implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int which)
	{
		d.dismiss();
	}
	
	MessageDismissListener(MessageDialog d)
	{
		this.d = d;
	}
	
	private final MessageDialog d;
}
