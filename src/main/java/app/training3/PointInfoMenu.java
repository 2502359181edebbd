package app.training3;

import app.browser.Browser;
import app.core.ActionDispatcher;
import app.core.Component;
import app.geo.GeoPoint2;
import app.geo.PixelCoords;
import app.navigation.NavigationMenu;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.sport.MapPainter;
import app.sport.TaggedValue;
import app.tracking2.TrackColors;
import app.ui.MenuScreen;
import app.ui.PagedListView;
import app.util.UnitFormat;
import app.waypoints.Waypoint;
import config.AppConfig;
import geo.GeoMath;
import i18n.Translations;
import location.LocationProvider;

/**
 * Menu of a point on the map: a waypoint that was tapped, a place, or a map position. It shows
 * the point and offers to navigate to it, to store it as a waypoint (or edit the stored one), its
 * description and its web page.
 */
public final class PointInfoMenu extends PagedListView {
    Waypoint waypoint;
    TaggedValue hitResult;
    boolean stored;
    Widget navigateItem, waypointItem, detailsItem, browserItem;

    public PointInfoMenu() {
        super("", Translations.getLine(153), "-", Translations.getLine(73), null);
    }

    public final void setWaypoint(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    /**
     * What the last map press hit: a stored waypoint (code 2), the position (code 1), or null.
     */
    public final TaggedValue getHitResult() {
        return hitResult;
    }

    /**
     * The map was pressed at (x, y), relative to the panel with y counting down from its top;
     * (-1, -1) is the centre of the map, where its cursor is. A waypoint drawn there is taken, else
     * the position, and the items are built.
     */
    public final void onMapPress(MapPainter painter, int x, int y) {
        hitResult = x < 0 ? null : painter.hitTest(true, x, y);
        if (hitResult != null && hitResult.code == 2) {
            waypoint = (Waypoint) hitResult.payload;
        } else {
            waypoint = new Waypoint();
            // The painter's y axis runs upwards.
            waypoint.position = x < 0 ? painter.getCenter()
                    : painter.toGeoPoint(new PixelCoords(x, painter.getHeight() - y), LocationProvider.getPoint(false));
        }
        buildInfoItems();
    }

    public final void buildInfoItems() {
        synchronized (items) {
            items.clear();
            itemCount = 0;
        }
        stored = SessionController.getInstance().getStore().contains(waypoint);
        String name = waypoint.name == null || waypoint.name.length() == 0 ? Translations.getLine(629) : waypoint.name;
        addItem(new RulerWidget("", "wp_" + waypoint.kind, name));
        GeoPoint2 position = waypoint.position;
        addItem(new RulerWidget("", null,
                UnitFormat.formatLatitude(position.latitude) + " " + UnitFormat.formatLongitude(position.longitude)));
        GeoPoint2 current = SessionController.getInstance().getLocationSource().getPosition();
        // A current position of exactly 0,0 is no fix.
        if (!current.isZero()) {
            double distance = GeoMath.distance(position.latitude, position.longitude, current.latitude, current.longitude);
            addItem(new RulerWidget("", null, UnitFormat.formatDistanceTwoDecimals(distance / 1000.0) + " "
                    + UnitFormat.distanceUnitLabel() + " " + Translations.getLine(512)));
        }
        addItem(new RulerWidget("", null, ""));
        addItem(navigateItem = new Widget("", "nadl", TrackColors.appendColorName(173, new StringBuilder("<"), ">")));
        addItem(waypointItem = new Widget("", "wadl", TrackColors.appendColorName(stored ? 153 : 96, new StringBuilder("<"), ">")));
        detailsItem = null;
        if (waypoint.description != null && waypoint.description.length() > 1) {
            addItem(detailsItem = new Widget("", "list", TrackColors.appendColorName(690, new StringBuilder("<"), ">")));
        }
        browserItem = null;
        if (waypoint.key != null && waypoint.key.length() > 5) {
            addItem(browserItem = new Widget("", "wikipedia", TrackColors.appendColorName(548, new StringBuilder("<"), ">")));
        }
    }

    @Override
    public final void onComponent(Component component) {
        app.ui.Widget next = null;
        if (component == navigateItem) {
            // Navigation needs the licence level that the waypoint dialog asks for.
            if (AppConfig.retryCount < 5) {
                ActionDispatcher.getInstance().showMessage(Translations.getLine(613), Translations.getLine(733));
                return;
            }
            next = new NavigationMenu(waypoint, false);
        } else if (component == waypointItem) {
            // A new waypoint is added to the store when the dialog is confirmed.
            next = new WaypointDialog(waypoint, stored);
        } else if (component == detailsItem) {
            next = new MenuScreen(1, "returnToParent", waypoint.name, waypoint.description);
            next.setParent(this);
        } else if (component == browserItem) {
            Browser.open(waypoint.key, false);
            return;
        }
        if (next != null) {
            ActionDispatcher.getInstance().show(next, true);
            return;
        }
        super.onComponent(component);
    }

    @Override
    public final boolean onKeyPress(char c, int keyCode, boolean longPress) {
        // Back acts as the back button.
        if (keyCode == 4) {
            leftButton.notifyListener();
            return true;
        }
        return super.onKeyPress(c, keyCode, longPress);
    }
}
