package app.training2;

import static org.junit.Assert.assertEquals;

import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recorded training's pauses and laps: a stop of more than the minimal pause, after the first
 * 20 s, is kept as a pause, a shorter one is not; only the time on the move is active time; a
 * lap holds the distance since the lap before.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingProfileTest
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
    public void pausesActiveTimeAndLaps()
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

        training.addEntry(new Record(4), t0 + 93000, true, false);
        fixes(9, 36, 93);
        training.addEntry(new Record(4), t0 + 102000, true, false);
        Split first = (Split) training.getSnapshots().get(0);
        Split second = (Split) training.getSnapshots().get(1);
        // 49 s at 10 km/h from the first fix, then 9 s at 36 km/h.
        assertEquals(49 / 0.36, first.distance, 1e-6);
        assertEquals(90, second.distance, 1e-6);
        assertEquals(2, second.index);
    }
}
