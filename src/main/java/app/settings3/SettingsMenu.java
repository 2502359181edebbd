/*
 * Shows the settings grid and opens the matching settings screen when an entry is chosen.
 * onComponent maps the entry id to a new screen instance, and launchDialog makes this grid its
 * parent and displays it. Ids with no match go to ItemGrid's own handling.
 */
package app.settings3;

import app.ui.ItemGrid;
import app.ui.PagedListView;
import config.AppConfig;
import i18n.Translations;
import app.core.ActionDispatcher;
import app.core.Component;

public final class SettingsMenu extends ItemGrid
{
	public SettingsMenu()
	{
		super(Translations.getLine(189));
		addItem("settingsDialog", "itdl", Translations.getLine(263));
		addItem("userConfigDialog", "usdl", Translations.getLine(265));
		addItem("gpsConfigDialog", "gpsdl", Translations.getLine(264));
		addItem("hrmConfigDialog", "blesensor", Translations.getLine(845));
		// The wear entry is added only when AppConfig.retryCount is not 4; without it the grid has
		// no "androidWearConfigDialog" item.
		if(AppConfig.retryCount != 4) addItem("androidWearConfigDialog", "android_wear", "Android|Wear");
		addItem("mapSettingsDialog", "madl", Translations.getLine(266));
		addItem("diagramSettingsDialog", "redl", Translations.getLine(267));
		addItem("routingConfigDialog", "nadl", Translations.getLine(625));
	}
	
	final void launchDialog(app.ui.Widget w)
	{
		w.setParent(this);
		ActionDispatcher.getInstance().show(w, true);
	}

	@Override
	public final void onComponent(Component w)
	{
		// Each choice builds a new screen instance, so no screen fields carry over between visits.
		PagedListView dialog;
		String comp = w.getId();
		
		if("mapSettingsDialog".equals(comp))
			dialog = new MapSettingsScreen();
		else if("diagramSettingsDialog".equals(comp))
			dialog = new DiagramConfigScreen(null);
		else if("gpsConfigDialog".equals(comp))
			dialog = new GpsConfigScreen();
		else if("hrmConfigDialog".equals(comp))
			dialog = new HrmConfigScreen();
		else if("androidWearConfigDialog".equals(comp))
			dialog = new AndroidWearConfigMenu();
		else if ("userConfigDialog".equals(comp))
			dialog = new UserConfigScreen();
		else if("settingsDialog".equals(comp))
			dialog = new SettingsScreen();
		else if("routingConfigDialog".equals(comp))
			dialog = new RoutingSettingsScreen();
		else {
			super.onComponent(w);
			return;
		}
		launchDialog(dialog);
	}

}
