package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import app.session.SessionController;

import de.alsanor.rungps_lite.AppHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The GPS settings. The GPS is disconnected and connected again from its settings, the
 * accepted DOP and the barometric altitude are changed and saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class GpsSettingsJobTest
{
    @Test
    public void gpsIsDisconnectedConnectedAndSet() throws Exception
    {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        AppHarness.startToMainScreen();
        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Settings
        AppHarness.tap(90, 280);   // GPS
        GpsConfigScreen gps = (GpsConfigScreen) AppHarness.current();
        assertEquals("Disconnect", gps.connectButton.getLabel());

        SensorsJobTest.tapOn(gps.connectButton);
        AppHarness.tap(180, 618);  // the message's OK: back to the settings
        gps = (GpsConfigScreen) AppHarness.current();
        assertEquals("Connect", gps.connectButton.getLabel());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        SensorsJobTest.tapOn(gps.connectButton);
        AppHarness.tap(180, 618);  // the message's OK: back to the settings
        gps = (GpsConfigScreen) AppHarness.current();
        assertEquals("Disconnect", gps.connectButton.getLabel());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // A tap left of the slider's label steps it down.
        assertEquals("Max. accepted DOP: 20.0", gps.wheelCircumferenceSlider.getLabel());
        AppHarness.tap(gps.wheelCircumferenceSlider.x + 20, gps.wheelCircumferenceSlider.y + gps.wheelCircumferenceSlider.height / 2);
        while (gps.useBarometricAltitudeCheckbox.y <= 0 || gps.useBarometricAltitudeCheckbox.y > 540)
            AppHarness.tap(345, 448);  // page down
        SensorsJobTest.tapOn(gps.useBarometricAltitudeCheckbox);
        AppHarness.tap(100, 615);  // OK

        String saved = new String(Files.readAllBytes(new File(SessionController.getInstance().getBaseDir(),
                "configuration.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.matches("(?s).*<maxAcceptedDOP>19\\.(9|8999)[0-9]*</maxAcceptedDOP>.*"));
        assertTrue(saved, saved.matches("(?s).*<useBarometricAltitude>true</useBarometricAltitude>.*"));

    }
}
