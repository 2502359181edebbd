/*
 * Shows a scrollable settings list that lets the user pick one tile source or none, and toggle map
 * overlays and online downloads. The constructor reads every check state from the user profile.
 * onComponent then handles clicks. A tile pick is written to the profile at once. The overlay and
 * download boxes are written only when the right button is pressed, after which the map is
 * released and control returns to the parent or listener. selectedTiles and tileItems are shared
 * by both methods to keep the tile group exclusive.
 */
package app.training3;

import app.account.UserProfile;
import app.dialog.ProgressDialogHelper;
import app.main.MainController;
import app.map.MapSourceInfo;
import app.map.MapSourceRegistry;
import app.select.CheckBoxWidget;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.settings3.MapSettingsScreen;
import app.settings3.OfflineMapScreen;
import app.settings3.RatlasFileScreen;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.widget.BaseButton;
import app.core.ActionDispatcher;
import app.core.Component;
import i18n.Translations;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Map settings dialog for configuring map sources and overlays.
 * Allows selection between the available online and Ratlas tile sources,
 * as well as configuring various map overlay options.
 */
public final class MapSettingsDialog extends PagedListView {

	/**
	 * Both are captured once at construction; onComponent reads and writes tile choices through
	 * this same profile object.
	 */
	MapSourceRegistry mapConfig = MapSourceRegistry.getInstance();
	UserProfile settings = SessionController.getInstance().getRecorder();

	// Selected tile source item
	CheckBoxWidget selectedTiles = null;

	// All tile source items
	HashSet tileItems = new HashSet();

	/**
	 * Its id "_none_" differs from the empty id of the overlay boxes, so the id-matching loop in
	 * onComponent can find it again when it is clicked.
	 */
	CheckBoxWidget noTilesItem = new CheckBoxWidget("_none_", Translations.getLine(807));

	/**
	 * Opens a per-source screen for the stored source, and does nothing while no online map is
	 * shown.
	 */
	Widget tileSettingsButton = new Widget("", null, TrackColors.appendColorName(808,
			new StringBuilder().append("<"), ">"));

	RulerWidget osmHeader = new RulerWidget("", null,
			TrackColors.appendColorName(53, new StringBuilder(), ":"));

	CheckBoxWidget mapImagesItem = new CheckBoxWidget("", Translations.getLine(54)); // map images
	CheckBoxWidget itmItem = new CheckBoxWidget("", Translations.getLine(55)); // ITM
	CheckBoxWidget pausesItem = new CheckBoxWidget("", Translations.getLine(56)); // Pauses
	CheckBoxWidget naviInfoItem = new CheckBoxWidget("", Translations.getLine(57)); // Navi info
	CheckBoxWidget lapsItem = new CheckBoxWidget("", Translations.getLine(58)); // Laps
	CheckBoxWidget waypointsItem = new CheckBoxWidget("", Translations.getLine(59)); // Waypoints
	CheckBoxWidget gridItem = new CheckBoxWidget("", Translations.getLine(60)); // Grid

	// Online overlay
	RulerWidget overlaysHeader = new RulerWidget("", null,
			TrackColors.appendColorName(703, new StringBuilder(), ":"));

	RulerWidget downloadHeader = new RulerWidget("", null,
			Translations.getLine(705));

	CheckBoxWidget wikipediaItem = new CheckBoxWidget("", Translations.getLine(547)); // Wikipedia
	/**
	 * Starts a ProfileDialogThread behind a progress indicator.
	 */
	Widget downloadButton = new Widget("", null, TrackColors.appendColorName(489,
			new StringBuilder().append("<"), ">"));
	CheckBoxWidget placemarksItem = new CheckBoxWidget("", Translations.getLine(551));

	CheckBoxWidget athletesItem = new CheckBoxWidget("", Translations.getLine(706)); // Athletes
	CheckBoxWidget liveUsersItem = new CheckBoxWidget("", Translations.getLine(707)); // Live users
	CheckBoxWidget friendsItem = new CheckBoxWidget("", Translations.getLine(709)); // Friends

