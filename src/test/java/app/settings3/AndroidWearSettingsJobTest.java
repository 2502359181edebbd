package app.settings3;

import static org.junit.Assert.assertEquals;

import app.core.Component;
import app.ui.ItemGrid;

import de.alsanor.rungps_lite.AppHarness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Android Wear settings are a feature of the full edition. In the free edition the
 * settings offer no entry for them, as SettingsMenu says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class AndroidWearSettingsJobTest
{
    @Test
    public void freeEditionOffersNoWearSettings() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Settings
        List<String> entries = new ArrayList<String>();
        for (Object item : (List<?>) SensorsJobTest.field(AppHarness.current(), ItemGrid.class, "items"))
            entries.add(((Component) item).getId());
        assertEquals("[settingsDialog, userConfigDialog, gpsConfigDialog, hrmConfigDialog, mapSettingsDialog,"
                + " diagramSettingsDialog, routingConfigDialog]", entries.toString());
    }
}
