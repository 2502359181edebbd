package app.waypoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.session.SessionController;
import de.alsanor.rungps_lite.AppHarness;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * Athletes nearby, from the stand-in of the live tracking server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class PlacemarkDownloaderTest
{
    /** The waypoint of this name and kind, or null. */
    static Waypoint waypoint(String name, String kind)
    {
        for (Object o : SessionController.getInstance().getStore().toArray())
            if (name.equals(((Waypoint) o).name) && kind.equals(((Waypoint) o).kind))
                return (Waypoint) o;
        return null;
    }

    /**
     * The first-run wizard without an account, online downloads enabled. Another athlete, carl,
     * sends his live position from 1.1 km away. In the free edition the Online services entry
     * "Find athletes" answers with the upgrade dialog; the map shows carl where he is, and the
     * hotel that the places service holds nearby as a placemark.
     */
    @Test
    public void showsTheAthletesNearbyOnTheMap() throws Exception
    {
        AppHarness.start();
        AppHarness.tap(180, 520);
        AppHarness.tap(180, 360);
        AppHarness.server.accounts.put("carl", "pw9999");
        new URL("https://www.livetrack.example/services/ping.jsp?usr=Y2FybA==&pwd=cHc5OTk5&lat=48.01&lng=11.0&sport=%2Bcycling")
                .openStream().close();
        StandInServer.Place hotel = new StandInServer.Place();
        hotel.name = "Hotel Post";
        hotel.kind = "S.HTL";
        hotel.lat = 48.003;
        hotel.lng = 11.004;
        AppHarness.server.places.add(hotel);
        AppHarness.gps(48, 11, 500, 0);
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(270, 310);
        AppHarness.closeUpgradeDialog();
        assertNull(AppHarness.current());

        AppHarness.tap(40, 24);
        AppHarness.tap(160, 225);
        assertTrue(AppHarness.await(() -> waypoint("carl", "USR") != null));
        Waypoint carl = waypoint("carl", "USR");
        assertEquals(48.01, carl.position.latitude, 1e-9);
        assertEquals(11.0, carl.position.longitude, 1e-9);
        assertTrue(carl.description, carl.description.endsWith("cycling"));
        assertTrue(AppHarness.await(() -> waypoint("Hotel Post", "HOT") != null));
        assertEquals(Waypoint.PLACEMARK, waypoint("Hotel Post", "HOT").type);
    }
}
