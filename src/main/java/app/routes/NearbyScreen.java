/*
 * Turns a Vector of PingResult objects into list rows showing each user's name and distance from
 * the current position, with the result's time and message as subtitle. Rows are added in the
 * Vector's order, so the selected row index points straight into items2 when a row is tapped and a
 * NavigationMenu is opened for that user. Navigation buttons, the right button and non-button
 * components go to the default list handling.
 */
package app.routes;

import app.core.ActionDispatcher;
import app.core.Component;
import geo.GeoMath;
import app.geo.GeoPoint2;
import app.select.Widget;
import app.tracking2.PingResult;
import app.navigation.NavigationMenu;
import app.ui.PagedListView;
import app.util.UnitFormat;
import app.widget.BaseButton;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Lists the given results with their distance from the current position
 * and their last update.
 */
public final class NearbyScreen extends PagedListView {

    HashMap itemsByName = new HashMap<>();
    Vector items2;

    public NearbyScreen(Vector vector) {
        super("", i18n.Translations.getLine(515), "", i18n.Translations.getLine(164), i18n.Translations.getLine(73));
        items2 = vector;
        setItemHeight(28);
        GeoPoint2 myLocation = app.session.SessionController.getInstance().getLocationSource().getPosition();
        for (Iterator it = vector.iterator(); it.hasNext();) {
            PingResult result = (PingResult) it.next();
            // A later result with the same name replaces the earlier one in the map, while both
            // still get a row.
            itemsByName.put(result.user.name, result);
            // The distance is divided by 1000 before formatting, so 2345 becomes 2.345 and is
            // shown with two decimals.
            double distance = GeoMath.distance(
            		myLocation.latitude, myLocation.longitude, result.user.position.latitude, result.user.position.longitude);
            Widget item = new Widget(result.user.name, "usdl", result.user.name + " - "
            		+ UnitFormat.formatDistanceTwoDecimals(distance / 1000.0) + " "
            		+ UnitFormat.distanceUnitLabel());
            item.setTextScale(0.4f);
            // A position of exactly 0,0 is treated as unknown and gets a fixed subtitle instead of
            // time and message.
            if (result.user.position.latitude == 0.0 && result.user.position.longitude == 0.0) {
                item.setSubtitle(i18n.Translations.getLine(517));
            } else {
                item.setSubtitle(UnitFormat.formatDateTime(result.time, false)
                		+ " " + result.message);
            }
            addItem(item);
        }
    }

    public final void onComponent(Component component) {
        if (component == rightButton || component == upButton ||
        	component == downButton || !(component instanceof BaseButton)) {
            super.onComponent(component);
            return;
        }
        // An index outside items2 ignores the tap.
        if (selectedIndex < 0 || selectedIndex >= items2.size()) {
            return;
        } else {
            PingResult result = (PingResult) items2.elementAt(selectedIndex);
            ActionDispatcher.getInstance().show(new NavigationMenu(result.user, false), true);
            return;
        }
    }

    public final boolean onKeyPress(char keyChar, int keyId, boolean flagValue) {
        if (keyId == 4 && rightButton != null) {
            rightButton.notifyListener();
            return true;
        }
        return super.onKeyPress(keyChar, keyId, flagValue);
    }
}
