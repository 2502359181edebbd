/*
 * Drives the app through AppHarness with taps at fixed screen coordinates under
 * AppHarness.QUALIFIERS, so moving a button breaks these taps. The order matters: the back-key
 * menu is left without quitting, a training is started and given a GPS fix, and only then is Quit
 * chosen. After the activity finishes, its lifecycle is run down to destroy, and the shadow
 * application is checked for the stopped service.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import app.session.SessionController;
import app.training2.TrainingProfile;
import app.ui.MenuScreen;
import de.alsanor.rungps_lite.AppHarness;
import de.alsanor.rungps_lite.TrainerUVService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The back key asks whether to quit; the menu's Quit saves the running training, shuts
 * GPS down and closes the app, whose service then stops.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class QuitTest
{
    @Test
    public void quitSavesTheTrainingAndShutsDown() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.key(KeyEvent.KEYCODE_BACK);
        assertTrue(AppHarness.current() instanceof MenuScreen);
        // This tap leaves the menu with no screen on top while the activity keeps running, so the
        // back key alone does not quit.
        AppHarness.tap(276, 618);
        assertNull(AppHarness.current());
        assertFalse(AppHarness.launch.get().isFinishing());

        TrainingProfile training = SessionController.getInstance().getSink();
        AppHarness.tap(50, 100);
        AppHarness.tap(84, 618);
        // Only after this fix, following the start taps, is the training timer seen running.
        AppHarness.gps(48.0, 11.0, 500, 0f);
        assertTrue(training.getTimer().isRunning());

        AppHarness.tap(330, 22);
        AppHarness.tap(270, 440);
        AppHarness.tap(270, 440);
        AppHarness.tap(90, 480);
        // Waits at most 50 × 100 ms = 5 s for the activity to start finishing before the saved
        // state is checked.
        for (int i = 0; i < 50 && !AppHarness.launch.get().isFinishing(); i++)
            Thread.sleep(100);
        assertFalse(training.getTimer().isRunning());
        assertTrue(new File(training.getTrainingDir(), "training.xml").exists());
        assertFalse(SessionController.getInstance().getLocationSource().isConnected());
        assertTrue(AppHarness.launch.get().isFinishing());

        // Only after destroy does the shadow application record the stopped service read below.
        AppHarness.launch.pause().stop().destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(TrainerUVService.class.getName(), stopped.getComponent().getClassName());
    }
}
