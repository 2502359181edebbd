package crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.session.SessionController;
import de.alsanor.rungps_lite.AppHarness;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Crash reports, to the stand-in of the error server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class CrashReporterTest
{
    /**
     * A training started, then Android destroys the activity while it runs: the app reports it
     * to the error server and keeps the report in its folder.
     */
    @Test
    public void reportsTheActivityDestroyedDuringATraining() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(50, 100);
        AppHarness.tap(84, 618);
        AppHarness.gps(48, 11, 500, 3);
        AppHarness.launch.pause().stop().destroy();
        assertEquals(1, AppHarness.server.crashReports.size());
        String[] report = AppHarness.server.crashReports.get(0);
        assertEquals("Light/Android: <none>", report[0]);
        assertTrue(report[1], report[1].contains("onDestroy() called while training is running"));
        String[] saved = new File(SessionController.getInstance().getBaseDir()).list((dir, name) -> name.startsWith("error-"));
        assertEquals(1, saved.length);
    }
}
