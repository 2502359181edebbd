package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.geo.GeoPoint2;
import app.geo.GpsFix;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GPS fix filter: which fixes are kept for the track, the distance summed, and the speed
 * taken raw, averaged over time or along the path.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackProcessorTest
{
    static final long T0 = System.currentTimeMillis();

    /** A valid fix the given metres north of 47 N 8 E, seconds after T0. */
    static GpsFix fix(double north, double seconds, double rawSpeed, double heading)
    {
        GeoPoint2 p = new GeoPoint2();
        p.latitude = 47;
        p.longitude = 8;
        p.move(north, 0);
        GpsFix fix = new GpsFix();
        fix.latitude = p.latitude;
        fix.longitude = p.longitude;
        fix.altitude = 500;
        fix.time = T0 + (long) (seconds * 1000);
        fix.rawSpeed = rawSpeed;
        fix.heading = heading;
        fix.valid = true;
        return fix;
    }

    static GpsFix process(TrackProcessor processor, GpsFix fix, int speedSeconds, boolean window)
    {
        processor.processPoint(fix, 4, 0, speedSeconds, 10, window, false, false, true);
        return fix;
    }

    @Test
    public void keptFixesAndSummedDistance()
    {
        AppHarness.session();
        TrackProcessor processor = new TrackProcessor();
        assertTrue(process(processor, fix(0, 0, 10, 0), 0, true).filtered);
        // 3 m on, same heading, speed and height within 3 s: left out of the track.
        GpsFix same = process(processor, fix(3, 1, 10, 0), 0, true);
        assertFalse(same.filtered);
        assertEquals(3, same.totalDistance, 0.01);
        assertEquals(10, same.speed, 1e-9);
        // A change of heading, a change of speed, a gap over 3 s: each is kept.
        assertTrue(process(processor, fix(6, 2, 10, 30), 0, true).filtered);
        assertTrue(process(processor, fix(9, 2.5, 8.5, 30), 0, true).filtered);
        GpsFix late = process(processor, fix(12, 6, 8.5, 30), 0, true);
        assertTrue(late.filtered);
        assertEquals(12, late.totalDistance, 0.01);
        assertTrue(late.pathDistance <= late.totalDistance);
        // A jump of 600 m is not added to the distance.
        assertEquals(0, process(processor, fix(612, 7, 8.5, 30), 0, true).totalDistance, 1e-9);

        // Fixes without GPS: one in 3 s is marked.
        for (double seconds : new double[] { 8, 10, 11.5 })
        {
            GpsFix lost = fix(612, seconds, 0, 30);
            lost.valid = false;
            processor.processPoint(lost, 2, 0, 0, 10, true, false, false, true);
            assertEquals(seconds != 10, lost.filtered);
        }
    }

    @Test
    public void speedIsAveragedOverTimeOrAlongThePath()
    {
        AppHarness.session();
        TrackProcessor window = new TrackProcessor();
        process(window, fix(0, 0, 10, 0), 10, true);
        assertEquals(15, process(window, fix(5, 1, 20, 0), 10, true).speed, 1e-9);
        // A fix older than the 10 s frame leaves the average.
        TrackProcessor late = new TrackProcessor();
        process(late, fix(0, -20, 10, 0), 10, true);
        assertEquals(20, process(late, fix(5, 1, 20, 0), 10, true).speed, 1e-9);

        // Along the path: 10 m a second is 36 km/h once half the 10 s are covered.
        TrackProcessor path = new TrackProcessor();
        GpsFix f = null;
        for (int i = 0; i <= 7; i++)
        {
            f = process(path, fix(i * 10, i, 99, 0), 10, false);
            if (i == 4)
                assertEquals(0, f.speed, 1e-9);
        }
        assertEquals(36, f.speed, 0.1);
    }
}
