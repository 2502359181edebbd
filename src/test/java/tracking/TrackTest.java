/*
 * Tests two tracking helpers: RouteDistanceSimplifier, which must cut an L-shaped route down to
 * its two ends and its corner, and RollingAverage, which averages only the samples inside a time
 * frame and can be reset.
 */
package tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TrackTest
{
    /**
     * Builds a bare route point with only latitude and longitude set; every other field keeps its
     * default.
     */
    static RoutePoint point(double latitude, double longitude)
    {
        RoutePoint p = new RoutePoint();
        p.latitude = latitude;
        p.longitude = longitude;
        return p;
    }

    @Test
    public void simplifyKeepsEndsAndCornerOnly()
    {
        RouteDistanceSimplifier track = new RouteDistanceSimplifier();
        // five points north, about 55 m apart, then four more east
        for (int i = 0; i < 5; i++)
            track.points.add(point(47.0 + i * 0.0005, 8.0));
        // Kept before the eastward points are added, so the test can check that the simplifier
        // returns this same object and gives it index 4, its place in the list.
        RoutePoint corner = (RoutePoint) track.points.getLast();
        // Every eastward point has latitude 47.002, the corner's own latitude (47.0 + 4 * 0.0005),
        // so the route turns at a right angle there.
        for (int i = 1; i < 5; i++)
            track.points.add(point(47.002, 8.0 + i * 0.0007));
        track.simplify();
        assertEquals(3, track.simplified.size());
        assertSame(track.points.getFirst(), track.simplified.get(0));
        assertSame(corner, track.simplified.get(1));
        assertSame(track.points.getLast(), track.simplified.get(2));
        assertEquals(4, corner.index);
    }

    @Test
    public void rollingAverageDropsSamplesOutsideTheTimeFrame()
    {
        RollingAverage average = new RollingAverage();
        long now = System.currentTimeMillis();
        // a sample older than the 10 s frame leaves the window at once
        assertEquals(0, average.addSample(10, now - 20000, 10000), 1e-9);
        assertEquals(4, average.addSample(4, now, 10000), 1e-9);
        // The 10 was dropped at once, so the average is (4 + 6) / 2 = 5.
        assertEquals(5, average.addSample(6, now, 10000), 1e-9);
        average.reset();
        // Reset empties the window, so the lone new sample 8 is the whole average.
        assertEquals(8, average.addSample(8, now, 10000), 1e-9);
    }
}
