/*
 * Builds a place search list from the given payload on a worker thread. The progress dialog closes
 * first; then the list is shown if it reports no error, and otherwise its error text is shown as a
 * message.
 */
package app.main;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.routes.PlaceSearchList;
import i18n.Translations;

final class UploadThread extends Thread {

	final MainController controller;

	final String payload;

	UploadThread(MainController controller, String payload) {
		this.controller = controller;
		this.payload = payload;
	}

	public final void run() {
		setName("shutdownWorker");

		PlaceSearchList routeNameScreen = new PlaceSearchList(payload);

		ProgressDialogHelper.dismissProgress();
		final String error = routeNameScreen.getErrorMessage(); 
		// A null error message is the only success signal checked here.
		if(error == null)
			controller.dialogHost.show(routeNameScreen, true);
		else
		{
			ActionDispatcher.getInstance().showMessage(
					Translations.getLine(633), 
					error
					);
		}
	}
}
