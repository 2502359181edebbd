package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.training3.UserSteps.*;

import app.main.MainController;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.ui.MenuScreen;
import de.alsanor.rungps_lite.AppHarness;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A training recorded through the app is opened from the training log, navigated along,
 * loaded as the current training and deleted; its export stops at the upgrade gate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class TrainingLogTest
{
    @Test
    public void recordedTrainingIsOpenedNavigatedLoadedAndDeleted() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.gps(47.0, 8.0, 400, 3);
        AppHarness.gps(47.0002, 8.0, 400, 3);
        AppHarness.tap(50, 100);
        AppHarness.tap(84, 615);
        for (int i = 1; i <= 4; i++)
        {
            Thread.sleep(1000);
            AppHarness.gps(47.0002 + i * 0.0004, 8.0, 400 + i, 3 + i % 2 * 2);
        }
        AppHarness.tap(50, 100);
        String dir = SessionController.getInstance().getSink().getTrainingDir();
        newTraining();

        openLog();
        TrainingProfile listed = (TrainingProfile) TrainingLogCalendar.getInstance().plannedByKey.get(dir);
        assertNotNull(listed);
        assertTrue(listed.storedDistance > 100);
        tapRow(dir);
        waitFor(() -> AppHarness.current() instanceof TrainingScreen);

        // The free edition's export ends at the upgrade dialog.
        tapRow("exportGPX");
        AppHarness.closeUpgradeDialog();
        assertEquals(0, new File(SessionController.getInstance().getBaseDir()).list((d, n) -> n.endsWith(".gpx")).length);

        // Navigating along it opens the navigator on the training's own points, first to last.
        tapRow("navigate");
        waitFor(() -> AppHarness.current() == null);
        assertEquals("navigator", MainController.getInstance().getCurrentScreen().getScreenId());
        route.Route route = SessionController.getInstance().getCache().getRoute();
        assertTrue(route.getPointCount() >= 4);
        assertTrue(route.getFirstPoint().latitude < 47.001);

        // Loaded as the current training, it comes back with its distance and time.
        openLog();
        tapRow(dir);
        waitFor(() -> AppHarness.current() instanceof TrainingScreen);
        tapRow("load");
        waitFor(() -> AppHarness.current() instanceof MenuScreen);
        TrainingProfile current = SessionController.getInstance().getSink();
        assertEquals(dir, current.getTrainingDir());
        assertEquals(listed.storedDistance, current.distance, 1);
        assertEquals(listed.storedDurationMillis, current.getTimer().getElapsedMillis(), 1000);
        AppHarness.tap(180, 615);
        AppHarness.tap(100, 615);
        waitFor(() -> AppHarness.current() instanceof TrainingLogCalendar);
        AppHarness.tap(270, 615);

        // Once another training is current, it can be deleted.
        newTraining();
        openLog();
        tapRow(dir);
        waitFor(() -> AppHarness.current() instanceof TrainingScreen);
        tapRow("delete");
        AppHarness.tap(84, 615);
        assertFalse(new File(dir).exists());
        assertTrue(AppHarness.current() instanceof MenuScreen);
        AppHarness.tap(180, 615);
        waitFor(() -> AppHarness.current() instanceof TrainingLogCalendar);
        assertNull(row(dir));
    }
}
