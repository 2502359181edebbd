package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.training3.UserSteps.*;

import app.select.Widget;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The heart-rate zones screen shows the zones from the user's maximum heart rate; in the
 * free edition, editing them ends at the upgrade dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class HrZonesScreenTest
{
    @Test
    public void zonesShowAndEditingReachesTheGate() throws Exception
    {
        AppHarness.startToMainScreen();
        // Menu, next page, "Heart rate zones".
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 440);
        AppHarness.tap(270, 120);
        assertTrue(AppHarness.current() instanceof HrZonesScreen);
        assertEquals("Zone 1 (recovery): 90 - 107 bpm", ((Widget) row("zone1")).getLabel());
        assertEquals("Zone 5 (maximum): 162 - 180 bpm", ((Widget) row("zone5")).getLabel());
        assertEquals("Max. heart rate: 180 bpm", ((Widget) row("Max. heart rate:")).getLabel());
        tapRow("editMaxHR");
        AppHarness.closeUpgradeDialog();
        assertTrue(AppHarness.current() instanceof HrZonesScreen);
    }
}
