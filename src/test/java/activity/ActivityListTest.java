package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.settings.AppConfiguration;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The list of sports from the settings: an older list keeps its order and gains the sports it
 * lacks, once; the current list is taken as it is; names are shown translated.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest
{
    @Test
    public void sportsListIsUpgradedOnceAndTranslated()
    {
        AppConfiguration settings = AppHarness.session().getTracker();
        settings.setSports("running;my-sport;;");
        ActivityList sports = new ActivityList();
        assertEquals("running", sports.get(0));
        assertEquals("my-sport", sports.get(1));
        assertEquals("ball-playing", sports.get(2));
        assertEquals(40, sports.size());
        assertTrue(settings.getSports().startsWith("v5;running;my-sport;ball-playing;"));

        settings.setSports("v5;walking;;cycling;");
        sports.loadActivities();
        assertEquals(2, sports.size());
        assertEquals("v5;walking;;cycling;", settings.getSports());
        assertEquals("Cycling", sports.translate("cycling"));
        assertEquals("cycling", sports.reverseTranslate("Cycling"));
        assertEquals("my-sport", sports.translate("my-sport"));
        assertEquals("Cycling", sports.getDisplayNames()[0]);
    }
}
