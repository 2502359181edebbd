/*
 * Treats the prompt's Cancel button exactly like a cancel: the owner's listener, if set, receives
 * the bare id with false.
 */
package app.dialog;

import android.content.DialogInterface;

final class PromptNegativeListener implements DialogInterface.OnClickListener
{
	// execute the pending command
	public final void onClick(DialogInterface dialog, int which)
	{
		if (owner.listener != null)
		{
			owner.listener.onAction(owner.id, false);
		}
	}
	
	PromptNegativeListener(PromptDialogItem owner)
	{
		this.owner = owner;
	}
	
	private final PromptDialogItem owner;
}
