/*
 * Handles the answer to a request for access to an ANT+ bike cadence sensor. On success it stores
 * the cadence handle in the shared BikeSensorState, sets state to 2, and subscribes
 * BatteryStatusListener and CadenceListener. For a combined speed-and-cadence sensor it also
 * starts a second access request, whose answer goes to SpeedDistanceAccessListener. Most failures
 * set state to 0 and show a short toast. A missing plugin service instead raises a dialog whose
 * buttons are handled by StoreClickListener and DismissClickListener2.
 */
package app.bike.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IPluginAccessResultReceiver;

final class CadenceAccessListener
    implements IPluginAccessResultReceiver
{

    CadenceAccessListener(BikeSensorState bikesensorstate)
    {
        controller = bikesensorstate;
    }

    @Override
    public final void onResultReceived(AntPluginPcc antplugpcc, RequestAccessResult requestaccessresult, DeviceState devicestate)
    {
        AntPlusBikeCadencePcc antplusbikecadencepcc;
        // The cast happens before the result is checked, and only the SUCCESS branch uses the
        // handle.
        antplusbikecadencepcc = (AntPlusBikeCadencePcc)antplugpcc;
        Context context;
        // Every branch that ends in break sets both context and s, because the toast after the
        // switch needs both.
        String s;
        switch(requestaccessresult)
        {
        case SUCCESS:
        {
            BikeSensorState bikesensorstate = controller;
            bikesensorstate.cadencePcc = antplusbikecadencepcc;
            bikesensorstate.state = 2;
            antplusbikecadencepcc.subscribeBatteryStatusEvent(new BatteryStatusListener(bikesensorstate));
            // The subscription reads cadencePcc back from the state object, so that field must be
            // set first. For a combined sensor, the speed request reuses this sensor's ANT device
            // number, so both handles refer to the same unit, and the returned handle is kept in
            // releaseHandle2.
            bikesensorstate.cadencePcc.subscribeCalculatedCadenceEvent(new CadenceListener(bikesensorstate));
            // combined sensors also deliver speed and distance
            if(bikesensorstate.cadencePcc.isSpeedAndCadenceCombinedSensor())
                bikesensorstate.releaseHandle2 = AntPlusBikeSpeedDistancePcc.requestAccess(bikesensorstate.context, bikesensorstate.cadencePcc.getAntDeviceNumber(), 0, true, new SpeedDistanceAccessListener(bikesensorstate), new DeviceStateListener(bikesensorstate));
            return;
        }
        case CHANNEL_NOT_AVAILABLE:
            controller.state = 0;
            context = controller.context;
            s = "Channel Not Available";
            break;

        case BAD_PARAMS:
            controller.state = 0;
            context = controller.context;
            s = "Bad request parameters.";
            break;

        case OTHER_FAILURE:
            controller.state = 0;
            context = controller.context;
            s = "RequestAccess failed. See logcat for details.";
            break;

        case DEPENDENCY_NOT_INSTALLED:
        {
            controller.state = 0;
            // A dialog replaces the toast here, so this branch returns instead of breaking.
            // Cancelable true lets the user dismiss it with back.
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.context);
            builder.setTitle("Missing Dependency");
            builder.setMessage((new StringBuilder()).append("The required service\n\"").append(AntPluginPcc.getMissingDependencyName()).append("\"\n").append(" was not found. You need to install the ANT+ Plugins service or you may need to update your existing version if you already have it. Do you want to launch the Play Store to get it?").toString());
            builder.setCancelable(true);
            // StoreClickListener gets this listener so that it can reach controller.context when
            // it starts the store activity.
            builder.setPositiveButton("Go to Store", new StoreClickListener(this));
            builder.setNegativeButton("Cancel", new DismissClickListener2());
            builder.create().show();
            return;
        }
        case ADAPTER_NOT_DETECTED:
            controller.state = 0;
            context = controller.context;
            s = "ANT Adapter Not Available. Built-in ANT hardware or external adapter required.";
            break;

        case USER_CANCELLED:
            // A cancel by the user resets state but shows no message.
            controller.state = 0;
            return;

        case UNRECOGNIZED:
            controller.state = 0;
            context = controller.context;
            s = "Failed: UNRECOGNIZED. PluginLib Upgrade Required?";
            break;

        case SEARCH_TIMEOUT:
            // A search timeout neither changes state nor shows a message, so state keeps whatever
            // value it had before this answer arrived.
            return;

        default:
            controller.state = 0;
            context = controller.context;
            s = (new StringBuilder()).append("Unrecognized result: ").append(requestaccessresult).toString();
            break;
        }
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, s, 0).show();
    }

    final BikeSensorState controller;
}
