/*
 * Exercises the main screen's touch handling and the screen registry. A long press on a data
 * field, held 1.7 s of real time, ends at the upgrade dialog, which is closed. The screen editor
 * then renames the recorder screen and changes its layout type. The change is read back from
 * ScreenRegistry and from screens.csv in the session's base directory. Finally a screen is picked
 * from the list and becomes MainController's current screen.
 */
package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import app.main.MainController;
import app.screen.ScreenRegistry;
import app.session.SessionController;
import app.settings3.ScreenEditor;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens button lists the data screens; its edit mode renames a screen and changes
 * its layout, which is saved; a chosen screen is shown. Changing a field by a long press is a PRO
 * feature.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class DataScreensTest
{
    @Test
    public void editAndPickAScreen() throws Exception
    {
        AppHarness.startToMainScreen();

        // A long press on the speed field.
        long now = SystemClock.uptimeMillis();
        // The up event keeps the down time, its event time lies 1700 ms later, and the thread
        // really sleeps that long, so the press counts as long by either clock.
        AppHarness.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 90, 200, 0));
        Thread.sleep(1700);
        AppHarness.screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 1700, MotionEvent.ACTION_UP, 90, 200, 0));
        AppHarness.draw();
        AppHarness.closeUpgradeDialog();

        AppHarness.tap(40, 22);
        AppHarness.tap(100, 615);
        AppHarness.tap(322, 110);
        assertTrue(AppHarness.current() instanceof ScreenEditor);
        AppHarness.tap(180, 120);
        AppHarness.answerPrompt("Run screen");
        AppHarness.tap(155, 212);
        AppHarness.tap(100, 615);
        assertEquals("Run screen", ScreenRegistry.getInstance().find("recorder").getTitle());
        // The layout tap at (155, 212) set this type code.
        assertEquals("1h+2x6", ScreenRegistry.getInstance().find("recorder").getType());
        String saved = new String(Files.readAllBytes(new File(SessionController.getInstance().getBaseDir(),
                "screens.csv").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("Run screen") && saved.contains("1h+2x6"));

        AppHarness.tap(260, 615);
        AppHarness.tap(180, 470);
        // The tap at (180, 470) in the screens list picks the laps screen.
        assertEquals("laps", MainController.getInstance().getCurrentScreen().getScreenId());
    }
}
