/*
 * Manages one ANT+ bike cadence sensor connection on top of SensorConnection. requestAccess marks
 * the connection as pending and asks the cadence plugin for the device. The
 * CadenceAccessResultReceiver built here with this monitor stores the granted handle in cadencePcc
 * and sets state to 2. The cadence and lastEventTime fields are package-private, so other classes
 * in this package can write them, and the getters only read them.
 */
package app.bike.plugin;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import app.zalreto.SensorKind;
import smoothing.SpeedSmoother;

public final class BikeCadenceMonitor extends SensorConnection {
    double cadence;
    SpeedSmoother recentValues;
    long lastEventTime;
    AntPlusBikeCadencePcc cadencePcc;
    protected AntPluginPcc.IPluginAccessResultReceiver accessReceiver;

    public BikeCadenceMonitor(SensorKind kind, int deviceNumber, Context context) {
        super(deviceNumber, context);
        recentValues = new SpeedSmoother(10);
        lastEventTime = 0;
        cadencePcc = null;
        accessReceiver = new CadenceAccessResultReceiver(this);
    }

    @Override
    protected final void requestAccess() {
        // State 1 means a request is pending; the access receiver later moves it to 2 or 0. The
        // returned handle is kept so restart and release in SensorConnection can close this
        // request.
        state = 1;
        this.releaseHandle = AntPlusBikeCadencePcc.requestAccess(context,
                deviceNumber, 0, false, accessReceiver, deviceStateReceiver);
    }

    public final double getCadence() {
        return cadence;
    }

    public final long getLastEventTime() {
        return lastEventTime;
    }
}
