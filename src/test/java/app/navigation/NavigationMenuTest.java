package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.metrics.MetricRegistry;
import app.session.SessionController;
import app.ui.MenuScreen;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Navigating: a beeline route planned to a point 0.9 km north is followed on the
 * Navigation screen (remaining distance, the route drawn on its map); "Navigate back to start" is
 * a Pro feature, so the free edition shows the upgrade dialog; "Reset navigation" ends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class NavigationMenuTest
{
    @Test
    public void followsAPlannedRouteAndResetsIt() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.gps(50.1, 8.6, 100, 0);
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 270);
        AppHarness.tap(270, 100);
        // Beeline profile, two points, then Back without saving.
        AppHarness.tap(247, 572);
        AppHarness.tap(180, 65);
        AppHarness.tap(180, 295);
        AppHarness.tap(180, 150);
        AppHarness.tap(275, 618);
        AppHarness.tap(275, 618);
        AppHarness.tap(180, 615);
        AppHarness.tap(40, 24);
        AppHarness.tap(180, 350);
        AppHarness.gps(50.101, 8.6, 100, 3);
        assertEquals("0.77", MetricRegistry.getInstance().getDefinitionOrDefault("remainingDistance").getValue());
        Bitmap screen = AppHarness.draw();
        assertEquals(Color.rgb(152, 251, 152), screen.getPixel(180, 420));
        // 50 m east of the route, that is the distance from it.
        AppHarness.gps(50.101, 8.6007, 100, 3);
        assertEquals("50", MetricRegistry.getInstance().getDefinitionOrDefault("distanceFromRoute").getValue());

        AppHarness.tap(330, 24);
        AppHarness.tap(90, 270);
        AppHarness.tap(270, 270);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        upgrade.dismiss();

        AppHarness.tap(330, 24);
        AppHarness.tap(90, 270);
        AppHarness.tap(270, 450);
        assertTrue(AppHarness.current() instanceof MenuScreen);
        assertNull(SessionController.getInstance().getCache().getRoute());
        assertEquals("- ", MetricRegistry.getInstance().getDefinitionOrDefault("remainingDistance").getValue());
    }
}
