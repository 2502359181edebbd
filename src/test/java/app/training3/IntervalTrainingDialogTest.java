package app.training3;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * In the free edition, the interval training menu entry answers that it needs the PRO
 * version, over the data screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class IntervalTrainingDialogTest
{
    @Test
    public void intervalTrainingAnswersWithThePROMessage() throws Exception
    {
        AppHarness.startToMainScreen();
        // Menu, next page, "Interval training".
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 440);
        AppHarness.tap(90, 300);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message.isShowing());
        assertTrue(org.robolectric.Shadows.shadowOf(message).getMessage().toString().contains("PRO version only"));
        assertNull(AppHarness.current());
    }
}