	/**
	 * Constructs the map settings dialog with all UI components.
	 */
	public MapSettingsDialog() {
		super("",
				Translations.getLine(704),
				"-",
				Translations.getLine(18),
				Translations.getLine(73));

		addItem(new RulerWidget("", null, app.text.TextFormat.appendLocalized(806, new StringBuilder(), ':')));

		// Find selected source
		String selectedSource = settings.getString("osmTilesType",
				mapConfig.getDefaultSource().dirName);

		// A stored key no longer in the registry falls back to the default source. For example, a
		// stored "foo" with no entry makes the default source's box the one checked.
		MapSourceInfo src = mapConfig.getSource(selectedSource);
		if (src == null) {
			src = mapConfig.getDefaultSource();
		}

		// Find if osm is selected
		boolean showOsm = settings.getBoolean("showOpenStreetMap", true);

		// Add first item, "none" in a tile source means no OpenStreetMap!
		noTilesItem.setChecked2(!showOsm);
		// The none item is added first and is checked only when the stored showOpenStreetMap flag
		// is false.
		addItem(noTilesItem);
		tileItems.add(noTilesItem);

		// One item per tile source
		for (String key : (Vector<String>) mapConfig.getKeys()) {
			MapSourceInfo oti = mapConfig.getSource(key);

			String gameName = oti.name;

			// A source with a null urlPattern is labelled online.
			if (oti.urlPattern != null && oti.urlPattern.startsWith("ratlas://")) {
				gameName += " (ratlas)";
			} else {
				gameName += " (online)";
			}

			CheckBoxWidget item = new CheckBoxWidget(key, gameName);

			// A source box is checked only while the online map is shown, so with the flag off
			// none of them start checked.
			if (key.equals(src.dirName) && showOsm) {
				item.setChecked2(true);
				selectedTiles = item;
			}

			addItem(item);
			tileItems.add(item);
		}

		// If no source item matched, the none item becomes the checked selection so the group
		// never starts empty. This only changes the display; the stored showOpenStreetMap value is
		// not rewritten here.
		if (selectedTiles == null) {
			selectedTiles = (CheckBoxWidget) noTilesItem;
			((CheckBoxWidget) noTilesItem).setChecked2(true);
		}

		// Indents the button beneath the source list.
		tileSettingsButton.setLeftOffset(ActionDispatcher.dp(10));
		addItem(tileSettingsButton);

		// Overlay options
		addItem(new RulerWidget("", null, ""));
		osmHeader.setTextStyle(1);
		addItem(osmHeader);

		// Overlay boxes default to checked when the profile has no value, while the online
		// download boxes below default to unchecked.
		mapImagesItem.setChecked2(settings.getBoolean("showMapImages", true));
		addItem(mapImagesItem);

		itmItem.setChecked2(settings.getBoolean("showITM", true));
		addItem(itmItem);

		pausesItem.setChecked2(settings.getBoolean("showPauses", true));
		addItem(pausesItem);

		naviInfoItem.setChecked2(settings.getBoolean("showNaviInfo", true));
		addItem(naviInfoItem);

		lapsItem.setChecked2(settings.getBoolean("showLaps", true));
		addItem(lapsItem);

		waypointsItem.setChecked2(settings.getBoolean("showWaypoints", true));
		addItem(waypointsItem);

		gridItem.setChecked2(settings.getBoolean("showGrid", true));
		addItem(gridItem);

		// Online overlay options
		addItem(new RulerWidget("", null, ""));
		overlaysHeader.setTextStyle(1);
		addItem(overlaysHeader);

		downloadHeader.setTextStyle(2);

		downloadHeader.setLeftOffset(ActionDispatcher.dp(10));
		addItem(downloadHeader);

		wikipediaItem.setChecked2(settings.getBoolean("wikipediaAutomaticDownload", false));
		addItem(wikipediaItem);

		downloadButton.setLeftOffset(ActionDispatcher.dp(10));
		addItem(downloadButton);

		placemarksItem.setChecked2(settings.getBoolean("onlinePlacemarksAutomaticDownload", false));
		addItem(placemarksItem);

		athletesItem.setChecked2(settings.getBoolean("onlineAthletesDownload", false));
		addItem(athletesItem);

		// The two indented sub-options are stored independently of the athletes box; nothing here
		// disables them when athletes is unchecked.
		liveUsersItem.setChecked2(settings.getBoolean("onlineAthletesDownloadOnlyLiveUsers", false));
		liveUsersItem.setTextStyle(2);
		liveUsersItem.setLeftOffset(ActionDispatcher.dp(10));
		addItem(liveUsersItem);

		friendsItem.setChecked2(settings.getBoolean("onlineAthletesDownloadOnlyFriends", false));
		friendsItem.setTextStyle(2);
		friendsItem.setLeftOffset(ActionDispatcher.dp(10));
		addItem(friendsItem);
	}

