/*
 * Builds a paged list page summarizing the session's cached route: title, length, lowest and
 * highest elevation, point and turn counts, then buttons for starting a new route and saving to
 * disk. onComponent opens screens and dialogs through ActionDispatcher. The title prompt and the
 * new-route warning are parented to this page, and their action strings end in "setTitle" and
 * "new", the ids bindData acts on. With no cached route only the headline is added.
 */
package app.route;

import android.view.KeyEvent;

import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;
import app.select.RulerWidget;
import app.session.SessionController;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.select.Widget;
import app.util.UnitFormat;
import i18n.Translations;
import route.Route;
import app.core.ActionDispatcher;
import app.core.Component;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class RouteEditPage extends PagedListView {

	RouteManager owner;
	Widget diskButton;
	Widget newButton;
	Route route;
	Widget titleButton;

	/**
	 * A null or empty title becomes "Route " followed by the current local time as twelve digits
	 * in yyyyMMddHHmm; any other title is returned unchanged.
	 */
	public static String titleOrDefault(String title) {
		return title == null || title.length() == 0 ? "Route " + new SimpleDateFormat("yyyyMMddHHmm").format(new Date())
				: title;
	}
	
	public RouteEditPage(RouteManager mgr) {
		super("", Translations.getLine(97), "-", Translations.getLine(73), null);

		owner = mgr;
		route = SessionController.getInstance().getCache().getRoute();
		Widget headline = new RulerWidget("", null, Translations.getLine(106));
		headline.setTextStyle(1);
		addItem(headline);
		if (route != null) {
				
			// ensure meaningful title
			String title = titleOrDefault(route.getName());
			// The defaulted name is written back to the route, so the route itself never keeps an
			// empty name once this page is built.
			route.setName(title);

			// Only the label is shortened: a 60-character title shows its first 50 characters plus
			// " ...", while the route keeps the full name.
			if (title.length() > 50)
				title = title.substring(0, 50) + " ...";
			
			titleButton = new Widget("", null, "<" + title + ">");
			addItem(titleButton);
			
			double distance = route.getLength();
			// The length is divided by 1000 before formatting, so a length of 12345 is shown as
			// the two-decimal form of 12.345.
			addItem(new RulerWidget("",null, Translations.getLine(22)+":" + " " + UnitFormat.formatDistanceTwoDecimals(distance / 1000) + " " + UnitFormat.distanceUnitLabel()));
			
			double minHeight = route.getMinHeight();
			addItem(new RulerWidget("",null,Translations.getLine(235)+":" + " " + UnitFormat.formatElevation(minHeight) + " " + UnitFormat.elevationUnitLabel()));
			
			double maxHeight = route.getMaxHeight();
			addItem(new RulerWidget("",null,Translations.getLine(236)+":" + " " + UnitFormat.formatElevation(maxHeight) + " " + UnitFormat.elevationUnitLabel()));

			addItem(new RulerWidget("",null,"Track points: " + route.getPointCount()));
			addItem(new RulerWidget("",null,"Crossroads: " + route.getTurnCount()));
			addItem(new RulerWidget("",null,""));
			
			addItem(new RulerWidget("",null,Translations.getLine(108)+":" ));
			newButton = new	Widget("", "newdoc",	"<" + Translations.getLine(89)	+ ">");
			addItem(newButton);
			
			diskButton = new Widget("","disk","<" + Translations.getLine(952) + ">");
			addItem(diskButton);

			ProgressDialogHelper.dismissProgress();

		}

	}

	@Override
	public final void bindData(String id, String  name, boolean flag) {

		// Answer from the new-route warning: the cached route is cleared before the parent page is
		// shown again.
		if ("new".equals(id) && flag) {
			SessionController.getInstance().getCache().setRoute(null);
			ActionDispatcher.getInstance().show(parent, true);
		} else if ("setTitle".equals(id) && flag) {
			// store the newly entered values
			SessionController.getInstance().getCache().getRoute().setName(name);
			
			// The cache receives the full entered name first; only the button label is cut to 50
			// characters plus " ...".
			if (name.length() > 50)
				name = name.substring(0, 50) + " ...";
			
			titleButton.setLabel("<" + name + ">");
		}
	}

	/**
	 * An item has been selected, process the request command
	 */
	@Override
	public final void onComponent(Component guiObject) {

		if (guiObject == leftButton) {
			ActionDispatcher.getInstance().show(parent, true);
		} else if (guiObject == diskButton) {
			// exportKml yields the written file name, or null, in which case no confirmation
			// screen is shown.
			String kmlFileName = owner.exportKml();
			if(kmlFileName!=null) {
				app.ui.Widget msg = new MenuScreen(1, 	"returnToParent", Translations.getLine(595), Translations.getLine(955)+" "+kmlFileName);	
				// The confirmation is parented to this page's parent, so leaving it skips back
				// past this page.
				msg.setParent(parent);
				ActionDispatcher.getInstance().show(msg, true);
			}
		} else if (guiObject == newButton) {
			MenuScreen warning = new MenuScreen(2, "returnToParent:new", Translations.getLine(595),
					Translations.getLine(953));
			// Parented to this page so that its "returnToParent:new" answer returns here and
			// reaches bindData.
			warning.setParent(this);
			ActionDispatcher.getInstance().show(warning, true);
		} else if (guiObject == titleButton) {
			// edit course title
			String title = route.getName();

			// An empty name only changes the prompt's starting text to translation 74; the route's
			// own name is left as it is.
			if (title == null || title.length() == 0)
				title = Translations.getLine(74);
			
			Translations.getLine(148);
			app.ui.Widget textBox = new PromptDialogItem("returnToParent:setTitle", "Route Title", title);
			textBox.setParent(this);
			ActionDispatcher.getInstance().show(textBox, true);

		} else if (guiObject == upButton || guiObject == downButton) {
			// Only the paging buttons are passed to the superclass; components not matched above
			// are ignored.
			super.onComponent(guiObject);
		}
	}

	@Override
	public final boolean onKeyPress(char keyChar, int keyCode, boolean isDown) {

		// The back key acts as a press of the left button when one exists; otherwise the
		// superclass decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (leftButton != null) {
				leftButton.notifyListener();
				return true;
			}
		}

		return super.onKeyPress(keyChar, keyCode, isDown);
	}
}
