/*
 * Runnable posted to the UI thread that shows a non-cancelable permission explanation dialog. Yes
 * hands off to PositiveClickListener, which starts the request; No closes the dialog without
 * requesting.
 */
package app.main;

import android.app.AlertDialog;

import i18n.Translations;

final class ShowPermissionDialog implements Runnable {
	final PermissionChecker permissionChecker;
	final String message;

	ShowPermissionDialog(PermissionChecker permissionChecker, String message) {
		this.permissionChecker = permissionChecker;
		this.message = message;
	}

	/**
	 * The message must hold at least two characters, because its last two are cut off before
	 * display; a shorter one makes substring throw.
	 */
	public final void run() {
		new AlertDialog.Builder(permissionChecker.activity).setTitle(Translations.getLine(938))
				.setMessage(message.substring(0, message.length() - 2))
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes,
						new PositiveClickListener(permissionChecker))
				.setNegativeButton(android.R.string.no, new NoOpClickListener())
				.setIcon(android.R.drawable.stat_sys_warning).show();
	}
}
