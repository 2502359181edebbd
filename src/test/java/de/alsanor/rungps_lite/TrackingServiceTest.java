/*
 * Starts the app on its main screen and checks that the service runs in the foreground under
 * notification id 496 and holds the latest wake lock with the expected tag. It then starts a
 * training with two taps and destroys the activity. Further GPS fixes, fed in through the harness,
 * show that the service was not stopped, the lock is still held, the distance grows and the timer
 * keeps running.
 */
package de.alsanor.rungps_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import app.metrics.MetricRegistry;
import app.session.SessionController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The service the app starts stays in the foreground with its notification and a partial
 * wake lock, and keeps recording GPS positions into the running training after the activity is
 * gone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class TrackingServiceTest
{
    @Test
    public void keepsRecordingWhileTheActivityIsGone() throws Exception
    {
        AppHarness.startToMainScreen();
        assertEquals(496, shadowOf(AppHarness.service).getLastForegroundNotificationId());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("Run.GPS:WakeLock0", shadowOf(lock).getTag());

        // InfoNotificationTest uses the same two taps to start a training, and the timer check at
        // the end of this test depends on them.
        AppHarness.tap(50, 100);
        AppHarness.tap(84, 618);
        long t0 = System.currentTimeMillis();
        AppHarness.gps(48.0, 11.0, 500, 5f, t0);
        AppHarness.launch.pause().stop().destroy();
        // Destroying the activity must not have stopped any service, so the shadow application has
        // no stopped service queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertFalse(shadowOf(AppHarness.service).isForegroundStopped());

        // 60 m in 12 s while no activity shows them.
        for (int i = 1; i <= 12; i++)
            AppHarness.gps(48.0 + i * 0.000045, 11.0, 500, 5f, t0 + i * 1000L);
        assertTrue(lock.isHeld());
        // Each step adds 0.000045 degrees of latitude, about 5 m. Twelve steps make about 60 m,
        // which the distance field shows in kilometres as 0.06.
        assertEquals("0.06", MetricRegistry.getInstance().findDefinition("distance").getValue());
        assertTrue(SessionController.getInstance().getSink().getTimer().isRunning());
    }
}
