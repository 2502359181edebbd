/*
 * Runs the config migration on a worker thread and then reports how it went. A null result from
 * the migration selects the success text; any other result selects the failure text with that
 * result inserted. The progress dialog closes before the message appears, and the stored error
 * code goes to the background light manager last.
 */
package app.main;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.settings.ConfigCopier;
import i18n.Translations;

final class ErrorSendThread extends Thread {
	final MainController controller;
	final int errorCode;

	ErrorSendThread(MainController controller, int errorCode) {
		this.controller = controller;
		this.errorCode = errorCode;
	}

	public final void run() {
		String migrateResult = ConfigCopier.migrateToNewRoot();
		ProgressDialogHelper.dismissProgress();
		String message;

		if( migrateResult == null)
			message = Translations.getLine(869).replace("$d", controller.app.getBaseDir());
		else
			message = Translations.getLine(870).replace("$d", controller.app.getBaseDir()).replace("$e", migrateResult);

		// The translated text holds literal backslash-n pairs, and each one becomes a real line
		// break here.
		message = message.replace("\\n", "\n");
		ActionDispatcher.getInstance().showMessage(Translations.getLine(867), message);

		controller.backgroundLightManager.setMode(errorCode);
	}
}
