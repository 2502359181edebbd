/*
 * Reports a cancelled prompt to the owning item's listener as its bare id with false; with no
 * listener nothing happens.
 */
package app.dialog;

import android.content.DialogInterface;

final class PromptCancelListener implements DialogInterface.OnCancelListener
{
	// execute the pending command
	public final void onCancel(DialogInterface dialog)
	{
		if (owner.listener != null)
		{
			owner.listener.onAction(owner.id, false);
		}
	}

	PromptCancelListener(PromptDialogItem owner)
	{
		this.owner = owner;
	}

	private final PromptDialogItem owner;
}