	/**
	 * Handles user interactions with menu items and buttons.
	 * @param widget Component that was selected
	 */
	@Override
	public final void onComponent(Component widget) {
		// Scrolling is left entirely to the base list.
		if (widget == upButton || widget == downButton) {
			super.onComponent(widget);
			return;
		}

		// Only the overlay and download boxes are saved here, because tile choices were already
		// written when clicked.
		if (widget == rightButton) {
			UserProfile set = SessionController.getInstance().getRecorder();
			set.setParameter("showMapImages", String.valueOf(mapImagesItem.isChecked()));
			set.setParameter("showITM", String.valueOf(itmItem.isChecked()));
			set.setParameter("showPauses", String.valueOf(pausesItem.isChecked()));
			set.setParameter("showNaviInfo", String.valueOf(naviInfoItem.isChecked()));
			set.setParameter("showLaps", String.valueOf(lapsItem.isChecked()));
			set.setParameter("showWaypoints", String.valueOf(waypointsItem.isChecked()));
			set.setParameter("showGrid", String.valueOf(gridItem.isChecked()));
			set.setParameter("wikipediaAutomaticDownload", String.valueOf(wikipediaItem.isChecked()));
			set.setParameter("onlinePlacemarksAutomaticDownload", String.valueOf(placemarksItem.isChecked()));
			set.setParameter("onlineAthletesDownload", String.valueOf(athletesItem.isChecked()));
			set.setParameter("onlineAthletesDownloadOnlyLiveUsers", String.valueOf(liveUsersItem.isChecked()));
			set.setParameter("onlineAthletesDownloadOnlyFriends", String.valueOf(friendsItem.isChecked()));

			// Called after all parameters are written, so anything the release triggers sees the
			// new values.
			MainController.getInstance().releaseMap();

			// A parent takes priority over the listener; with neither set, the dialog stays on
			// screen.
			if (parent != null) {
				ActionDispatcher.getInstance().show(parent, true);
			} else if (listener != null) {
				listener.onAction(id, true);
			}
		} else if (widget == leftButton) {
			// Passing this as parent lets the opened screen come back to this dialog.
			app.ui.Widget dialog = new MapSettingsScreen();
			dialog.setParent(this);
			ActionDispatcher.getInstance().show(dialog, true);
		} else if (widget == tileSettingsButton) {
			// Find if osm is selected
			boolean showOsm = settings.getBoolean("showOpenStreetMap", true);

			if (!showOsm) {
				return;
			}

			// Find selected source
			String selectedSource = settings.getString("osmTilesType",
					mapConfig.getDefaultSource().dirName);


			MapSourceInfo mapSource = mapConfig.getSource(selectedSource);
			// Unlike the constructor, an unknown stored source is ignored here rather than
			// replaced by the default.
			if (mapSource == null) {
				return;
			}

			String url = mapSource.urlPattern;
			if (url != null && url.startsWith("ratlas://")) {
				app.ui.Widget screen = new RatlasFileScreen(mapSource);
				screen.setParent(this);
				ActionDispatcher.getInstance().show(screen, true);
			} else {
				app.ui.Widget screen = new OfflineMapScreen(mapSource);
				screen.setParent(this);
				ActionDispatcher.getInstance().show(screen, true);
			}
		} else if (widget instanceof CheckBoxWidget && tileItems.contains(widget)) {
			// The previous pick is unchecked first, so clicking the already selected item unchecks
			// it and the loop below checks it again.
			if (selectedTiles != null) {
				selectedTiles.setChecked2(false);
			}

			CheckBoxWidget cb = (CheckBoxWidget) widget;
			String source = cb.getId();
			// Choosing none only turns the online map off; osmTilesType keeps the last source.
			if (cb == noTilesItem) {
				// Disable online map
				settings.setParameter("showOpenStreetMap", "false");
				source = noTilesItem.getId();
			} else {
				//Enable online map
				noTilesItem.setChecked2(false);
				settings.setParameter("showOpenStreetMap", "true");

				// And select the tile source
				settings.setParameter("osmTilesType", source);

				// The cache is reset only when a real source is chosen, never for none.
				SessionController.getInstance().getUploader().getCache().reset(source);
			}

			// Update lists (only tile source items, the overlay check boxes share the empty id)
			Iterator i = items.iterator();
			while (i.hasNext()) {
				Component widget2 = (BaseButton) i.next();
				if (widget2 instanceof CheckBoxWidget && tileItems.contains(widget2)
						&& source.equals(widget2.getId())) {
					selectedTiles = (CheckBoxWidget) widget2;
					selectedTiles.setChecked2(true);
				}
			}
		} else if (widget == downloadButton) {
			// The progress indicator is shown before the thread starts.
			ProgressDialogHelper.showProgress();
			(new ProfileDialogThread(this)).start();
		}
	}

	/**
	 * Handles hardware key presses (back button support).
	 * @param key Key code
	 * @param keyAction Action type
	 * @param shifted Whether shift modifier is active
	 * @return true if the key press was handled
	 */
	@Override
	public final boolean onKeyPress(char key, int keyAction, boolean shifted) {
		// Key action 4 fires the left button as if it were tapped; without a left button, the key
		// goes to the base class.
		if (keyAction == 4) {
			if (this.leftButton != null) {
				this.leftButton.notifyListener();
				return true;
			}
		}
		return super.onKeyPress(key, keyAction, shifted);
	}
}
