package app.main;

import static org.junit.Assert.assertTrue;

import app.routes.NearbyScreen;
import de.alsanor.rungps_lite.AppHarness;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The list of athletes nearby, behind the licence gate that the free edition stops at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class NearbyAthletesTest
{
    /** A signed-in user's ping answered by the live tracking server lists carl, 1.1 km away. */
    @Test
    public void pingListsTheAthletesNearby() throws Exception
    {
        AppHarness.startSignedIn("anna", "secret1");
        AppHarness.server.accounts.put("carl", "pw9999");
        new URL("https://www.livetrack.example/services/ping.jsp?usr=Y2FybA==&pwd=cHc5OTk5&lat=48.01&lng=11.0&sport=%2Bcycling")
                .openStream().close();
        AppHarness.gps(48, 11, 500, 0);
        new NearbyThread(MainController.getInstance()).start();
        assertTrue(AppHarness.await(() -> AppHarness.current() instanceof NearbyScreen));
        assertTrue(AppHarness.texts().contains("carl"));
    }
}
