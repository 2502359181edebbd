package de.alsanor.rungps_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.core.ActionDispatcher;
import app.core.Component;
import app.main.MainController;
import app.session.SessionController;
import app.settings.StorageUtils;
import app.ui.Widget;
import config.AppConfig;
import i18n.Translations;
import i18n.TranslationsFallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/**
 * Starts the app as Android starts it and lets a test use it as a person would: taps and keys on
 * its one view, GPS positions from the location manager, what the screen shows. Used by StartApp
 * and the job tests; the app's singletons live for the whole JVM, so each test class that starts
 * the app runs in a JVM of its own (surefire reuseForks=false) and starts it once.
 * Test classes that use it run with @GraphicsMode(NATIVE) and @Config(qualifiers = QUALIFIERS).
 */
public final class AppHarness
{
    public static final String QUALIFIERS = "w360dp-h640dp-mdpi";

    public static ActivityController<TrainerUV> launch;
    public static View screen;
    public static TrainerUVService service;
    /** The stand-in of the web services, e.g. for an account that the user holds there. */
    public static StandInServer server;

    /**
     * The first start: permissions granted, the stand-in server up, TrainerUV created with the
     * service it starts, the first draw done. The first-run wizard is still shown.
     */
    public static TrainerUV start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server = StandInServer.start();
        launch = Robolectric.buildActivity(TrainerUV.class).create();
        Intent service = shadowOf(app).getNextStartedService();
        AppHarness.service = Robolectric.buildService(TrainerUVService.class, service).create().startCommand(0, 1).get();
        launch.start().resume().visible();
        screen = launch.get().getWindow().getDecorView();
        draw();
        return launch.get();
    }

    /**
     * The app's session (settings, user profile, training, stores) set up as TrainerUV and its
     * service set it up, without a screen: for tests of the parts beneath the screens.
     */
    public static SessionController session()
    {
        Application app = RuntimeEnvironment.getApplication();
        if (!SessionController.getInstance().isTrackerReady())
        {
            AppConfig.appName = app.getString(R.string.app_name);
            AppConfig.packageName = app.getPackageName();
            AppConfig.appFolder = "/Run.GPS/";
            AppConfig.lastErrorCode = 4;
            StorageUtils.setContext(app);
            Translations.setResources(app.getResources());
            TranslationsFallback.setResources(app.getResources());
            SessionController.getInstance().initialize();
        }
        return SessionController.getInstance();
    }

    /**
     * The first start and the wizard answered "Not now" and "Skip": the recorder screen shows.
     */
    public static TrainerUV startToMainScreen() throws Exception
    {
        TrainerUV activity = start();
        tap(180, 520);
        tap(180, 440);
        return activity;
    }

    /**
     * The first start with the wizard answered by a user who holds this account on the web portal
     * (the stand-in server): "Connect an existing account", name, password, OK, OK, then "Skip".
     */
    public static TrainerUV startSignedIn(String user, String password) throws Exception
    {
        TrainerUV activity = start();
        server.accounts.put(user, password);
        tap(180, 440);
        tap(180, 96);
        answerPrompt(user);
        tap(180, 224);
        answerPrompt(password);
        tap(180, 352);
        tap(180, 618);
        tap(180, 440);
        return activity;
    }

    /**
     * Types the text into the open text prompt (an Android dialog) and taps its OK button; returns
     * the text that the prompt showed.
     */
    public static String answerPrompt(String text)
    {
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = (EditText) shadowOf(prompt).getView();
        String shown = field.getText().toString();
        field.setText(text);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        draw();
        return shown;
    }

    /** The free edition's upgrade dialog is on the screen; its "Back" button closes it. */
    public static void closeUpgradeDialog()
    {
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(upgrade.isShowing());
        assertEquals("Fitness Logbook / Logbook PRO", shadowOf(upgrade).getTitle().toString());
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        draw();
        assertFalse(upgrade.isShowing());
    }

    /** Lets the app's threads and the main looper run for the given seconds. */
    public static void idle(double seconds)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** A finger down and up at one point of the screen, then a moment for the app to answer. */
    public static void tap(float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        draw();
    }

    /**
     * A hardware key pressed and released. As on a device, a key press ends touch mode and the
     * app's view takes the focus if nothing holds it.
     */
    public static void key(int keyCode)
    {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        draw();
    }

    /** A GPS position as the location manager reports it; speed in m/s. */
    public static void gps(double latitude, double longitude, double altitude, float speed)
    {
        gps(latitude, longitude, altitude, speed, System.currentTimeMillis());
    }

    /** A GPS position taken at the given time of the GPS clock (ms), as the fixes of a walk are. */
    public static void gps(double latitude, double longitude, double altitude, float speed, long time)
    {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAltitude(altitude);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(time);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        idle(1);
    }

    /** The dialog shown over the data screen, or null. */
    public static Widget current()
    {
        return ActionDispatcher.getInstance().current;
    }

    /** An answer sent to the controller as a dialog sends it. */
    public static void command(String command, boolean yes)
    {
        MainController.getInstance().handleCommand(command, yes, current());
        draw();
    }

    /**
     * Lets the app's threads and the main looper run, in real time, until the condition holds or
     * twenty seconds have passed; true when it holds.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException
    {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 200 && !holds; i++)
        {
            Thread.sleep(100);
            idle(0.1);
            holds = condition.getAsBoolean();
        }
        draw();
        return holds;
    }

    /**
     * A training recorded on the recorder screen: Start (now, without the countdown), GPS fixes
     * about 22 m apart going north from 48 N 11 E, Stop.
     */
    public static void record(int fixes)
    {
        tap(50, 100);
        tap(84, 618);
        for (int i = 0; i < fixes; i++)
            gps(48 + i * 0.0002, 11, 500, 3);
        tap(50, 100);
    }

    /** The texts the dialog on the screen holds (labels, titles, items), one a line. */
    public static String texts() throws IllegalAccessException
    {
        StringBuilder texts = new StringBuilder();
        collectTexts(current(), texts, new IdentityHashMap<Object, Object>());
        return texts.toString();
    }

    static void collectTexts(Object part, StringBuilder texts, Map<Object, Object> seen) throws IllegalAccessException
    {
        if (!(part instanceof Component) || seen.put(part, part) != null)
            return;
        for (Class<?> c = part.getClass(); c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
            {
                if (Modifier.isStatic(f.getModifiers()) || f.getName().matches("parent|listener.*|owner"))
                    continue;
                f.setAccessible(true);
                Object value = f.get(part);
                if (value instanceof String)
                    texts.append(value).append('\n');
                else if (value instanceof Collection)
                    for (Object element : ((Collection<?>) value).toArray())
                        collectTexts(element, texts, seen);
                else
                    collectTexts(value, texts, seen);
            }
    }

    /** What the screen shows after a moment (drawn twice: a first draw may build what it shows). */
    public static Bitmap draw()
    {
        idle(1);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The contrast of two colours as WCAG counts it, 1 to 21: text reads on its background from 3 up. */
    public static double contrast(int a, int b)
    {
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    static double luminance(int color)
    {
        double[] weights = {0.2126, 0.7152, 0.0722};
        double l = 0;
        for (int i = 0; i < 3; i++)
        {
            double c = (color >> (16 - 8 * i) & 255) / 255.0;
            l += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** The screen as a PNG, e.g. for a person to look at. */
    public static File save(File file) throws Exception
    {
        Bitmap bitmap = draw();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
