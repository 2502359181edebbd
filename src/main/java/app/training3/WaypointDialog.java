/*
 * Edits or creates a waypoint in a paged list. The list holds the name, a kind selector, latitude,
 * longitude and the distance from the current position; the edit-only rows are buttons for links,
 * repositioning, navigation, update, delete and GPX export. The dialog mutates its Waypoint
 * directly. Prompts and confirmation screens open with this dialog as parent, and the public
 * setters, useCurrentPosition and useMapCenter apply their results, each refreshing the matching
 * label and the distance. applySelectedName copies the chosen kind into the waypoint before most
 * actions, and the left button saves to the shared waypoint store, naming an unnamed waypoint
 * automatically.
 */
package app.training3;

import android.support.v4.media.i_2;
import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;
import app.core.ActionDispatcher;
import app.core.Component;
import app.geo.GeoPoint2;
import app.browser.Browser;
import app.main.MainController;
import geo.GeoMath;
import app.select.RulerWidget;
import app.select.SelectButton;
import app.select.Widget;
import app.session.SessionController;
import app.text.Strings;
import app.text.TextFormat;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.AltitudeUnit;
import app.util.UnitFormat;
import app.waypoints.Waypoint;
import app.waypoints.WaypointList;
import app.navigation.NavigationMenu;
import config.AppConfig;
import app.gpx.GpxParser;
import app.gpx.GpxWaypoint;
import i18n.Translations;
import java.io.File;
import java.util.Iterator;

public final class WaypointDialog extends PagedListView
{
	Waypoint waypoint;
	/**
	 * Holds the edit argument as passed. On save, false adds the waypoint to the store, while true
	 * only saves the store.
	 */
	boolean isNew = true;
	Widget nameField, latitudeField, longitudeField;
	Widget nadlButton, mapUrlButton, listUrlButton;
	Widget crosshairButton, currentPosButton, showOnMapButton;
	Widget updateButton, deleteButton, gpxButton;
	SelectButton positionChoice;
	/**
	 * Created at field initialisation because the constructor refreshes it before adding it to the
	 * list.
	 */
	RulerWidget distanceLabel = new RulerWidget("", null, "");

	public WaypointDialog(Waypoint wp, boolean edit)
	{
		super("waypointsDialog",
			Translations.getLine(153), "-",
			Translations.getLine(148), wp == null ? Translations.getLine(88) : null);

		waypoint = wp;
		isNew = edit;
		// A null wp gets a fresh Waypoint and forces edit off, so the name and the edit-only rows
		// are skipped and wp is never dereferenced.
		if (wp == null)
		{
			waypoint = new Waypoint();
			edit = false;
		}

		String nameLabel = edit ? wp.name : "";

		nameField = new Widget("", edit ? "wp_" + waypoint.kind : null, nameLabel);
		addItem(nameField);

		WaypointList wpList = SessionController.getInstance().getStore();
		positionChoice = new SelectButton("", Translations.getLine(154), wpList.getLabels(), 0);
		// The selector starts at the index of the waypoint's kind, and the name icon follows the
		// same kind.
		positionChoice.setSelectedIndex(wpList.indexOfKey(waypoint.kind));
		addItem(positionChoice);
		nameField.setIconByName("wp_" + waypoint.kind);

		addItem(new RulerWidget("", null, TrackColors.appendColorName(392, new StringBuilder(), ":")));
		double lat = waypoint.position.latitude;
		addItem(latitudeField = new Widget("", null, UnitFormat.formatLatitude(lat)));

		addItem(new RulerWidget("", null, TrackColors.appendColorName(393, new StringBuilder(), ":")));
		double lon = waypoint.position.longitude;
		addItem(longitudeField = new Widget("", null, UnitFormat.formatLongitude(lon)));

		updateDistanceLabel();
		addItem(distanceLabel);

		if (edit)
		{
			// The link row is added only for keys longer than five characters, and the notes row
			// only for descriptions longer than one character.
			if (wp.key != null && wp.key.length() > 5)
				addItem(mapUrlButton = new Widget("", "madl", "<" + wp.key + ">"));
			if (wp.description != null && wp.description.length() > 1)
				addItem(listUrlButton = new Widget("", "list", TextFormat.appendLocalized(690, i_2.a("<"), '>')));

			addItem(new RulerWidget("", null, ""));
			addItem(currentPosButton = new Widget("", "nars", TrackColors.appendColorName(158, i_2.a("<"), ">")));
			addItem(crosshairButton = new Widget("", "crosshair", TrackColors.appendColorName(629, i_2.a("<"), ">")));
			addItem(showOnMapButton = new Widget("", "madl", TrackColors.appendColorName(630, i_2.a("<"), ">")));

			addItem(nadlButton = new Widget("", "nadl", TrackColors.appendColorName(173, i_2.a("<"), ">")));
			addItem(updateButton = new Widget("", "updl", TrackColors.appendColorName(77, i_2.a("<"), ">")));
			addItem(deleteButton = new Widget("", "del", TrackColors.appendColorName(160, i_2.a("<"), ">")));

			// GPX export appears only when AppConfig.retryCount is 6 or more, while navigation
			// below needs at least 5.
			if (AppConfig.retryCount >= 6)
			{
				addItem(new RulerWidget("", null, ""));
				addItem(gpxButton = new Widget("", "GPX", TrackColors.appendColorName(303, i_2.a("<"), ">")));
			}
		}
		else
		{
			// A new waypoint sitting at exactly 0,0 starts at the current position.
			if (waypoint.position.isZero())
				useCurrentPosition();
		}
	}

