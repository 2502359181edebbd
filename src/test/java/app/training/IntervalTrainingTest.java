package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.UnitFormat;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Interval training: the interval that the time or distance run falls into, repeating the list,
 * and the set of intervals saved and loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class IntervalTrainingTest
{
    @Test
    public void intervalsFollowTimeOrDistanceAndAreSavedAndLoaded()
    {
        AppHarness.session();
        IntervalTraining training = new IntervalTraining();
        training.getInterval(0).durationSec = 60;
        training.addDefaultInterval();
        training.getInterval(1).durationSec = 30;
        training.getInterval(1).distanceKmOrMi = 0.5;
        assertEquals(0, training.locateInterval(10, 0));
        assertEquals(50, training.getRemainingSec());
        // After 150 s the second round has 60 s run: the first interval ends.
        assertEquals(0, training.locateInterval(150, 0));
        assertEquals(0, training.getRemainingSec());
        assertEquals(1, training.locateInterval(165, 0));
        assertEquals(15, training.getRemainingSec());

        // By distance, in metres: 1 km and 0.5 km, or miles.
        training.setDistanceMode(true);
        assertEquals(1, training.locateInterval(0, 2700));
        assertEquals(300, training.getRemainingDistance(), 1e-6);
        UnitFormat.speedMode = 2;
        assertEquals(0, training.locateInterval(0, 1000));
        assertEquals(609.3, training.getRemainingDistance(), 0.1);
        UnitFormat.speedMode = 0;

        // The first interval is never removed; the set comes back from its file.
        training.removeInterval(1);
        assertEquals(2, training.getIntervals().size());
        training.setTitle("Hills");
        training.save("_current_.iml");
        IntervalTraining loaded = new IntervalTraining();
        assertEquals("Hills", loaded.getTitle());
        assertTrue(loaded.isDistanceMode());
        assertEquals(1.5, loaded.getTotalDistance(), 1e-9);
        assertEquals(30, loaded.getInterval(1).durationSec);

        // An empty time total gives the first interval, without dividing by zero.
        loaded.setDistanceMode(false);
        loaded.getInterval(0).durationSec = 0;
        loaded.getInterval(1).durationSec = 0;
        assertEquals(0, loaded.locateInterval(30, 0));
    }
}
