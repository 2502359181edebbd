/*
 * Builds a grid titled by a translated line and fills it with six entries, each pairing an action
 * id and a short code with a translated label, in the order added.
 */
package app.training3;

import app.ui.ItemGrid;
import i18n.Translations;

/**
 * Grid view showing shortcut commands for route, waypoint, and navigation actions.
 */
public final class DialogRegistry extends ItemGrid {

	public DialogRegistry() {
		super(Translations.getLine(182));
		addItem("selectRouteDialog", "nadl", Translations.getLine(166));
		addItem("createRouteDialog", "edde", Translations.getLine(950));
		addItem("selectWaypointDialog", "wadl", Translations.getLine(167));
		addItem("navigateBack", "blb", Translations.getLine(615));
		addItem("searchPlace", "plac", Translations.getLine(631));
		addItem("resetNavigation", "resetNavigation",
				Translations.getLine(170));
	}
}
