/*
 * Lists downloadable routes as selectable buttons, each subtitled with its distance from a
 * reference point and its own length. Routes are indexed by their link, which is also the button
 * id, so a clicked button leads back to its route. Selecting one shows a confirmation screen with
 * the action "loadRouteFromURL". loadSelectedRoute then starts a RouteLoader thread that reads
 * routesById and selectedId, so a selection must set selectedId before loading.
 */
package app.routes;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import app.dialog.ProgressDialogHelper;
import app.select.Widget;
import app.session.SessionController;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.upload.DownloadableRoute;
import app.util.UnitFormat;
import i18n.Translations;
import geo.GeoMath;
import app.text.Strings;
import app.text.Localizer;
import app.geo.GeoPoint2;
import app.core.ActionDispatcher;
import app.core.Component;
import app.widget.BaseButton;

public final class DownloadableRouteList extends PagedListView {

    /**
     * Maps each route's link to the route; onComponent and RouteLoader look routes up here by
     * widget id. With duplicate links the last route wins, but both still get a list item.
     */
    HashMap routesById = new HashMap();
    GeoPoint2 origin;
    String selectedId;

    public DownloadableRouteList(Vector routes, String applicationCode, GeoPoint2 position) {
        super("downloadableRouteSelect", Translations.getLine(165), "", Translations.getLine(88), null);
        this.setItemHeight(28);
        // With no position given, the current position from the session's location source becomes
        // the distance origin, kept in origin for the detail text.
        if (position == null) {
            position = SessionController.getInstance().getLocationSource().getPosition();
        }
        this.origin = position;
        for (Enumeration e = routes.elements(); e.hasMoreElements();) {
            DownloadableRoute rd = (DownloadableRoute) e.nextElement();
            routesById.put(rd.link, rd);
            // The GeoMath.distance result is divided by 1000 before formatting, the same scaling
            // applied to rd.length in the subtitle.
            double d = GeoMath.distance(position.latitude, position.longitude, rd.position.latitude, rd.position.longitude);
            Widget menuItem = new Widget(rd.link, Strings.concat("sp_", applicationCode), rd.name);
            menuItem.setTextScale(0.4F);
            menuItem.setSubtitle(UnitFormat.formatDistanceTwoDecimals(d / 1000) + " " + UnitFormat.distanceUnitLabel()
                    + " " + Translations.getLine(512) + ", "
                    + Translations.getLine(513) + ": " + UnitFormat.formatDistanceTwoDecimals(rd.length / 1000.0) + " " + UnitFormat.distanceUnitLabel());
            addItem(menuItem);
        }
    }

    @Override
    public void onComponent(Component c) {
        // Any BaseButton other than the four navigation buttons is treated as a route item whose
        // id is the route link.
        if (c != leftButton && c != rightButton && c != this.upButton && c != this.downButton && c instanceof BaseButton) {
            this.selectedId = c.getId();
            DownloadableRoute rr = (DownloadableRoute) routesById.get(this.selectedId);
            double d = GeoMath.distance(this.origin.latitude, this.origin.longitude, rr.position.latitude, rr.position.longitude);
            String description = rr.description;
            // A missing or empty description falls back to a translated line; otherwise HTML is
            // stripped from it before it is shown.
            if (description == null || description.length() == 0) {
                description = Translations.getLine(75);
            }
            else {
                description = UnitFormat.stripHtml(rr.description);
            }
            String s = rr.name + ", " + UnitFormat.formatDistanceTwoDecimals(d / 1000) + " " + UnitFormat.distanceUnitLabel()
                    + " " + Translations.getLine(512) + ", " + Translations.getLine(513) + " "
                    + UnitFormat.formatDistanceTwoDecimals(rr.length / 1000.0) + " " + UnitFormat.distanceUnitLabel()
                    + ", " + description;
            MenuScreen mdi = new MenuScreen(2, "loadRouteFromURL", Translations.getLine(514),
                    Localizer.format(514, new StringBuilder().append(s).append(" - ")));
            mdi.setParent(this);
            ActionDispatcher.getInstance().show(mdi, true);
        } else {
            super.onComponent(c);
        }
    }

    /**
     * Progress is shown before the loader starts; RouteLoader dismisses it on each of its return
     * paths.
     */
    public void loadSelectedRoute() {
        ProgressDialogHelper.showProgress();
        new RouteLoader(this).start();
    }

    @Override
    public boolean onKeyPress(char c, int code, boolean longPress) {
        // Key code 4 fires the left button's listener when that button exists; otherwise the key
        // goes to the superclass.
        if (code == 4) {
            if (this.leftButton != null) {
                this.leftButton.notifyListener();
                return true;
            }
        }
        return super.onKeyPress(c, code, longPress);
    }
}
