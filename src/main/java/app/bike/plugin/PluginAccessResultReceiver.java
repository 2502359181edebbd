/*
 * Handles the outcome of an ANT+ speed/distance access request for a BikeSpeedMonitor and also
 * relays battery status events. On success it keeps the returned plugin, sets state 2 and
 * subscribes battery, speed and distance receivers. Every failure except a search timeout resets
 * state to 0. Most failures tell the user why through a toast, or through a dialog when the plugin
 * service is missing.
 */
package app.bike.plugin;

import android.app.AlertDialog;
import android.widget.Toast;

import app.session.SessionController;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

final class PluginAccessResultReceiver implements AntPlusBikeSpdCadCommonPcc.IBatteryStatusReceiver, AntPluginPcc.IPluginAccessResultReceiver {
    /**
     * Every access-result branch casts this to BikeSpeedMonitor, while battery events cast it to
     * BikeCadenceMonitor.
     */
    final SensorConnection owner;

    public PluginAccessResultReceiver(SensorConnection sensorConnection) {
        this.owner = sensorConnection;
    }

    @Override
    public final void onResultReceived(AntPluginPcc result, RequestAccessResult resultCode, DeviceState initialDeviceState) {
        switch (resultCode) {
            case SUCCESS:
                BikeSpeedMonitor monitor = (BikeSpeedMonitor) this.owner;
                monitor.speedPcc = (AntPlusBikeSpeedDistancePcc) result;
                monitor.state = 2;
                // Battery events go to a separate BatteryStatusReceiver bound to the same monitor,
                // not to this object's onNewBatteryStatus.
                monitor.speedPcc.subscribeBatteryStatusEvent(new BatteryStatusReceiver(monitor));
                // The tracker's wheel circumference is divided by 1000 before use, so 2096 becomes
                // 2.096, the metre value the plugin's calculated speed and distance receivers
                // take; both receivers get the same value.
                int wheelCircumference = SessionController.getInstance().getTracker().getWheelCircumference();
                monitor.speedPcc.subscribeCalculatedSpeedEvent(new SpeedReceiver(monitor, new BigDecimal(((double) wheelCircumference) / 1000.0d)));
                monitor.speedPcc.subscribeCalculatedAccumulatedDistanceEvent(new DistanceReceiver(monitor, new BigDecimal(((double) wheelCircumference) / 1000.0d)));
                return;
            case CHANNEL_NOT_AVAILABLE:
                BikeSpeedMonitor monitor2 = (BikeSpeedMonitor) this.owner;
                monitor2.state = 0;
                Toast.makeText(monitor2.context, "Channel Not Available", 0).show();
                return;
            case OTHER_FAILURE:
                BikeSpeedMonitor monitor3 = (BikeSpeedMonitor) this.owner;
                monitor3.state = 0;
                Toast.makeText(monitor3.context, "RequestAccess failed. See logcat for details.", 0).show();
                return;
            case DEPENDENCY_NOT_INSTALLED:
                ((BikeSpeedMonitor) this.owner).state = 0;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(((BikeSpeedMonitor) this.owner).context);
                alertDialogBuilder.setTitle("Missing Dependency");
                alertDialogBuilder.setMessage("The required service\n\"" + AntPluginPcc.getMissingDependencyName() + "\"\n" + " was not found. You need to install the ANT+ Plugins service or you may need to update your existing version if you already have it. Do you want to launch the Play Store to get it?");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("Go to Store", new SpeedStoreListener(this));
                alertDialogBuilder.setNegativeButton("Cancel", new CadenceDismissListener());
                alertDialogBuilder.create().show();
                return;
            case USER_CANCELLED:
                ((BikeSpeedMonitor) this.owner).state = 0;
                return;
            // A search timeout leaves state unchanged and shows nothing.
            case SEARCH_TIMEOUT:
                return;
            case ADAPTER_NOT_DETECTED:
                BikeSpeedMonitor monitor4 = (BikeSpeedMonitor) this.owner;
                monitor4.state = 0;
                Toast.makeText(monitor4.context, "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.", 0).show();
                return;
            case BAD_PARAMS:
                BikeSpeedMonitor monitor5 = (BikeSpeedMonitor) this.owner;
                monitor5.state = 0;
                Toast.makeText(monitor5.context, "Bad request parameters.", 0).show();
                return;
            case UNRECOGNIZED:
                BikeSpeedMonitor monitor6 = (BikeSpeedMonitor) this.owner;
                monitor6.state = 0;
                Toast.makeText(monitor6.context, "Failed: UNRECOGNIZED. PluginLib Upgrade Required?", 0).show();
                return;
            // Any result constant not listed above is reported with its name and still resets
            // state to 0.
            default:
                BikeSpeedMonitor monitor7 = (BikeSpeedMonitor) this.owner;
                monitor7.state = 0;
                Toast.makeText(monitor7.context, "Unrecognized result: " + resultCode, 0).show();
                return;
        }
    }

    /**
     * Battery status is forwarded to the owner's battery percentage update; the timestamp, flags
     * and voltage are unused.
     */
    @Override
    public final void onNewBatteryStatus(long estTimestamp, EnumSet eventFlags, BigDecimal batteryVoltage, BatteryStatus batteryStatus) {
        ((BikeCadenceMonitor) this.owner).updateBatteryPercent(batteryStatus);
    }
}
