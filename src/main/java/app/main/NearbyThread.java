/*
 * Asks the live pinger which routes are nearby and shows the result. The ping fills routeNames as
 * a side effect and returns a text reply. The progress dialog closes only after one of the three
 * outcomes has been shown.
 */
package app.main;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.routes.NearbyScreen;
import app.tracking2.LivePinger;
import app.ui.MenuScreen;
import i18n.Translations;

import java.util.Vector;

final class NearbyThread extends Thread {
	final MainController controller;

	NearbyThread(MainController controller) { this.controller = controller; }

	public final void run() {
		Vector routeNames = new Vector();
		String response = LivePinger.getInstance().ping(routeNames);

		// A reply without the "You are near" prefix is shown as text in a menu screen. With the
		// prefix, an empty name list gets a message and a non-empty one opens the route screen.
		if (!response.startsWith("You are near")) {
			String s = response.replace("You are near", Translations.getLine(614));
			MenuScreen e = new MenuScreen(1, "", 
					Translations.getLine(515),	s);
			controller.dialogHost.show(e, true);
		}
		else if (routeNames.size() == 0)
		{
			ActionDispatcher.getInstance().showMessage(
					Translations.getLine(515), Translations.getLine(516));			
		}
		else
		{
			NearbyScreen e = new NearbyScreen(routeNames);
			controller.dialogHost.show(e, true);
		}
		ProgressDialogHelper.dismissProgress();
	}
}
