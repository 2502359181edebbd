package app.training2;

import static org.junit.Assert.assertEquals;

import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pauses in a recorded training: a stop of more than the minimal pause, after the first 20 s, is
 * kept as a pause, a shorter one is not, and only the time on the move is active time.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingPauseTest
{
    static TrainingProfile training;
    static long t0 = System.currentTimeMillis();
    static double metres;

    /** GPS fixes a second apart, moving at the given speed (km/h) to the north. */
    static void fixes(int seconds, double speed, int from)
    {
        for (int i = from; i < from + seconds; i++)
        {
            Record r = new Record(2);
            metres += speed / 3.6;
            r.position.latitude = 47 + metres / 111195;
            r.position.longitude = 8;
            r.weight = speed;
            r.power = metres;
            r.speedTenths = 30;
            r.timestamp = t0 + i * 1000L;
            training.addEntry(r, r.timestamp, true, false);
        }
    }

    @Test
    public void stopsLongerThanTheMinimalPauseAreKept()
    {
        training = AppHarness.session().getSink();
        training.addEntry(new Record(10), t0, true, false);
        fixes(30, 10, 0);
        fixes(40, 0, 30);
        fixes(10, 10, 70);
        fixes(3, 0, 80);
        fixes(10, 10, 83);
        assertEquals(1, training.getPauses().size());
        assertEquals(49, training.activeTimeTicks / 1000);
    }
}
