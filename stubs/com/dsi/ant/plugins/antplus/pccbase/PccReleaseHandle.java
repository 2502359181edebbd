package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;

/**
 * Stands in for the ANT+ plugin library's access handle (no registry here serves that library).
 * Closing it drops a pending request, or tells a granted device's state receiver that it is
 * closed.
 */
public class PccReleaseHandle<T extends AntPluginPcc> {

    private final T pcc;
    boolean closed;

    PccReleaseHandle(T pcc) {
        this.pcc = pcc;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (pcc.stateReceiver != null) {
            pcc.stateReceiver.onDeviceStateChange(DeviceState.CLOSED);
            pcc.stateReceiver = null;
        }
    }
}
