/*
 * Handles the plugin's answer to a cadence access request and turns each outcome into a connection
 * state for the monitor it was given. On success it stores the cast handle, marks the monitor
 * connected and subscribes to events. Most failures set state 0 and fall through to one shared
 * toast. A missing plugin service opens a dialog instead of a toast.
 */
package app.bike.plugin;

import android.app.AlertDialog;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

final class CadenceAccessResultReceiver implements AntPluginPcc.IPluginAccessResultReceiver {
    final BikeCadenceMonitor monitor;

    CadenceAccessResultReceiver(BikeCadenceMonitor monitor)
    {
        this.monitor = monitor;
    }

    @Override
    public final void onResultReceived(AntPluginPcc cadencePcc, RequestAccessResult resultCode, DeviceState initialDeviceState) {
        String toastMessage;
        switch (resultCode) {
            // The handle arrives as the base AntPluginPcc type. The cast is needed before the
            // cadence-specific subscribe calls can be made.
            case SUCCESS:
                this.monitor.cadencePcc = (AntPlusBikeCadencePcc) cadencePcc;
                // The state is set to 2 before subscribing, so isConnected already reports true
                // while the event receivers are being attached.
                this.monitor.state = 2;
                this.monitor.cadencePcc.subscribeBatteryStatusEvent(new PluginAccessResultReceiver(monitor));
                this.monitor.cadencePcc.subscribeCalculatedCadenceEvent(new CadenceReceiver(monitor));
                return;

            // Each failure case from here on resets state to 0, which undoes the 1 set by
            // requestAccess, and only picks a message. The single Toast call after the switch
            // shows whichever message was chosen.
            case CHANNEL_NOT_AVAILABLE:
                monitor.state = 0;
                toastMessage = "Channel Not Available";
                break;

            case ADAPTER_NOT_DETECTED:
                monitor.state = 0;
                toastMessage = "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.";
                break;

            case BAD_PARAMS:
                monitor.state = 0;
                toastMessage = "Bad request parameters.";
                break;

            case OTHER_FAILURE:
                monitor.state = 0;
                toastMessage = "RequestAccess failed. See logcat for details.";
                break;

            // This case returns early, so no toast is shown. Instead a cancelable dialog names the
            // missing service, and its positive button leads on to MissingDependencyClickListener.
            case DEPENDENCY_NOT_INSTALLED:
                monitor.state = 0;
                AlertDialog.Builder adlgBldrInstall = new AlertDialog.Builder(monitor.context);
                adlgBldrInstall.setTitle("Missing Dependency");
                adlgBldrInstall.setMessage("The required service\n\"" + AntPluginPcc.getMissingDependencyName() + "\"" +
                                "\n was not found. You need to install the ANT+ Plugins service or you may need to update your existing version if you already have it. Do you want to launch the Play Store to get it?");
                adlgBldrInstall.setCancelable(true);
                adlgBldrInstall.setPositiveButton("Go to Store", new MissingDependencyClickListener(this));
                adlgBldrInstall.setNegativeButton("Cancel", new CadenceDismissListener());
                AlertDialog waitDialog = adlgBldrInstall.create();
                waitDialog.show();
                return;

            // The user declined, so the connection is marked down, but no message is shown.
            case USER_CANCELLED:
                monitor.state = 0;
                return;

            case UNRECOGNIZED:
                monitor.state = 0;
                toastMessage = "Failed: UNRECOGNIZED. PluginLib Upgrade Required?";
                break;

            // State is left untouched here, so it stays at 1 from requestAccess, no toast appears,
            // and isConnected keeps returning false.
            case SEARCH_TIMEOUT:
                return;

            // This covers any enum value not listed above and prints its name in the toast.
            default:
                monitor.state = 0;
                toastMessage = "Unrecognized result: " + resultCode;
                break;
        }

        Toast.makeText(monitor.context, toastMessage, Toast.LENGTH_SHORT).show();
    }
}
