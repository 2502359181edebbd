/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog.
 */
package app.main;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {}
}
