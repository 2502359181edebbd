/*
 * Base for every ANT+ sensor monitor. It holds the shared connection state, the plugin release
 * handle, the context, the device number and the battery level. Subclasses implement requestAccess
 * to set state 1 and store a new release handle. Receivers in this package then set state to 2 on
 * success or to 0 on failure, close or death, and isConnected reports state 2 only.
 */
package app.bike.plugin;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

public abstract class SensorConnection {
    protected PccReleaseHandle releaseHandle;
    protected int state;
    protected Context context;
    protected int deviceNumber;
    protected int batteryPercent;
    protected AntPluginPcc.IDeviceStateChangeReceiver deviceStateReceiver;

    public SensorConnection(int deviceNumber, Context context) {
        this.releaseHandle = null;
        this.state = 0;
        this.batteryPercent = 0;
        this.deviceStateReceiver = new DeviceStateReceiver(this);
        this.deviceNumber = deviceNumber;
        this.context = context;
    }

    protected abstract void requestAccess();

    /**
     * Any earlier request is closed before a new one is made, so two plugin connections are not
     * held at once. The field still refers to the old, closed handle until requestAccess replaces
     * it.
     */
    public final void restart() {
        if (this.releaseHandle != null) {
            this.releaseHandle.close();
        }
        this.requestAccess();
    }

    public void release() {
        if (this.releaseHandle != null) {
            this.releaseHandle.close();
        }

    }

    public final int getBatteryPercent() {
        return this.batteryPercent;
    }

    public final boolean isConnected() {
        return this.state == 2;
    }

    /**
     * The coarse battery status is mapped onto a rough percentage. For example, LOW becomes 33 and
     * CRITICAL becomes 10. Any status not listed here, including unknown ones, becomes 0. Every
     * value fits in a byte before it is widened into batteryPercent.
     */
    protected final void updateBatteryPercent(BatteryStatus status) {
        byte status1;
        switch (status) {
            case NEW:
                status1 = 100;
                break;
            case GOOD:
                status1 = 66;
                break;
            case LOW:
                status1 = 33;
                break;
            case CRITICAL:
                status1 = 10;
                break;
            default:
                status1 = 0;
        }

        this.batteryPercent = status1;
    }
}
