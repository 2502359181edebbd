package app.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.core.ActionDispatcher;
import app.metrics.MetricRegistry;
import app.session.SessionController;
import app.training3.MapSettingsDialog;
import app.training3.PointInfoMenu;
import app.training3.WaypointMenu;
import app.waypoints.Waypoint;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map: the Map screen picked from the screen list shows the track recorded from GPS
 * positions, zooms by keys 7/9 and by pinch, pans in Free mode, opens the point menu on a double
 * tap and a waypoint's popup on a tap, and the layers button opens the map settings. No tiles are
 * drawn here: the tile servers are not on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class MapOverlayTest
{
    @Test
    public void mapShowsTrackZoomsPansAndOpensItsMenus() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.gps(50.1, 8.6, 100, 3);
        AppHarness.tap(40, 24);
        AppHarness.tap(180, 230);
        // Start and the countdown; then the runner heads north, one fix a second (the recorder
        // takes the last fix once a second of real time), and takes a lap at the first.
        AppHarness.tap(100, 24);
        AppHarness.idle(10);
        for (int i = 1; i <= 3; i++)
        {
            Thread.sleep(1000);
            AppHarness.gps(50.1 + 0.002 * i, 8.6, 100, 3);
            if (i == 1)
            {
                NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                shadowOf(nm).getNotification(496).actions[1].actionIntent.send();
                AppHarness.idle(1);
            }
        }
        assertTrue(SessionController.getInstance().getSink().getRoutePoints().size() > 2);
        // The track runs down from the position in the middle, in the track colour (blue).
        Bitmap map = AppHarness.draw();
        int trackPixels = 0;
        for (int y = 360; y < 400; y++)
            trackPixels += map.getPixel(180, y) == Color.rgb(111, 113, 193) ? 1 : 0;
        assertTrue(trackPixels > 30);
        // The lap taken from the notification at the first fix is marked on the track below.
        assertEquals(Color.rgb(60, 60, 160), map.getPixel(172, 412));

        MapOverlay overlay = (MapOverlay) MetricRegistry.getInstance().getDefinitionOrDefault("map").getLayer();
        int zoom = overlay.mapPainter.getZoom();
        AppHarness.key(KeyEvent.KEYCODE_7);
        AppHarness.key(KeyEvent.KEYCODE_7);
        AppHarness.key(KeyEvent.KEYCODE_9);
        assertEquals(zoom + 1, overlay.mapPainter.getZoom());
        assertEquals(zoom + 1, SessionController.getInstance().getRecorder().getInt("mapZoomV2", 0));
        pinch(180, 400, 180, 340);
        assertTrue(overlay.mapPainter.getZoom() > zoom + 1);

        // Free mode: the map is dragged 100 px up, and a double tap in the middle opens the menu
        // of the point 100 px south of the position.
        AppHarness.tap(330, 160);
        AppHarness.tap(248, 160);
        drag(180, 400, 180, 300);
        doubleTap(180, 345);
        assertTrue(AppHarness.current() instanceof PointInfoMenu);
        double south = 100 * overlay.mapPainter.getScale();
        // Stored as a waypoint with the default name, it is drawn there and a tap shows its popup.
        AppHarness.tap(180, 315);
        AppHarness.tap(60, 615);
        assertTrue(AppHarness.current() instanceof WaypointMenu);
        Waypoint stored = (Waypoint) SessionController.getInstance().getStore().lastElement();
        assertEquals("Waypoint 1", stored.name);
        assertEquals(50.106 - south / 111195, stored.position.latitude, 0.00005);
        AppHarness.tap(260, 615);
        Thread.sleep(900);
        AppHarness.tap(180, 345);
        assertFalse(overlay.infoPopup.isDismissed());
        AppHarness.tap(overlay.infoPopup.x + 50, overlay.infoPopup.y + ActionDispatcher.dp(16));
        assertTrue(AppHarness.current() instanceof PointInfoMenu);
        AppHarness.tap(100, 615);

        AppHarness.tap(330, 160);
        AppHarness.tap(100, 243);
        assertTrue(AppHarness.current() instanceof MapSettingsDialog);
    }

    static void send(long down, int action, float[] xs, float[] ys)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = ys[i];
        }
        AppHarness.screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on a horizontal line through (x, y), spread from one span to the other. */
    static void pinch(float x, float y, float fromSpan, float toSpan)
    {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, new float[] { x - fromSpan / 2 }, new float[] { y });
        send(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] { x - fromSpan / 2, x + fromSpan / 2 }, new float[] { y, y });
        for (int i = 1; i <= 10; i++)
        {
            float span = fromSpan + (toSpan - fromSpan) * i / 10;
            send(down, MotionEvent.ACTION_MOVE, new float[] { x - span / 2, x + span / 2 }, new float[] { y, y });
        }
        send(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] { x - toSpan / 2, x + toSpan / 2 }, new float[] { y, y });
        send(down, MotionEvent.ACTION_UP, new float[] { x - toSpan / 2 }, new float[] { y });
        AppHarness.draw();
    }

    static void drag(float x0, float y0, float x1, float y1)
    {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, new float[] { x0 }, new float[] { y0 });
        for (int i = 1; i <= 5; i++)
            send(down, MotionEvent.ACTION_MOVE, new float[] { x0 + (x1 - x0) * i / 5 }, new float[] { y0 + (y1 - y0) * i / 5 });
        send(down, MotionEvent.ACTION_UP, new float[] { x1 }, new float[] { y1 });
        AppHarness.draw();
    }

    /** Two taps in quick succession, as the map takes a double tap (within 800 ms). */
    static void doubleTap(float x, float y)
    {
        for (int i = 0; i < 2; i++)
        {
            long down = SystemClock.uptimeMillis();
            send(down, MotionEvent.ACTION_DOWN, new float[] { x }, new float[] { y });
            send(down, MotionEvent.ACTION_UP, new float[] { x }, new float[] { y });
        }
        AppHarness.draw();
    }
}
