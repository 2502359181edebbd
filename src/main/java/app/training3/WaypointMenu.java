package app.training3;

import app.core.ActionDispatcher;
import app.core.Component;
import app.editor.WaypointEditor;
import app.gpx.GpxParser;
import app.gpx.GpxWaypoint;
import app.select.RulerWidget;
import app.select.Widget;
import app.session.SessionController;
import app.tracking2.TrackColors;
import app.ui.PagedListView;
import app.util.AltitudeUnit;
import app.waypoints.NameComparator;
import app.waypoints.Waypoint;
import app.waypoints.WaypointList;
import config.AppConfig;
import i18n.Translations;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

/**
 * Lists the stored waypoints sorted by name, skipping the USR, TPA and WIK kinds and type 5. In
 * editable mode a row opens the editor; otherwise it opens a dialog, and a ruler and an optional
 * GPX export row follow the waypoints.
 */
public final class WaypointMenu extends PagedListView {

    /**
     * Static so the last selection survives reopening the menu. It is restored only when it lies
     * within 1..items.size()-1.
     */
    static int pendingIndex = 0;

    Vector waypoints = new Vector();

    boolean editable;

    Widget gpxItem;

    public WaypointMenu(boolean editable) {
        super("", Translations.getLine(59), "-", Translations.getLine(editable ? 164 : 89), Translations.getLine(73));

        this.editable = editable;

        WaypointList sl = SessionController.getInstance().getStore();

        // The lock is held across both the sort and the walk, so the loop sees the order the sort
        // produced.
        synchronized (sl) {

            synchronized (sl) {
                Collections.sort(sl, new NameComparator());
            }

            for (Waypoint p : (Iterable<Waypoint>) sl) {
                // user, third-party, wiki and type 5 waypoints are not listed
                if ("USR".equals(p.kind) || "TPA".equals(p.kind)
                        || "WIK".equals(p.kind) || p.type == 5)
                    continue;

                Widget item = new Widget("", "wp_" + p.kind,
                        p.name);
                addItem(item);
                // Rows and the waypoints vector grow together, so row i maps to waypoints element
                // i. The ruler and GPX rows come after all of them.
                waypoints.add(p);
            }

        }

        if (editable) {
            // With nothing to edit, the right button's action moves to the left slot. Back (key 4)
            // then does nothing here, because rightButton is null.
            if (waypoints.size() == 0) {
                leftButton = rightButton;
                rightButton = null;
            }
        }

        if (pendingIndex > 0 && pendingIndex < items.size()) {
            setSelectedIndex(pendingIndex);
        }

        if (!editable) {
            addItem(new RulerWidget("", null, ""));

            // The export row needs at least one waypoint and a retryCount of 6 or more.
            if (waypoints.size() > 0 && AppConfig.retryCount >= 6)
                addItem(gpxItem = new Widget("", "GPX", TrackColors.appendColorName(299, android.support.v4.media.i_2.a("<"), ">")));
        }

    }

    @Override
    public final void onComponent(Component component) {

        // Stored before any branch runs so that a rebuilt menu can reselect this row.
        pendingIndex = selectedIndex;

        if (component == gpxItem) {
            // Only the name, latitude and longitude of each listed waypoint are exported.
            Vector gpx = new Vector();

            for (Waypoint p : (Vector<Waypoint>) waypoints) {
                GpxWaypoint w = new GpxWaypoint();
                w.name = p.name;
                w.point.latitude = p.position.lat;
                w.point.longitude = p.position.lon;

                gpx.add(w);
            }

            GpxParser parser = new GpxParser();
            parser.setWaypoints(gpx);

            // Builds the exports directory, the platform separator and "waypoints.gpx", e.g.
            // "exports/waypoints.gpx" on a '/' system.
            String filename = AltitudeUnit.appendCharAndString(
                    new StringBuilder().append(SessionController.getInstance().getExportsDirectory()),
                    File.separatorChar, "waypoints.gpx");
            // A null result means success; any other value is the error text shown to the user.
            String err = parser.write(filename);

            String msg;

            // In the success message each backslash in the path gets a trailing space.
            if (err == null)
                msg = Translations.getLine(300).replace("$f", filename.replace(
                        "\\", "\\ "));

            else
                msg = Translations.getLine(301) + " " + err;

            ActionDispatcher.getInstance().showMessage("waypointsDialog", Translations
                    .getLine(218), msg);

            return;
        }

        if (component instanceof Widget) {
            // Relies on waypoint rows preceding every other row, so the selected index maps into
            // the waypoints vector.
            Waypoint p = (Waypoint) waypoints.elementAt(pendingIndex);

            if (editable)
                ActionDispatcher.getInstance().open(new WaypointEditor(p, false), true);
            else
                ActionDispatcher.getInstance().open(new WaypointDialog(p, true), true);
            return;
        }

        // A null waypoint asks the dialog to create a new one.
        if (component == leftButton && !editable) {
            ActionDispatcher.getInstance().open(new WaypointDialog(null, false), true);
            return;
        }

        if (component == leftButton && editable) {
            if (waypoints.size() > 0) {
                Waypoint p = (Waypoint) waypoints.elementAt(selectedIndex);
                ActionDispatcher.getInstance().open(new WaypointEditor(p, false), true);
                return;
            }
        }

        super.onComponent(component);
    }

    @Override
    public final boolean onKeyPress(char c, int key_code, boolean up) {
        // Key code 4 is the Android back key; it acts as the right button.
        if (key_code == 4 && rightButton != null) {
            rightButton.click();
            return true;
        }

        return super.onKeyPress(c, key_code, up);
    }
}
