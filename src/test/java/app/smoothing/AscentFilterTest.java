package app.smoothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Total ascent and descent of a height profile, as a route's details and a training show them. */
public class AscentFilterTest
{
    @Test
    public void ascentAndDescentSumTheClimbsAndDrops()
    {
        AscentFilter filter = new AscentFilter();
        // Heights of 0 before the first real one are no data; a repeated distance counts once.
        filter.addSample(0, 0);
        filter.addSample(0, 100);
        filter.addSample(0, 999);
        filter.addSample(500, 130);
        filter.addSample(1000, 110);
        filter.addSample(2500, 160);
        assertEquals(80, filter.ascent, 1e-9);
        assertEquals(20, filter.descent, 1e-9);
        // A climb of 40 m over 2 km with a dip of 1 m every 200 m: the dips within a kilometre
        // are smoothed away, the climb is all counted.
        AscentFilter smooth = new AscentFilter();
        for (int i = 0; i <= 20; i++)
            smooth.addSample(i * 100, 100 + i * 2 + (i % 2) * 3);
        assertEquals(40, smooth.ascent - smooth.descent, 1e-9);
        assertTrue(smooth.ascent < 45);
    }
}
