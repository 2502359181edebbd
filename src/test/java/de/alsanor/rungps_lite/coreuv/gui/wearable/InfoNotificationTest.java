package de.alsanor.rungps_lite.coreuv.gui.wearable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import app.settings3.MapSettingsScreen;
import app.settings3.SettingsMenu;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The paged info notification and its watch buttons are switched on in the Android Wear
 * settings, which the free edition leaves out of the settings; so no info notification comes while
 * a training runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class InfoNotificationTest
{
    @Test
    public void freeEditionHasNoInfoNotification() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(330, 22);
        AppHarness.tap(270, 440);
        AppHarness.tap(270, 440);
        AppHarness.tap(90, 100);
        assertTrue(AppHarness.current() instanceof SettingsMenu);
        // The fifth place of the grid, which the Android Wear entry takes in the full editions.
        AppHarness.tap(90, 440);
        assertTrue(AppHarness.current() instanceof MapSettingsScreen);
        AppHarness.tap(180, 615);
        AppHarness.tap(180, 615);

        AppHarness.tap(50, 100);
        AppHarness.tap(84, 618);
        AppHarness.idle(6);
        assertTrue(app.session.SessionController.getInstance().getSink().getTimer().isRunning());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(496));
        assertNull(shadowOf(nm).getNotification(1));
    }
}
