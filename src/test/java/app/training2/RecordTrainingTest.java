package app.training2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import app.metrics.MetricRegistry;
import app.session.SessionController;
import app.training3.DelayedStartDialog;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A training recorded from the recorder screen. Start opens the countdown, GPS positions
 * from the location manager give distance, speed and time on the screen, Lap adds a lap, Stop
 * saves the training.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class RecordTrainingTest
{
    static String shows(String metric)
    {
        return MetricRegistry.getInstance().findDefinition(metric).getValue();
    }

    @Test
    public void recordsDistanceSpeedAndTimeFromGpsAndSavesTheTraining() throws Exception
    {
        AppHarness.startToMainScreen();
        TrainingProfile training = SessionController.getInstance().getSink();

        AppHarness.tap(50, 100);
        assertTrue(AppHarness.current() instanceof DelayedStartDialog);
        assertFalse(training.getTimer().isRunning());
        // The countdown of 10 s ends in the start.
        AppHarness.idle(10);
        assertTrue(training.getTimer().isRunning());

        // Walking north at 5 m/s: a fix each second of the GPS clock, 5 m apart; 100 m in 20 s.
        long t0 = System.currentTimeMillis();
        for (int i = 0; i <= 20; i++)
        {
            AppHarness.gps(48.0 + i * 0.000045, 11.0, 500 + i / 10, 5f, t0 + i * 1000L);
            if (i % 10 == 0)
                Thread.sleep(800);
        }
        AppHarness.draw();
        assertEquals("0.10", shows("distance"));
        assertEquals("18.0", shows("speed"));
        assertEquals("502", shows("altitude"));
        // At least the 2.4 s waited for real since the start.
        assertTrue(shows("trainingTime"), shows("trainingTime").matches("00:0[2-9]"));

        AppHarness.tap(310, 100);
        assertEquals(1, training.getSnapshots().size());

        // Stopping closes the training on a thread of its own.
        AppHarness.tap(50, 100);
        for (int i = 0; i < 50 && training.getTimer().isRunning(); i++)
            Thread.sleep(100);
        assertFalse(training.getTimer().isRunning());
        File dir = new File(training.getTrainingDir());
        assertTrue(new File(dir, "data.gpb").length() > 0);
        assertTrue(new File(dir, "training.xml").length() > 0);
    }
}
