/*
 * Watches the state of the speed-and-distance handle requested in CadenceAccessListener. When that
 * handle turns DEAD, the stored handle in BikeSensorState is cleared; every other state is
 * ignored.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc.IDeviceStateChangeReceiver;

final class DeviceStateListener
    implements IDeviceStateChangeReceiver
{

    DeviceStateListener(BikeSensorState bikesensorstate)
    {
        controller = bikesensorstate;
    }

    @Override
    public final void onDeviceStateChange(DeviceState devicestate)
    {
        if(devicestate == DeviceState.DEAD)
            controller.speedDistancePcc = null;
    }

    final BikeSensorState controller;
}
