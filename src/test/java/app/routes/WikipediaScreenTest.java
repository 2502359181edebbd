package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * Wikipedia articles nearby, from the stand-in of the GeoNames service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class WikipediaScreenTest
{
    /**
     * In the free edition the Online services entry "Wikipedia nearby" answers with the upgrade
     * dialog. The map's layers dialog offers the download: the article near the position is
     * listed with its distance, and choosing it opens the article in the browser.
     */
    @Test
    public void listsTheArticlesNearbyAndOpensOne() throws Exception
    {
        StandInServer.Place tower = new StandInServer.Place();
        tower.name = "Water tower";
        tower.description = "A tower of 1890";
        tower.url = "https://en.wikipedia.org/wiki/Water_tower";
        tower.lat = 48.002;
        tower.lng = 11.003;
        AppHarness.startToMainScreen();
        AppHarness.server.places.add(tower);
        AppHarness.gps(48, 11, 500, 0);
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(90, 127);
        AppHarness.closeUpgradeDialog();
        assertNull(AppHarness.current());

        AppHarness.tap(40, 24);
        AppHarness.tap(160, 225);
        AppHarness.tap(328, 164);
        AppHarness.tap(102, 243);
        AppHarness.tap(347, 450);
        AppHarness.tap(347, 450);
        AppHarness.tap(347, 450);
        AppHarness.tap(160, 360);
        assertTrue(AppHarness.await(() -> AppHarness.current() instanceof WikipediaScreen));
        AppHarness.tap(84, 618);
        assertTrue(AppHarness.await(() -> AppHarness.current() instanceof WikipediaSelectScreen));
        // The rows are keyed by the article's address and show its name.
        assertTrue(((WikipediaSelectScreen) AppHarness.current()).articlesByTitle.containsKey(tower.url));
        String list = AppHarness.texts();
        assertTrue(list, list.contains("Water tower") && list.contains("0.32 km"));
        AppHarness.tap(160, 66);
        String question = AppHarness.texts();
        assertTrue(question, question.contains("Water tower") && question.contains("A tower of 1890"));
        AppHarness.tap(84, 618);
        assertEquals(tower.url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(AppHarness.current() instanceof WikipediaSelectScreen);
    }
}
