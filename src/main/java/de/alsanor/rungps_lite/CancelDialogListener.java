/*
 * Dialog button handler that cancels the dialog it belongs to; TrainerUV.showLocationDialog uses
 * it for the negative button.
 */
package de.alsanor.rungps_lite;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener 
{
	@Override
	public void onClick(DialogInterface dialog, int id) 
	{
		dialog.cancel();
	}
}
