/*
 * Drives DualChrono with explicit millisecond times, so each expected value follows from the
 * numbers passed in, not from a clock.
 */
package chrono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DualChronoTest
{
    @Test
    public void timerRunsFromStartUntilStoppedAndLapResetKeepsTotal()
    {
        DualChrono timer = new DualChrono();
        assertFalse(timer.isRunning());
        timer.start(1000);
        assertTrue(timer.isRunning());
        assertFalse(timer.isPaused());
        assertEquals(3000, timer.getLapDifference(4000));
        // After reset at 4000 the plain difference counts from 4000 (1000 at 5000), while the lap
        // difference still counts from the start at 1000 (4000).
        timer.reset(4000);
        assertEquals(1000, timer.getDifference(5000));
        assertEquals(4000, timer.getLapDifference(5000));
        timer.startAll(6000);
        assertFalse(timer.isRunning());
        assertEquals(5000, timer.getLapDifference(9000));
        assertEquals(1000, timer.getFirstStart());
    }
}
