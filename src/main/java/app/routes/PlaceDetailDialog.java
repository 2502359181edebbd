/*
 * Shows one place result as read-only rows (name, description, latitude, longitude and distance
 * from the current position), followed by three action buttons. The map button passes the place
 * position to the map and opens the map screen. The navigate button opens a NavigationMenu on an
 * unsaved waypoint, and the walk button stores a waypoint and confirms it. Both waypoint actions
 * need AppConfig.retryCount of at least 5 and otherwise show a message. The left button returns to
 * the parent set by the caller.
 */
package app.routes;

import app.main.MainController;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.upload.DownloadableRoute;
import app.util.UnitFormat;
import app.waypoints.Waypoint;
import config.AppConfig;
import i18n.Translations;
import geo.GeoMath;
import app.geo.GeoPoint2;
import app.navigation.NavigationMenu;
import app.core.ActionDispatcher;
import app.core.Component;

public final class PlaceDetailDialog extends PagedListView {

    DownloadableRoute placeInfo;
    Widget mapRouteButton;
    Widget navigateRouteButton;
    Widget walkRouteButton;

    public PlaceDetailDialog(DownloadableRoute placeInfo) {
        super("", Translations.getLine(635), "-", Translations.getLine(634), Translations.getLine(88));
        String field;

        this.placeInfo = placeInfo;
        field = placeInfo.name;
        addItem(new RulerWidget("", null, field));

        field = placeInfo.description;
        addItem(new RulerWidget("", null, field));

        StringBuilder builder = new StringBuilder();
        // appendColorName writes its translated label and ": " into the builder, which is then
        // extended with the formatted latitude; the longitude row repeats this pattern.
        TrackColors.appendColorName(392, builder, ": ");
        field = builder.append(UnitFormat.formatLatitude(placeInfo.position.latitude)).toString();
        addItem(new RulerWidget("", null, field));

        StringBuilder builder1 = new StringBuilder();
        TrackColors.appendColorName(393, builder1, ": ");
        field = builder1.append(UnitFormat.formatLongitude(placeInfo.position.longitude)).toString();
        addItem(new RulerWidget("", null, field));

        // Double.MAX_VALUE marks an unknown distance: a current position of exactly 0,0 counts as
        // no fix, and the row then shows "??" in place of a number.
        double dist = Double.MAX_VALUE;
        GeoPoint2 p1 = SessionController.getInstance().getLocationSource().getPosition();
        if (p1.latitude != 0 || p1.longitude != 0) {
            GeoPoint2 p2 = placeInfo.position;
            dist = GeoMath.distance(p2.latitude, p2.longitude, p1.latitude, p1.longitude);
        }
        field = "" + (dist == Double.MAX_VALUE ? "??" : UnitFormat.formatDistanceTwoDecimals(dist / 1000));
        field = field + " " + UnitFormat.distanceUnitLabel() + " " + Translations.getLine(512);
        addItem(new RulerWidget("", null, field));

        // Button labels are wrapped in angle brackets, and appendColorName's returned string is
        // used as the text.
        field = TrackColors.appendColorName(630, new StringBuilder("<"), ">");
        addItem(mapRouteButton = new Widget("", "madl", field));

        field = TrackColors.appendColorName(173, new StringBuilder("<"), ">");
        addItem(navigateRouteButton = new Widget("", "nadl", field));

        field = TrackColors.appendColorName(636, new StringBuilder("<"), ">");
        addItem(walkRouteButton = new Widget("", "wadl", field));
    }

    @Override
    public void onComponent(Component c) {
        // The left button returns at once, so none of the button checks below run for it.
        if (c == leftButton) {
            ActionDispatcher.getInstance().show(parent, true);
            return;
        }
        // After this block, control goes on to the if/else chain below; the map button matches
        // neither other button there, so super.onComponent also receives it.
        if (c == mapRouteButton) {
            MainController mc = MainController.getInstance();
            // Map mode is set to "Free" in the recorder's parameters before the place position
            // goes to setMapRoute and the map screen opens.
            mc.setMapMarker(2, null);
            SessionController.getInstance().getRecorder().setParameter("mapMode", "Free");
            mc.setMapRoute(placeInfo.position);
            mc.openScreen("map"); // open map screen
        }
        if (c == navigateRouteButton) {
            // Both waypoint actions build the same waypoint: the place name, a description of
            // "name, place description", kind "PPL" and the place position.
            if (AppConfig.retryCount >= 5) {
                Waypoint w = new Waypoint();
                w.name = placeInfo.name;
                w.description = w.name + ", " + placeInfo.description;
                w.kind = "PPL";
                w.position = placeInfo.position;
                // The waypoint is opened in a NavigationMenu and is not stored. The walk button
                // stores its waypoint instead.
                w.type = 5;
                NavigationMenu ws = new NavigationMenu(w, false);
                ActionDispatcher.getInstance().show(ws, true);
                return;
            }
            else {
                ActionDispatcher.getInstance().showMessage(Translations.getLine(613), Translations.getLine(733));
            }
        }
        else if (c == walkRouteButton) {
            if (AppConfig.retryCount >= 5) {
                Waypoint w = new Waypoint();
                w.name = placeInfo.name;
                w.description = w.name + ", " + placeInfo.description;
                w.kind = "PPL";
                w.position = placeInfo.position;
                // The waypoint is added to the session store, then a confirmation screen with the
                // action "returnToParent" is shown, parented to this dialog.
                SessionController.getInstance().getStore().add(w);
                MenuScreen inf = new MenuScreen(1, "returnToParent", Translations.getLine(153), Translations.getLine(637));
                inf.setParent(this);
                ActionDispatcher.getInstance().show(inf, true);
            }
            else {
                ActionDispatcher.getInstance().showMessage(Translations.getLine(613), Translations.getLine(733));
            }
        }
        else {
            super.onComponent(c);
        }
    }

    @Override
    public boolean onKeyPress(char c, int code, boolean longPress) {
        // Key code 4 fires the right button's listener when that button exists.
        if (code == 4) {
            if (this.rightButton != null) {
                this.rightButton.notifyListener();
                return true;
            }
        }
        return super.onKeyPress(c, code, longPress);
    }
}
