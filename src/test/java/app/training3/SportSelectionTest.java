/*
 * Drives the started app through taps on screen coordinates and checks the training profile, the
 * tracking controller and the text of the distance metric. A shadow accelerometer is registered
 * before the app starts. The test then picks a sport without distance and feeds accelerometer
 * readings while a training runs. It polls the shown distance until the app's update loop has
 * taken the steps, then checks that adding a sport opens an upgrade dialog.
 */
package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.metrics.MetricRegistry;
import app.session.SessionController;
import app.tracking.TrackingController;
import app.training2.TrainingProfile;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The sport button's menu sets the sport of the training; a sport without distance
 * switches to the indoor mode, where the steps make the distance. Adding a sport is a PRO feature.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class SportSelectionTest
{
    /**
     * Reads the formatted text of the distance metric, so the checks compare what the data screen
     * shows rather than a stored number.
     */
    static String distance()
    {
        return MetricRegistry.getInstance().findDefinition("distance").getValue();
    }

    @Test
    public void indoorSportCountsStepsAndNewSportIsPro() throws Exception
    {
        // The accelerometer goes into the shadow sensor manager before the app starts, so it is
        // present from startup on.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AppHarness.startToMainScreen();
        // The training profile is held here so its sport can be read after the menu choice.
        TrainingProfile training = SessionController.getInstance().getSink();

        // The sport button opens the sport menu; the tap below picks the row whose sport is
        // fitness-training.
        AppHarness.tap(150, 22);
        assertTrue(AppHarness.current() instanceof SportMenu);
        AppHarness.tap(100, 463);
        assertEquals("fitness-training", training.sport);
        assertEquals(2, TrackingController.getInstance().getMode());
        // With this sport the location source stays disconnected, so the distance can only come
        // from the steps.
        assertFalse(SessionController.getInstance().getLocationSource().isConnected());

        // Indoors: 40 steps of 0.75 m while the training runs.
        AppHarness.tap(50, 100);
        AppHarness.tap(84, 618);
        // Each pass sends a reading of 0 and then one of 12 on the third axis; the loop makes 41
        // passes, and the expected result is 40 steps of 0.75 m, that is 30 m, shown as 0.03.
        for (int i = 0; i <= 40; i++)
        {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 12}).build());
        }
        // The app's update loop takes the steps about once a second.
        for (int i = 0; i < 50 && !"0.03".equals(distance()); i++)
            Thread.sleep(100);
        // The poll above gives the update loop up to 50 × 100 ms, five seconds, before this
        // assertion decides.
        assertEquals("0.03", distance());

        // Back in the sport menu, the bottom row adds a sport; in this edition that opens an
        // upgrade dialog, which is recognised by its title.
        AppHarness.tap(150, 22);
        AppHarness.tap(100, 615);
        assertEquals("Fitness Logbook / Logbook PRO",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }
}
