/*
 * Listens for device state changes on a plugin connection and marks the shared SensorConnection as
 * down when the device closes or dies.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

final class DeviceStateReceiver implements AntPluginPcc.IDeviceStateChangeReceiver {

    final SensorConnection monitor;

    DeviceStateReceiver(SensorConnection monitor)
    {
        this.monitor = monitor;
    }

    @Override
    public final void onDeviceStateChange(DeviceState newDeviceState) {
        // Any other state leaves the state field unchanged, so only CLOSED or DEAD turn
        // isConnected false.
        if (newDeviceState == DeviceState.CLOSED || newDeviceState == DeviceState.DEAD)
            monitor.state = 0;
    }
}
