package app.training3;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.session.SessionController;
import de.alsanor.rungps_lite.AppHarness;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stored routes: a GPX file copied into the app's routes folder, then Menu, Navigation,
 * "Select route". The free edition stops at the licence check, which refuses the upload-level
 * feature: the route list does not open and the data screen shows again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class RouteSelectMenuTest
{
    @Test
    public void selectRouteStopsAtTheLicenceCheck() throws Exception
    {
        AppHarness.startToMainScreen();
        File route = new File(SessionController.getInstance().getBaseDir(), "routes/Lakeside.gpx");
        Files.write(route.toPath(), ("<gpx><trk><name>Lakeside loop</name><trkseg><trkpt lat=\"50.1\" lon=\"8.6\"/>"
                + "<trkpt lat=\"50.105\" lon=\"8.6\"/></trkseg></trk></gpx>").getBytes("UTF-8"));
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 270);
        assertTrue(AppHarness.current() instanceof DialogRegistry);
        AppHarness.tap(90, 100);
        assertNull(AppHarness.current());
    }
}
