/*
 * Drives the app by tapping fixed top-bar coordinates through AppHarness. It checks each step
 * through the harness's current screen, the session timer, the latest wake lock from the shadow
 * power manager, and the light mode that MainController reports. The lock checks run first, and
 * the light checks follow on the same started app.
 */
package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import app.main.MainController;
import app.session.SessionController;
import app.training3.DialogsMenu;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The lock button of the top bar makes the screen ignore taps until it is tapped again;
 * the light button steps the display light from off to dimmed to bright and back to off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class ScreenLockAndLightTest
{
    @Test
    public void lockIgnoresTapsAndLightCyclesItsModes() throws Exception
    {
        AppHarness.startToMainScreen();

        // While the lock is on, the tap at 330,22 and the tap on the map below it open nothing, so
        // current() stays null and the timer is not running.
        AppHarness.tap(200, 22);
        AppHarness.tap(330, 22);
        AppHarness.tap(50, 100);
        assertNull(AppHarness.current());
        assertFalse(SessionController.getInstance().getSink().getTimer().isRunning());
        // Once unlocked, the same 330,22 tap that was ignored before opens DialogsMenu.
        AppHarness.tap(200, 22);
        AppHarness.tap(330, 22);
        assertTrue(AppHarness.current() instanceof DialogsMenu);
        AppHarness.tap(180, 615);

        AppHarness.tap(245, 22);
        // Each light step is seen through the latest wake lock: mode 2 holds the first one, mode 3
        // holds a second one and releases the first, and mode 1 releases the second.
        PowerManager.WakeLock dim = ShadowPowerManager.getLatestWakeLock();
        assertEquals("TrainerUV:backgroundLight", shadowOf(dim).getTag());
        assertTrue(dim.isHeld());
        assertEquals(2, MainController.getInstance().getBackgroundLightMode());
        AppHarness.tap(245, 22);
        PowerManager.WakeLock bright = ShadowPowerManager.getLatestWakeLock();
        assertFalse(dim.isHeld());
        assertTrue(bright.isHeld());
        assertEquals(3, MainController.getInstance().getBackgroundLightMode());
        AppHarness.tap(245, 22);
        assertFalse(bright.isHeld());
        assertEquals(1, MainController.getInstance().getBackgroundLightMode());
    }
}
