package smoothing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmoothingTest
{
    @Test
    public void headingAverageCrossesNorthAndWindowDropsOldSamples()
    {
        HeadingSmoother smoother = new HeadingSmoother();
        assertEquals(350, smoother.averageHeading(0, -10), 1e-9);
        assertEquals(0, smoother.averageHeading(1000, 10), 1e-9);
        // 8 s after the first sample only the last two count.
        assertEquals(15, smoother.averageHeading(8000, 20), 1e-9);
        // A majority in the southern half takes the plain average.
        HeadingSmoother south = new HeadingSmoother();
        south.averageHeading(0, 170);
        assertEquals(180, south.averageHeading(100, 190), 1e-9);
    }

    @Test
    public void speedAverageKeepsOnlyTheWindow()
    {
        SpeedSmoother smoother = new SpeedSmoother(5);
        assertEquals(2, smoother.addSample(0, 2), 1e-9);
        assertEquals(3, smoother.addSample(1000, 4), 1e-9);
        assertEquals(1000, smoother.timeSpan());
        // At 5 s the first sample leaves the window.
        assertEquals(5, smoother.addSample(5000, 6), 1e-9);
        assertEquals(4, smoother.oldestValue(), 1e-9);
        assertEquals(0, new SpeedSmoother(0).addSample(0, 7), 1e-9);
    }
}
