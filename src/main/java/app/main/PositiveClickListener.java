/*
 * Handles the explanation dialog's positive button. A click asks the permission checker to request
 * whatever is still missing at that moment.
 */
package app.main;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
	final PermissionChecker permissionChecker;

	PositiveClickListener(PermissionChecker permissionChecker) {
		this.permissionChecker = permissionChecker;
	}

	public final void onClick(DialogInterface dialog, int which) {
		permissionChecker.requestPermissions();
	}
}
