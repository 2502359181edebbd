/*
 * Shows a paged summary of one route with a few actions. The constructor loads the route from its
 * name and mode and adds header rows, the name, the description, a mode checkbox, map, export and
 * delete buttons, and statistics, then closes any progress indicator. onComponent dispatches taps:
 * map and export show progress and start threads that are handed this dialog. The description
 * opens a text screen parented to this dialog, and delete asks a question tagged with the route
 * name. The left button and the back key open the route selection menu, paging buttons go to the
 * superclass, and other components are ignored.
 */
package app.training3;

import android.support.v4.media.h_2;
import android.support.v4.media.i_2;
import app.zalreto.ReportFormat;
import app.dialog.ProgressDialogHelper;
import app.core.ActionDispatcher;
import app.core.Component;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.text.TextFormat;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.UnitFormat;
import i18n.Translations;
import route.Route;

public final class RouteDetailsDialog extends PagedListView
{
	String routeName;
	Route track;

	CheckBoxWidget modeToggle;
	Widget descriptionButton, mapButton, exportButton, deleteButton;

	public RouteDetailsDialog(String routeName, boolean mode)
	{
		// The title drops the last four characters of routeName, so the name must be at least four
		// characters long; Track1.gpx would show as Track1.
		super("", routeName.substring(0, routeName.length() - 4),
			"-", Translations.getLine(88), null);

		this.routeName = routeName;
		track = new Route(routeName, mode);

		Widget headerLabel = new RulerWidget("", null, Translations.getLine(106));
		headerLabel.setTextStyle(1);
		addItem(headerLabel);
		String desc = track.getName();
		// A missing or empty name gets a default line, and anything over 50 characters is cut to
		// 50 plus " ...", so a 60-character name shows as 54 characters.
		if (desc == null || desc.length() == 0)
			desc = Translations.getLine(74);
		if (desc.length() > 50)
			desc = desc.substring(0, 50) + " ...";
		addItem(new RulerWidget("", null, desc));

		headerLabel = new RulerWidget("", null, Translations.getLine(126));
		headerLabel.setTextStyle(1);
		addItem(headerLabel);

		desc = track.getDescription();
		if (desc == null || desc.length() == 0)
			desc = Translations.getLine(75);
		if (desc.length() > 50)
			desc = desc.substring(0, 50) + " ...";
		// Kept in a field so onComponent can recognise taps on it; the tap shows the full,
		// untruncated description.
		addItem(descriptionButton = new Widget("", null, h_2.b("<", desc, ">")));
		addItem(new RulerWidget("", null, ""));

		headerLabel = new RulerWidget("", null, TextFormat.appendLocalized(108, new StringBuilder(), ':'));
		addItem(headerLabel);
		modeToggle = new CheckBoxWidget("_mode_", Translations.getLine(511));
		// The checkbox starts from the same mode used to load the route.
		modeToggle.setChecked2(mode);
		addItem(modeToggle);

		addItem(mapButton = new Widget("", "nadl", TrackColors.appendColorName(165, i_2.a("<"), ">")));
		addItem(exportButton = new Widget("", "nars", TrackColors.appendColorName(729, i_2.a("<"), ">")));
		addItem(deleteButton = new Widget("", "del", TrackColors.appendColorName(133, i_2.a("<"), ">")));

		addItem(new RulerWidget("", null, ""));
		headerLabel = new RulerWidget("", null, TrackColors.appendColorName(97, new StringBuilder(), ":"));
		headerLabel.setTextStyle(1);
		addItem(headerLabel);

		double length = track.getLength();
		// Length is divided by 1000 before formatting, so a length of 12345 is passed as 12.345.
		desc = Translations.getLine(22) + ": " + UnitFormat.formatDistanceTwoDecimals(length / 1000.0) + ' ' + UnitFormat.distanceUnitLabel();
		addItem(new RulerWidget("", null, desc));

		double min = track.getMinHeight();
		desc = Translations.getLine(235) + ": " + UnitFormat.formatElevation(min) + ' ' + UnitFormat.elevationUnitLabel();
		addItem(new RulerWidget("", null, desc));

		double max = track.getMaxHeight();
		desc = Translations.getLine(236) + ": " + UnitFormat.formatElevation(max) + ' ' + UnitFormat.elevationUnitLabel();
		addItem(new RulerWidget("", null, desc));

		addItem(new RulerWidget("", null, "Track points: " + track.getPointCount()));
		addItem(new RulerWidget("", null, "Crossroads: " + track.getTurnCount()));

		StringBuilder builder = new StringBuilder();
		ReportFormat.appendLocalized(149, builder, ": ");
		String title = track.getTitle();
		desc = builder.append(title == null ? "---" : title).toString();
		addItem(new RulerWidget("", null, desc));
		// The author value is translated through the sensor hub, and a null result shows as ---.
		String author = SessionController.getInstance().getSensorHub().translate(track.getAuthor());
		desc = Translations.getLine(125) + ": " + (author == null ? "---" : author);
		addItem(new RulerWidget("", null, desc));
		// The region is shown with its metadata in parentheses, or --- when there is no region.
		desc = Translations.getLine(708) + ": " + (track.getRegion() != null ? track.getRegion() + " (" + track.getMetadata() + ")" : "---");
		addItem(new RulerWidget("", null, desc));
		ProgressDialogHelper.dismissProgress();
	}

	@Override
	public final void onComponent(Component c)
	{
		if (c == mapButton)
		{
			ProgressDialogHelper.showProgress();
			// Map and export work runs on separate threads that receive this dialog. Each shows
			// progress first; RouteTask gets mode 0 here and mode 1 from WaypointDialog.
			new RouteLoadThread2(this).start();
			return;
		}

		if (c == exportButton)
		{
			ProgressDialogHelper.showProgress();
			new RouteTask(this, 0).start();
			return;
		}

		if (c == descriptionButton)
		{
			String result = track.getDescription();
			if (result == null || result.length() == 0)
				result = Translations.getLine(75);
			// Opens the full description rather than the shortened row, with this dialog as parent
			// so it can return here.
			app.ui.Widget dialog = new MenuScreen(1, "returnToParent",
				Translations.getLine(126), result);
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == deleteButton)
		{
			// The question id carries the route name after deleteRoute:, so the answer can be tied
			// to this route.
			ActionDispatcher.getInstance().showQuestion("deleteRoute:" + routeName,
				Translations.getLine(133), Translations.getLine(82));
			return;
		}

		if (c == leftButton)
		{
			RouteSelectMenu nextDlg = new RouteSelectMenu();
			ActionDispatcher.getInstance().show(nextDlg, true);
			return;
		}

		// Only paging buttons reach the superclass; taps on any other row do nothing.
		if (c == upButton || c == downButton)
		{
			super.onComponent(c);
		}
	}

	@Override
	public final boolean onKeyPress(char keyChar, int keyCode, boolean altPressed)
	{
		// back key
		if (keyCode != 4)
			return super.onKeyPress(keyChar, keyCode, altPressed);

		// Back acts as the left button when one exists, opening the route menu through
		// onComponent; otherwise the superclass handles the key.
		if (leftButton == null)
			return super.onKeyPress(keyChar, keyCode, altPressed);

		leftButton.notifyListener();
		return true;
	}
}
