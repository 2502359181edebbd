package app.route;

import static org.junit.Assert.assertEquals;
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
import route.Progress;

/**
 * The route planner: Menu, Navigation, "Plan route"; a tap puts the start on the map, a
 * second tap asks the routing server (the stand-in, for the signed-in user) for the way on foot;
 * undo and redo; the route is named and saved as KML into the routes folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class RoutePlannerScreenTest
{
    @Test
    public void plansARouteOnFootAndSavesItAsKml() throws Exception
    {
        AppHarness.startSignedIn("anna", "secret");
        AppHarness.gps(50.1, 8.6, 100, 0);
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 270);
        AppHarness.tap(270, 100);
        assertTrue(AppHarness.current() instanceof RoutePlannerScreen);
        Progress progress = SessionController.getInstance().getCache();
        AppHarness.tap(180, 295);
        assertEquals(1, progress.getRoute().getPointCount());
        // The routed leg comes back from the server as a line of points, thinned to its ends.
        AppHarness.tap(180, 150);
        AppHarness.idle(2);
        assertEquals(3, progress.getRoute().getPointCount());
        assertTrue(progress.getRoute().getLength() > 800);
        AppHarness.tap(292, 572);
        assertEquals(1, progress.getRoute().getPointCount());
        AppHarness.tap(337, 572);
        assertEquals(3, progress.getRoute().getPointCount());

        AppHarness.tap(85, 618);
        assertTrue(AppHarness.current() instanceof RouteEditPage);
        AppHarness.tap(180, 115);
        AppHarness.answerPrompt("Evening loop");
        AppHarness.tap(180, 560);
        File kml = new File(SessionController.getInstance().getBaseDir(), "routes/Evening loop.kml");
        String text = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
        assertTrue(text, text.contains("<coordinates>"));
        assertTrue(text, text.contains("8.6,50.10793"));
    }
}
