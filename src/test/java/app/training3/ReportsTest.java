/*
 * Checks the free menu's entries by row name: there is no reports row, but there is a row for the
 * PRO offer. The taps then go further through the menu and end at the upgrade dialog, which is
 * closed.
 */
package app.training3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static app.training3.UserSteps.*;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The free edition's menu holds no reports entry but the PRO offer, which opens the upgrade
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class ReportsTest
{
    @Test
    public void reportsAreOfferedOnlyAsPro() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(330, 24);
        // row gives null for a name that the open menu does not hold.
        assertNull(row("reportsDialog"));
        assertNotNull(row("buyProVersionDialog"));
        AppHarness.tap(270, 440);
        AppHarness.tap(270, 440);
        AppHarness.tap(270, 120);
        AppHarness.closeUpgradeDialog();
    }
}
