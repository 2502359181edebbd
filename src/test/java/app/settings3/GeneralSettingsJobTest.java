package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import app.metrics.FieldText;
import app.session.SessionController;
import app.ui.MenuScreen;

import de.alsanor.rungps_lite.AppHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The general settings. The skin, the start delay, the distance unit, the screen light
 * and the status bar are changed; the app asks for a restart for the skin, saves the settings,
 * shows speeds in mph and keeps the display lit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class GeneralSettingsJobTest
{
    @Test
    public void generalSettingsAreAppliedAndSaved() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Settings
        AppHarness.tap(90, 100);   // General settings
        SettingsScreen settings = (SettingsScreen) AppHarness.current();
        assertEquals("Skin: modern", settings.skinChoice.getLabel());

        SensorsJobTest.tapOn(settings.skinChoice);
        AppHarness.tap(150, 70);   // classic
        AppHarness.tap(100, 615);  // OK
        settings = (SettingsScreen) AppHarness.current();
        // A tap right of the slider's label steps it up.
        AppHarness.tap(settings.startDelaySlider.x + settings.startDelaySlider.width * 3 / 4,
                settings.startDelaySlider.y + settings.startDelaySlider.height / 2);
        assertEquals(11, settings.startDelaySlider.getValue(), 0);

        AppHarness.tap(345, 448);  // page down
        assertEquals("Distance: Kilometers", settings.speedChoice.getLabel());
        SensorsJobTest.tapOn(settings.speedChoice);
        AppHarness.tap(150, 119);  // Miles
        AppHarness.tap(100, 615);  // OK
        settings = (SettingsScreen) AppHarness.current();
        while (settings.dataChoice.y <= 0 || settings.dataChoice.y > 540)
            AppHarness.tap(345, 448);
        SensorsJobTest.tapOn(settings.dataChoice);
        AppHarness.tap(150, 168);  // Always on, bright
        AppHarness.tap(100, 615);  // OK
        settings = (SettingsScreen) AppHarness.current();
        while (settings.autoLap.y <= 0 || settings.autoLap.y > 540)
            AppHarness.tap(345, 448);
        SensorsJobTest.tapOn(settings.autoLap);  // hide the status bar: off

        AppHarness.tap(100, 615);  // OK
        // The skin takes effect after a restart: the app says so.
        assertTrue(AppHarness.current() instanceof MenuScreen);
        AppHarness.tap(180, 615);  // OK
        assertTrue(AppHarness.current() instanceof SettingsMenu);

        String saved = new String(Files.readAllBytes(new File(SessionController.getInstance().getBaseDir(),
                "configuration.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.matches("(?s).*<skin>classic</skin>.*"));
        assertTrue(saved, saved.matches("(?s).*<trainingStartDelay>11</trainingStartDelay>.*"));
        assertTrue(saved, saved.matches("(?s).*<distanceFormat>MILES</distanceFormat>.*"));
        assertTrue(saved, saved.matches("(?s).*<hideStatusBar>false</hideStatusBar>.*"));

        AppHarness.command(null, false);
        assertEquals("mph", FieldText.unit("speed"));
        PowerManager.WakeLock light = ShadowPowerManager.getLatestWakeLock();
        assertTrue(light.isHeld());
        assertEquals("TrainerUV:backgroundLight", shadowOf(light).getTag());
        assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, SensorsJobTest.field(light, PowerManager.WakeLock.class, "mFlags"));
    }
}
