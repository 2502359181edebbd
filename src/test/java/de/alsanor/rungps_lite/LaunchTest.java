/*
 * Builds TrainerUV by hand instead of through AppHarness.start, so the permission and GPS state
 * can differ from the harness's: the fine location permission is withheld and GPS is off. The test
 * follows the first start through the splash, the permission request and the offer of the location
 * settings. It then destroys the activity and starts it again with the system asking for a
 * rationale, and ends when a granted permission lets a GPS fix reach the altitude metric.
 */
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
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import app.metrics.MetricRegistry;
import app.session.SessionController;
import server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The first start with GPS switched off and the location permission not yet given: the
 * splash with the version, the system's permission request, the offer of the location settings;
 * then, the permission refused, the next start explains why it is needed and asks again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class LaunchTest
{
    /**
     * Starts TrainerUV again in one step (setup runs create through visible) and points AppHarness
     * at its decor view, so tap and draw reach the new activity rather than the destroyed one.
     */
    static TrainerUV launch()
    {
        AppHarness.launch = Robolectric.buildActivity(TrainerUV.class).setup();
        AppHarness.screen = AppHarness.launch.get().getWindow().getDecorView();
        AppHarness.draw();
        return AppHarness.launch.get();
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog)
    {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void splashPermissionAndLocationSettings() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // ACCESS_FINE_LOCATION is not granted, so the app must request it; the checks on the
        // permission request below depend on that.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StandInServer.start();
        AppHarness.launch = Robolectric.buildActivity(TrainerUV.class).create();
        // The splash is only recorded as a started intent; Robolectric does not launch it, so it
        // is built below from this intent.
        Intent splash = shadowOf(app).getNextStartedActivity();
        Robolectric.buildService(TrainerUVService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppHarness.launch.start().resume().visible();
        AppHarness.screen = AppHarness.launch.get().getWindow().getDecorView();
        AppHarness.draw();
        TrainerUV activity = AppHarness.launch.get();

        // The splash: "<app> <version> build <n>", gone after 3 s.
        Splash s = Robolectric.buildActivity(Splash.class, splash).setup().get();
        String text = ((TextView) s.findViewById(R.id.SplashInfo)).getText().toString();
        assertTrue(text, text.matches("TrainerUV 1\\.0 +build 1"));
        // Three seconds of looper time let the splash close itself.
        AppHarness.idle(3);
        assertTrue(s.isFinishing());

        // The system asks for the location permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the code the result callbacks below pass back.
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

        // GPS is off: the app offers the location settings.
        AlertDialog gpsOff = dialog();
        assertEquals("GPS is switched off. Do you want to open the location settings?", message(gpsOff));
        gpsOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler run before the started activity is checked.
        AppHarness.idle(0.1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // GPS is switched on again, so the permission is what differs between the two fixes below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The permission is refused; the wizard is answered and the app is left.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        AppHarness.tap(180, 520);
        AppHarness.tap(180, 440);
        // With the permission refused, this fix must leave the location source unconnected.
        AppHarness.gps(48.0, 11.0, 512, 0f);
        assertFalse(SessionController.getInstance().getLocationSource().isConnected());
        AppHarness.launch.pause().stop().destroy();

        // The next start explains first and then asks again; granted, GPS positions come in.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity = launch();
        // Two seconds let the start finish and show the explanation.
        AppHarness.idle(2);
        AlertDialog why = dialog();
        assertEquals("Location: needed to record your position with GPS.", message(why));
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(0.1);
        asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The grant comes before the callback so that the app's own permission check agrees with
        // the result it is handed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppHarness.gps(48.0, 11.0, 523, 0f);
        // The altitude metric reads 523, the value of this fix and not of the refused 512 one,
        // which shows this fix came through.
        assertEquals("523", MetricRegistry.getInstance().findDefinition("altitude").getValue());
    }
}
