/*
 * Handles the answer to the speed-and-distance access request. On success it keeps the handle in
 * BikeSensorState and subscribes SpeedListener and DistanceListener, both built with the wheel
 * circumference from the session tracker. Every other result is ignored here, with no state change
 * and no message.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IPluginAccessResultReceiver;

import app.session.SessionController;

import java.math.BigDecimal;

final class SpeedDistanceAccessListener
    implements IPluginAccessResultReceiver
{

    SpeedDistanceAccessListener(BikeSensorState bikesensorstate)
    {
        controller = bikesensorstate;
    }

    @Override
    public final void onResultReceived(AntPluginPcc antplugpcc, RequestAccessResult requestaccessresult, DeviceState devicestate)
    {
        AntPlusBikeSpeedDistancePcc antplusbikespeeddistancepcc;
        antplusbikespeeddistancepcc = (AntPlusBikeSpeedDistancePcc)antplugpcc;
        switch(requestaccessresult)
        {
        case SUCCESS:
        {
            controller.speedDistancePcc = antplusbikespeeddistancepcc;
            // The circumference is read once per successful connection. Dividing by 1000 turns
            // 2096 into 2.096, the value that both receivers get.
            int i = SessionController.getInstance().getTracker().getWheelCircumference();
            // wheel circumference in metres
            double d = (double)i / 1000D;
            // Each receiver gets its own BigDecimal of the same value.
            controller.speedDistancePcc.subscribeCalculatedSpeedEvent(new SpeedListener(this, new BigDecimal(d)));
            controller.speedDistancePcc.subscribeCalculatedAccumulatedDistanceEvent(new DistanceListener(this, new BigDecimal(d)));
            break;
        }
        default:
            break;
        }
    }

    final BikeSensorState controller;
}
