package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import app.session.SessionController;
import app.ui.MenuScreen;
import app.ui.Widget;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Data of an older version in the shared storage's Run.GPS folder is moved into the app's
 * own storage on the first start, and the app says so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class DataFolderMigrationTest
{
    @Test
    public void oldDataFolderIsMovedOnStart() throws Exception
    {
        File old = new File(Environment.getExternalStorageDirectory(), "Run.GPS");
        File export = new File(old, "exports/old walk.csv");
        export.getParentFile().mkdirs();
        Files.write(export.toPath(), "type;latitude;longitude;\n".getBytes("UTF-8"));

        AppHarness.start();
        // The notice stands over the first-run wizard while the data moves.
        Widget wizard = AppHarness.current().getParent();
        assertNotNull(wizard);
        assertFalse(wizard instanceof MenuScreen);
        for (int i = 0; i < 50 && old.exists(); i++)
            Thread.sleep(100);
        AppHarness.draw();

        File moved = new File(SessionController.getInstance().getBaseDir(), "exports/old walk.csv");
        assertEquals("type;latitude;longitude;\n", new String(Files.readAllBytes(moved.toPath()), "UTF-8"));
        assertFalse(old.exists());
        assertTrue(new File(old.getParentFile(), "Run.GPS_OLD").isDirectory());
        assertTrue(AppHarness.current() instanceof MenuScreen);
        assertTrue(AppHarness.texts().contains("has been moved"));
        // The result's OK goes back to the wizard, not to the notice.
        AppHarness.tap(180, 618);
        assertSame(wizard, AppHarness.current());
    }
}
