package app.routes;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 24, 25, 27 and 29 (share, live tracking, find routes, search a place) in the free edition
 * the app runs as: the licence gates in front of them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class DialogMenuTest
{
    /** The upgrade dialog is on the screen; its cancel button closes it and no dialog is left. */
    static void upgradeDialogShown()
    {
        AppHarness.closeUpgradeDialog();
        assertNull(AppHarness.current());
    }

    /**
     * Online services offers no Share. Live tracking, Find routes, Search place and the map's
     * search button each answer with the upgrade dialog; nothing reaches the servers.
     */
    @Test
    public void offersNoShareAndAnswersTheProEntriesWithTheUpgradeDialog() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.gps(48, 11, 500, 0);
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        String entries = AppHarness.texts();
        assertTrue(entries.contains("trackingDialog") && !entries.contains("shareDialog"));
        AppHarness.tap(90, 127);
        upgradeDialogShown();
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(90, 490);
        upgradeDialogShown();
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 127);
        upgradeDialogShown();
        AppHarness.tap(40, 24);
        AppHarness.tap(160, 225);
        AppHarness.tap(328, 164);
        AppHarness.tap(176, 243);
        upgradeDialogShown();
        Thread.sleep(1000);
        AppHarness.idle(1);
        assertTrue(AppHarness.server.requests.toString(), AppHarness.server.requests.stream()
                .noneMatch(r -> r.endsWith("/ping.jsp") || r.endsWith("/findClosebyRoutes.jsp") || r.endsWith("/search.jsp")));
    }
}
