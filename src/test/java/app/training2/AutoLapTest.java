package app.training2;

import static org.junit.Assert.assertEquals;

import app.geo.GpsFix;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The automatic lap at the start: leaving the start, even after an unusable fix (the GPS polled
 * before it has a position), is no lap.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLapTest
{
    @Test
    public void leavingTheStartAfterAnUnusableFixIsNoLap()
    {
        TrainingProfile training = AppHarness.session().getSink();
        long t0 = System.currentTimeMillis();
        training.addEntry(new Record(10), t0, true, false);
        training.onSensorUpdate(new GpsFix());
        for (int i = 0; i < 5; i++)
        {
            GpsFix fix = new GpsFix();
            fix.latitude = 47 + i * 5 / 111195.0;
            fix.longitude = 8;
            fix.accuracy = 1;
            fix.valid = true;
            fix.time = t0 + i * 1000L;
            training.onSensorUpdate(fix);
        }
        assertEquals(0, training.getSnapshots().size());
    }
}