	@Override
	public final void onComponent(Component c)
	{
		if (c == nameField)
		{
			// The prompt's answer comes back under setWaypointName, and the currently chosen kind
			// is stored first.
			applySelectedName();
			Translations.getLine(148);
			app.ui.Widget dialog = new PromptDialogItem("setWaypointName", Translations.getLine(155), waypoint.name);
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == positionChoice)
		{
			WaypointList wpList = SessionController.getInstance().getStore();
			// Changing the selection only updates the icon; waypoint.kind changes when
			// applySelectedName runs.
			String k = wpList.getKeys()[positionChoice.getSelectedIndex()];
			nameField.setIconByName("wp_" + k);
			return;
		}

		if (c == deleteButton)
		{
			app.ui.Widget dialog = new MenuScreen(2, "deleteWaypoint",
				Translations.getLine(153),
				Translations.getLine(82));
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == updateButton)
		{
			ProgressDialogHelper.showProgress();
			new RouteTask(this, 1).start();
			return;
		}

		if (c == nadlButton)
		{
			applySelectedName();
			// Below 5, a message is shown instead of the navigation menu.
			if (AppConfig.retryCount < 5)
			{
				ActionDispatcher.getInstance().showMessage(Translations.getLine(613),
					Translations.getLine(733));
				return;
			}

			ActionDispatcher.getInstance().show(new NavigationMenu(waypoint, false), true);
			return;
		}

		if (c == gpxButton)
		{
			applySelectedName();

			String trackName = waypoint.name;
			if (trackName == null || trackName.length() == 0)
				trackName = Translations.getLine(153);
			// The file name is the waypoint name, or a default, plus .gpx, placed in the exports
			// directory with the platform separator.
			String fName = Strings.concat(trackName, ".gpx");
			String fname2 = AltitudeUnit.appendCharAndString(
				new StringBuilder().append(SessionController.getInstance().getExportsDirectory()),
				File.separatorChar, fName);

			String endResult;
			// Only the name and coordinates go into the GPX waypoint.
			GpxWaypoint gpxWaypoint = new GpxWaypoint();
			gpxWaypoint.name = waypoint.name;
			GeoPoint2 point = gpxWaypoint.point;
			GeoPoint2 position = waypoint.position;
			point.latitude = position.latitude;
			point.longitude = position.longitude;
			GpxParser gpx = new GpxParser();
			gpx.getWaypoints().add(gpxWaypoint);
			String parseResult = gpx.write(fname2);
			// write returns null on success, and the saved path is then shown with a space after
			// each backslash. Any other result is shown after a failure label.
			if (parseResult == null)
				endResult = Translations.getLine(162) + ": " + fname2.replace("\\", "\\ ");
			else
				endResult = Translations.getLine(163) + ": " + parseResult;

			app.ui.Widget dialog = new MenuScreen(1, "returnToParent",
				Translations.getLine(153), endResult);
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == latitudeField)
		{
			applySelectedName();
			Translations.getLine(148);
			app.ui.Widget dialog = new PromptDialogItem("setWaypointLatitude",
				Translations.getLine(392) + " " + UnitFormat.getSpeedUnitCode(),
				UnitFormat.formatLatitude(waypoint.position.latitude));
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == currentPosButton)
		{
			applySelectedName();
			app.ui.Widget dialog = new MenuScreen(2, "setWaypointToCurrentPos",
				Translations.getLine(153),
				Translations.getLine(159));
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == crosshairButton)
		{
			applySelectedName();
			app.ui.Widget dialog = new MenuScreen(2, "setWaypointToCursorPos",
				Translations.getLine(153),
				Translations.getLine(159));
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == showOnMapButton)
		{
			applySelectedName();
			MainController mapController = MainController.getInstance();
			// Clears marker 2, switches the map mode to Free, centers on the waypoint and opens
			// the map.
			mapController.setMapMarker(2, null);
			SessionController.getInstance().getRecorder().setParameter("mapMode", "Free");
			mapController.setMapRoute(waypoint.position);
			mapController.openScreen("map");
		}

		if (c == longitudeField)
		{
			applySelectedName();
			Translations.getLine(148);
			app.ui.Widget dialog = new PromptDialogItem("setWaypointLongitude",
				Translations.getLine(393) + " " + UnitFormat.getSpeedUnitCode(),
				UnitFormat.formatLongitude(waypoint.position.longitude));
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		if (c == mapUrlButton)
		{
			Browser.open(waypoint.key, false);
			return;
		}

		if (c == listUrlButton)
		{
			app.ui.Widget dialog = new MenuScreen(1, "returnToParent",
				waypoint.name, waypoint.description);
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
			return;
		}

		// Any other list Widget stops here, so only components of other types reach the save
		// branch and the superclass.
		if (c instanceof Widget)
			return;

		if (c == leftButton)
		{
			applySelectedName();
			WaypointList wpList = SessionController.getInstance().getStore();
			// A blank name is replaced by the default label plus the lowest unused number, so with
			// "Label 1" and "Label 2" taken the result is "Label 3". The store is locked while
			// each candidate is checked.
			if (waypoint.name.length() == 0)
			{
				// pick the first numbered default name not used by another waypoint
				for (int count = 1; ; count++)
				{
					String proposedName = Translations.getLine(153) + " " + count;
					boolean taken = false;
					synchronized (wpList)
					{
						Iterator iterator = wpList.iterator();
						while (iterator.hasNext())
						{
							if (proposedName.equals(((Waypoint) iterator.next()).name))
							{
								taken = true;
								break;
							}
						}
					}
					if (taken == false)
					{
						waypoint.name = proposedName;
						break;
					}
				}
			}

			if (isNew) {}
			else
				wpList.add(waypoint);
			// The store is saved in both cases. id switches to returnToParent when a parent
			// exists, before the superclass handles the button.
			wpList.save(1, null);
			if (parent != null)
				id = "returnToParent";
		}

		super.onComponent(c);
	}

	public final void removeFromStore()
	{
		SessionController.getInstance().getStore().removeWaypoint(waypoint);
	}

	final void applySelectedName()
	{
		// Copies the key at the selector's index into waypoint.kind and leaves the name untouched.
		WaypointList wpList = SessionController.getInstance().getStore();
		String k = wpList.getKeys()[positionChoice.getSelectedIndex()];
		waypoint.kind = k;
	}

	public final void setLatitude(double latitude)
	{
		waypoint.position.latitude = latitude;
		// The waypoint's cache is cleared after every coordinate change, then the field and the
		// distance are refreshed.
		waypoint.clearCache();
		latitudeField.setLabel(UnitFormat.formatLatitude(latitude));
		updateDistanceLabel();
	}

	public final boolean setLatitudeFromText(String input)
	{
		// An infinite parse result counts as invalid: the waypoint stays unchanged and false is
		// returned.
		double val = UnitFormat.parseCoordinate(input);
		if (Double.isInfinite(val))
			return false;
		setLatitude(val);
		return true;
	}

	public final void setLongitude(double longitude)
	{
		waypoint.position.longitude = longitude;
		waypoint.clearCache();
		longitudeField.setLabel(UnitFormat.formatLongitude(longitude));
		updateDistanceLabel();
	}

	public final boolean setLongitudeFromText(String input)
	{
		double val = UnitFormat.parseCoordinate(input);
		if (Double.isInfinite(val))
			return false;
		setLongitude(val);
		return true;
	}

	public final void setName(String value)
	{
		waypoint.name = value;
		nameField.setLabel(value);
	}

	public final void useCurrentPosition()
	{
		GeoPoint2 pos = SessionController.getInstance().getLocationSource().getPosition();
		// Latitude is set before longitude, so the distance is refreshed twice and ends on the
		// full new position.
		setLatitude(pos.latitude);
		setLongitude(pos.longitude);
	}

	public final void useMapCenter()
	{
		MainController mainController = MainController.getInstance();
		GeoPoint2 start = mainController.getTrackOverlay();
		GeoPoint2 end = mainController.getMapOverlay();
		// Uses the midpoint of the two overlay points unless the first is exactly 0,0, so a start
		// of 10,20 and an end of 20,40 give 15,30.
		if (start.latitude != 0 || start.longitude != 0.0)
		{
			double lat = (start.latitude + end.latitude) / 2.0;
			double lon = (start.longitude + end.longitude) / 2.0;
			setLatitude(lat);
			setLongitude(lon);
		}
	}

	final void updateDistanceLabel()
	{
		GeoPoint2 currentPos = SessionController.getInstance().getLocationSource().getPosition();
		// Double.MAX_VALUE marks no position when the current one is exactly 0,0 and shows as ??.
		// Otherwise a distance of 2500 is passed to the formatter as 2.5.
		double distance = Double.MAX_VALUE;
		if (currentPos.latitude != 0.0 || currentPos.longitude != 0.0)
			distance = GeoMath.distance(waypoint.position.latitude, waypoint.position.longitude, currentPos.latitude, currentPos.longitude);
		String result = distance == Double.MAX_VALUE ? "??" : UnitFormat.formatDistanceTwoDecimals(distance / 1000.0);
		distanceLabel.setLabel(result + " " + UnitFormat.distanceUnitLabel() + " " + Translations.getLine(512));
	}

	@Override
	public final boolean onKeyPress(char keyChar, int keyCode, boolean altPressed)
	{
		// back key
		if (keyCode != 4)
			return super.onKeyPress(keyChar, keyCode, altPressed);

		// Back presses the right button when there is one, which runs through onComponent;
		// otherwise the superclass handles the key.
		if (rightButton == null)
			return super.onKeyPress(keyChar, keyCode, altPressed);

		rightButton.notifyListener();
		return true;
	}
}
