/*
 * Manages one ANT+ heart-rate strap connection. RR-interval events append beat times to
 * rrIntervals, and callers drain that list with takeRrIntervals. The heart rate is a single
 * overwritten value, while the beat times pile up between drains.
 */
package app.bike.plugin;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import app.zalreto.SensorKind;

import java.util.ArrayList;

public final class HeartRateMonitor extends SensorConnection {
    public HeartRateMonitor(SensorKind sensorKind, int deviceNumber, Context context) {
        super(deviceNumber, context);

        this.heartRatePcc = null;
        this.rrIntervals = new ArrayList<Long>();
        this.lastRrTime = 0;
        this.accessReceiver = new HeartRateAccessResultReceiver((this));
    }

    int heartRate;
    AntPlusHeartRatePcc heartRatePcc;
    ArrayList rrIntervals;
    long lastRrTime;
    protected AntPluginPcc.IPluginAccessResultReceiver accessReceiver;

    @Override
    protected final void requestAccess() {
        this.state = 1;
        this.releaseHandle = AntPlusHeartRatePcc.requestAccess(
                this.context, this.deviceNumber, 0, this.accessReceiver, this.deviceStateReceiver);
    }

    /**
     * The method locks the same list that HeartRateRrReceiver adds to, so the copy and clear
     * happen as one step. This means each beat time is returned exactly once. If nothing arrived
     * since the last call, it returns a zero-length array.
     */
    public final Long[] takeRrIntervals() {
        synchronized(rrIntervals) {
            Long[] r = (Long[])rrIntervals.toArray(new Long[]{});
            rrIntervals.clear();
            return r;
        }
    }

    public final int getHeartRate() {
        return heartRate;
    }
}
