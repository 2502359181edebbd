/*
 * Manages one ANT+ bike speed-and-distance sensor connection, following the same request flow as
 * the cadence monitor but through the speed/distance plugin. distance, speed and eventTime are
 * package-private, so other classes in this package can write them, and the getters only read
 * them. distance starts at 0, and eventTime keeps Java's default of 0 until something writes it.
 */
package app.bike.plugin;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

import app.zalreto.SensorKind;
import smoothing.SpeedSmoother;

public final class BikeSpeedMonitor extends SensorConnection {
    double distance;
    double speed;
    SpeedSmoother recentValues;
    long eventTime;
    AntPlusBikeSpeedDistancePcc speedPcc;
    protected AntPluginPcc.IPluginAccessResultReceiver accessReceiver;

    public BikeSpeedMonitor(SensorKind kind, int deviceNumber, Context context) {
        super(deviceNumber, context);
        distance = 0;
        recentValues = new SpeedSmoother(15);
        speedPcc = null;
        // SpeedStoreListener later reaches this monitor back through the receiver's owner field to
        // get its context.
        accessReceiver = new PluginAccessResultReceiver(this);
    }

    @Override
    protected final void requestAccess() {
        state = 1;
        this.releaseHandle = AntPlusBikeSpeedDistancePcc.requestAccess(context,
                deviceNumber, 0, false, accessReceiver, deviceStateReceiver);
    }

    public final double getDistance() {
        return distance;
    }

    public final long getEventTime() {
        return eventTime;
    }

    public final double getSpeed() {
        return speed;
    }
}
