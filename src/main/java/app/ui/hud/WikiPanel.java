/*
 * Shows the place PlaceFinder reports as nearest to the current position, as a title button above
 * a scrolling text with its distance, image count and description. onDraw repeats the lookup on
 * every draw and shows translated placeholder lines when nothing is found. Tapping the button
 * turns PlaceFinder's selected place into a Waypoint and opens a PointInfoMenu for it.
 */
package app.ui.hud;

import android.graphics.Canvas;

import app.announcer.TalkingInformationEngine;
import app.select.Widget;
import app.session.SessionController;
import app.training3.PointInfoMenu;
import app.upload.DownloadableRoute;
import app.util.UnitFormat;
import app.waypoints.PlaceFinder;
import app.waypoints.Waypoint;
import i18n.Translations;
import app.panel.BasePanel;
import widget.ScrollList;
import watchface.listener.ComponentListener;
import app.core.ActionDispatcher;
import app.core.Component;

public final class WikiPanel extends BasePanel implements ComponentListener {
	/**
	 * Link of the entry shown last; onDraw compares it by reference to detect a new entry.
	 */
	String lastTitle;

	Widget messageButton;
	ScrollList messageText;

	public WikiPanel() {
		messageButton = new Widget("", "wikipedia", "<>");
		messageButton.setTextStyle(2);
		messageButton.setListener(this);
		add(messageButton);
		messageText = new ScrollList("");
		messageText.setLabelTextSize((float) ActionDispatcher.density * 9.0f);
		messageText.setBackgroundColor(backgroundColor);
		add(messageText);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		String text;

		DownloadableRoute nearestWikipedia = PlaceFinder.nearestPlace(SessionController.getInstance().getLocationSource()
				.getPosition());

		if (nearestWikipedia == null) {
			messageButton.setLabel(Translations.getLine(604));
			messageText.setLabelText(Translations.getLine(605));
		} else {
			int imageCount = nearestWikipedia.getCount();
			// A new entry: scroll back to the top and announce it.
			if (nearestWikipedia.link != lastTitle) {
				lastTitle = nearestWikipedia.link;
				messageText.reset(0);

				if (TalkingInformationEngine.getInstance().isSpeakEnabled()) {
					TalkingInformationEngine.getInstance().say("[message]", false);
				}
			}

			messageButton.setLabel(nearestWikipedia.name);
			// Built as "[distance unit line512, line758 count] description". The distance is
			// divided by 1000 before formatting.
			text = "["
					+ UnitFormat.formatDistanceTwoDecimals(nearestWikipedia.distance / 1000.0)
					+ " "
					+ UnitFormat.distanceUnitLabel()
					+ " "
					+ Translations.getLine(512);

			if (imageCount != 0) {
				text = text + ", "
						+ Translations.getLine(758)
						+ " " + imageCount;
			}

			text += "] ";
			if (nearestWikipedia.description == null
					|| nearestWikipedia.description.length() == 0)
				text += Translations.getLine(75);
			else
				text += nearestWikipedia.description;

			messageText.setLabelText(text);
		}
		messageButton.onDraw(canvas);
		messageText.onDraw(canvas);
	}

	@Override
	public final void onComponent(Component source) {
		if (source == messageButton) {
			// Uses PlaceFinder's selected place, a separate call from the nearestPlace lookup in
			// onDraw; nothing happens when it is null.
			DownloadableRoute entry = PlaceFinder.getSelectedPlace();

			if (entry != null) {
				PointInfoMenu menu = new PointInfoMenu();
				Waypoint waypoint = new Waypoint();
				waypoint.name = entry.name;
				waypoint.description = entry.description;
				// The waypoint gets type 4, kind "WIK" and the entry's link as key before the menu
				// builds its items from it.
				waypoint.type = 4;
				waypoint.position = entry.position;
				waypoint.kind = "WIK";
				waypoint.key = entry.link;
				menu.setWaypoint(waypoint);
				menu.buildInfoItems();
				// The button is unchecked before the menu is shown.
				messageButton.setChecked(false);
				ActionDispatcher.getInstance().show(menu, true);
			}
		}
	}

	@Override
	public final boolean onTouchDown(int x, int y) {
		return super.onTouchDown(x, y);
	}

	@Override
	public final void layout(int x, int y, int width, int height) {
		super.layout(x, y, width, height);
		int gap = ActionDispatcher.dp(20);
		// The button takes a 20 dp strip at the top and the scroll list takes the rest of the
		// height.
		messageButton.layout(x, y, width, gap);
		messageText.layout(x, y + gap, width, height - gap);
		messageText.setBackgroundColor(backgroundColor);
	}
}
