package de.alsanor.rungps_lite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The start (see README): launches TrainerUV as Android would, runs the service it starts, lets the
 * first draw set the app up, and saves what the screen shows as start-0.png. Taps given as
 * -Dtaps="x,y;x,y" are made one after the other, each followed by start-1.png, start-2.png, ...
 * The folder is -Dstart.dir (default target). Not a test: it runs only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // the user's answer to the permission request
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);

        // the web services the app calls answer from the stand-in server on this machine
        StandInServer.start();

        ActivityController<TrainerUV> launch = Robolectric.buildActivity(TrainerUV.class).create();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(TrainerUVService.class, service).create().startCommand(0, 1);
        launch.start().resume().visible();

        View screen = launch.get().getWindow().getDecorView();
        File dir = new File(System.getProperty("start.dir", "target"));
        dir.mkdirs();
        int shot = 0;
        save(screen, new File(dir, "start-" + shot++ + ".png"));

        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(";"))
        {
            if (tap.trim().isEmpty())
                continue;
            String[] xy = tap.split(",");
            float x = Float.parseFloat(xy[0].trim()), y = Float.parseFloat(xy[1].trim());
            long now = SystemClock.uptimeMillis();
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
            save(screen, new File(dir, "start-" + shot++ + ".png"));
        }
        // ends the app's polling threads
        AppConfig.debugEnabled = true;
    }

    /** Lets the app run for three seconds, then draws the screen into a PNG. */
    static void save(View screen, File file) throws Exception
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // a second draw shows what the first one, which sets the app up, has built
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
