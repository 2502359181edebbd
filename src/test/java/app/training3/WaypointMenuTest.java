/*
 * Walks the waypoint screens through taps on screen coordinates and checks the result after each
 * step. It looks at the shown dialog, the waypoints.xml file in the session's base folder, the
 * places search of the web service, the map overlay's painter and the waypoint store. A GPS fix at
 * 50.1, 8.6 gives the new waypoint its position. The later longitude edit to 8.61 lets the upload
 * and map checks tell the waypoint apart from that fix.
 */
package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.map.ui.MapOverlay;
import app.metrics.MetricRegistry;
import app.session.SessionController;
import app.waypoints.Waypoint;
import de.alsanor.rungps_lite.AppHarness;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Waypoints: Menu, Waypoints, "New" and OK store one at the current position under the
 * default name; it is opened from the list, its longitude edited, uploaded to the web portal (the
 * stand-in) for the signed-in user, shown on the map and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class WaypointMenuTest
{
    @Test
    public void createsUploadsShowsAndDeletesAWaypoint() throws Exception
    {
        AppHarness.startSignedIn("anna", "secret");
        AppHarness.gps(50.1, 8.6, 100, 0);
        openWaypoints();
        // The same spot is tapped twice, first for New and then for OK on the dialog that follows.
        AppHarness.tap(60, 615);
        AppHarness.tap(60, 615);
        assertTrue(AppHarness.current() instanceof WaypointMenu);
        File file = new File(SessionController.getInstance().getBaseDir(), "waypoints.xml");
        // The store is already on disk at this point, so the default name can be read back from
        // the file.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Waypoint 1"));

        AppHarness.tap(180, 65);
        AppHarness.tap(180, 315);
        // Typed as E 8.61, the longitude has to come out as 8.61 both in the upload and on the
        // map.
        AppHarness.answerPrompt("E 8.61");
        AppHarness.tap(345, 448);
        AppHarness.tap(180, 413);
        // Two seconds of idling let the upload finish before the service is queried.
        AppHarness.idle(2);
        String places;
        // The name is sent Base64-encoded in the search query.
        try (InputStream in = new URL("https://www.service.example/services/geoname/search.jsp?name="
                + Base64.getEncoder().encodeToString("Waypoint".getBytes("UTF-8"))).openStream())
        {
            places = new String(in.readAllBytes(), "UTF-8");
        }
        // The response body is the failure message, so a failed check shows what the service
        // returned.
        assertTrue(places, places.contains("<name>Waypoint 1</name>") && places.contains("<lng>8.61</lng>"));
        AppHarness.tap(180, 618);
        assertTrue(AppHarness.current() instanceof WaypointDialog);

        // Shown on the map: the dialogs close and the map, in Free mode, is centred on it.
        AppHarness.tap(180, 315);
        assertNull(AppHarness.current());
        MapOverlay map = (MapOverlay) MetricRegistry.getInstance().getDefinitionOrDefault("map").getLayer();
        assertEquals(2, map.mapPainter.getMode());
        // The centre is 8.61 and not the fix's 8.6, so the map follows the waypoint rather than
        // the current position.
        assertEquals(8.61, map.mapPainter.getCenter().longitude, 1e-6);

        openWaypoints();
        AppHarness.tap(180, 65);
        AppHarness.tap(345, 448);
        AppHarness.tap(345, 448);
        AppHarness.tap(180, 217);
        AppHarness.tap(85, 618);
        assertTrue(AppHarness.current() instanceof WaypointMenu);
        // The deletion shows both in the empty store and in the rewritten file.
        assertTrue(SessionController.getInstance().getStore().isEmpty());
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Waypoint 1"));
    }

    /**
     * Opens the menu at the top right and then two entries; it asserts nothing, so callers check
     * what shows afterwards.
     */
    static void openWaypoints()
    {
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 440);
        AppHarness.tap(90, 100);
    }
}
