/*
 * Opens the map settings from the main screen by taps and picks a new track colour, toggles
 * automatic download and steps the zoom slider. It then opens and closes the map image list,
 * confirms with OK, and reopens the screen to check that all three settings were kept.
 */
package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.training3.PlacemarkListDialog;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map settings. The track colour, the automatic map download and the number of map
 * images are changed and kept; the map images are listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class MapSettingsJobTest
{
    @Test
    public void mapSettingsAreChangedAndKept() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Settings
        AppHarness.tap(90, 470);   // Map
        MapSettingsScreen map = (MapSettingsScreen) AppHarness.current();
        assertEquals("Track: Blue", map.trackColor.getLabel());

        SensorsJobTest.tapOn(map.trackColor);
        AppHarness.tap(150, 217);  // Red
        AppHarness.tap(100, 615);  // OK
        map = (MapSettingsScreen) AppHarness.current();
        SensorsJobTest.tapOn(map.autoDownloadCheckbox);
        // Tapping three quarters across the slider steps it up; the value read after reopening is
        // 4.
        AppHarness.tap(map.zoomSlider.x + map.zoomSlider.width * 3 / 4, map.zoomSlider.y + map.zoomSlider.height / 2);
        assertTrue(AppHarness.current() == map);

        SensorsJobTest.tapOn(map.listTracks);
        // The list may not be current right after the tap, so this polls up to 30 times at 100 ms,
        // about three seconds, before the assertion below.
        for (int i = 0; i < 30 && !(AppHarness.current() instanceof PlacemarkListDialog); i++)
            Thread.sleep(100);
        assertTrue(AppHarness.current() instanceof PlacemarkListDialog);
        // Key code 4 is Android's back key.
        AppHarness.key(4);         // back to the map settings
        map = (MapSettingsScreen) AppHarness.current();
        AppHarness.tap(100, 615);  // OK
        assertTrue(AppHarness.current() instanceof SettingsMenu);

        AppHarness.tap(90, 470);   // Map
        map = (MapSettingsScreen) AppHarness.current();
        assertEquals("Track: Red", map.trackColor.getLabel());
        assertTrue(map.autoDownloadCheckbox.isChecked());
        // The delta is 0, so the slider's value must equal 4 exactly.
        assertEquals(4, map.zoomSlider.getValue(), 0);
    }
}
