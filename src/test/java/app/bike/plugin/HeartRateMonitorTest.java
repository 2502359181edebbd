/*
 * Robolectric tests of the heart rate monitor wrapper around the ANT+ plugin. With the plugin
 * package installed in the shadow package manager, connect() leaves the monitor connected, and the
 * test calls the receivers of its heartRatePcc directly to read back the rate and the beat
 * timestamps. Without that package, the monitor stays unconnected and shows a dialog whose
 * positive button opens the store page. connect() must drain the main looper after restart so that
 * work posted there has run before anything is asserted.
 */
package app.bike.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.zalreto.SensorKind;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HeartRateMonitorTest {

    /**
     * A real Activity taken through its lifecycle serves as the monitor's context, and its shadow
     * records the activity that the store button starts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private HeartRateMonitor connect() {
        HeartRateMonitor monitor = new HeartRateMonitor(SensorKind.heartRate, 4711, activity);
        monitor.restart();
        // Without idling, work that restart posts to the main looper would not have run yet, and
        // isConnected would be checked too early.
        shadowOf(Looper.getMainLooper()).idle();
        return monitor;
    }

    @Test
    public void grantedAccessDeliversHeartRateAndBeatTimesUntilReleased() {
        PackageInfo plugin = new PackageInfo();
        // A package under the name that AntPluginPcc reports as the missing dependency makes the
        // plugin look present.
        plugin.packageName = AntPluginPcc.getMissingDependencyPackageName();
        shadowOf(activity.getPackageManager()).installPackage(plugin);

        HeartRateMonitor monitor = connect();
        assertTrue(monitor.isConnected());
        AntPlusHeartRatePcc sensor = monitor.heartRatePcc;
        EnumSet<EventFlag> none = EnumSet.noneOf(EventFlag.class);
        // Of these values only the computed rate, 142, is checked below.
        sensor.heartRateDataReceiver.onNewHeartRateData(0, none, 142, 17, BigDecimal.ONE,
                AntPlusHeartRatePcc.DataState.LIVE_DATA);
        assertEquals(142, monitor.getHeartRate());

        // Each beat follows the previous one by the interval cut to whole milliseconds.
        sensor.rrIntervalReceiver.onNewCalculatedRrInterval(0, none, new BigDecimal("1000"),
                AntPlusHeartRatePcc.RrFlag.DATA_SOURCE_PAGE_4);
        // The first interval, 1000, gives the first timestamp; 850.7 is cut to 850, so the second
        // beat lies 850 ms after it.
        sensor.rrIntervalReceiver.onNewCalculatedRrInterval(0, none, new BigDecimal("850.7"),
                AntPlusHeartRatePcc.RrFlag.DATA_SOURCE_PAGE_4);
        Long[] beats = monitor.takeRrIntervals();
        assertEquals(2, beats.length);
        assertEquals(850, beats[1] - beats[0]);
        // takeRrIntervals drains the stored beats, so a second call right away returns none.
        assertEquals(0, monitor.takeRrIntervals().length);

        monitor.release();
        assertFalse(monitor.isConnected());
    }

    @Test
    public void missingPluginServiceOffersTheStorePage() {
        HeartRateMonitor monitor = connect();
        assertFalse(monitor.isConnected());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The click has to be followed by idling the looper before the started activity can be
        // read from the shadow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.dsi.ant.plugins.antplus",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
