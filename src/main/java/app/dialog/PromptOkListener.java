/*
 * On OK, strips quotes and angle brackets from the typed text, escapes colons, and reports
 * "id:text" with true to the owner's listener.
 */
package app.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

final class PromptOkListener implements DialogInterface.OnClickListener
{
	// execute the pending command
	public final void onClick(DialogInterface dialog, int which)
	{
		// Replace 'special' characters
		String input = this.input.getText().toString().replace(":", "&colon;").replace("\"", "")
		        .replace("'", "").replace("<", "").replace(">", "");
		// Because colons were escaped, the first colon still separates id from value; for id
		// "name" and input a:b<c>, the listener gets "name:a&colon;bc".
		if (owner.listener != null)
		{
			owner.listener.onAction(owner.id + ":" + input, true);
		}
	}
	
	PromptOkListener(PromptDialogItem owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}
	
	private final PromptDialogItem owner;
	
	private final EditText input;
}
