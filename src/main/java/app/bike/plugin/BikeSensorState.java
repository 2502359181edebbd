/*
 * Holds the latest cadence, speed and distance readings and their timestamps for one ANT+ bike
 * sensor, plus a smoothing filter for speed and one for cadence. requestAccess starts an
 * asynchronous cadence plugin request whose result goes to a CadenceAccessListener built around
 * this object. release closes whatever plugin handles were obtained.
 */
package app.bike.plugin;

import android.content.Context;

import app.zalreto.SensorKind;
import smoothing.SpeedSmoother;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.PccReleaseHandle;

public final class BikeSensorState extends SensorConnection {
    AntPlusBikeCadencePcc cadencePcc;
    SpeedSmoother cadenceFilter;
    protected AntPluginPcc.IPluginAccessResultReceiver resultReceiver;
    SpeedSmoother speedFilter = new SpeedSmoother(10);
    AntPlusBikeSpeedDistancePcc speedDistancePcc = null;
    long cadenceTime;
    double cadence;
    double distance;
    long speedTime;
    double speed;

    /**
     * Second plugin handle, closed alongside releaseHandle in release.
     */
    PccReleaseHandle releaseHandle2 = null;

    public BikeSensorState(SensorKind kind, int id, Context ctx) {
        super( id, ctx);
        cadenceFilter = new SpeedSmoother(10);
        distance = 0.0;
        cadenceTime = 0;
        cadencePcc = null;


        resultReceiver = new CadenceAccessListener(this );
    }

    @Override
    protected final void requestAccess() {
        // State is set to 1 before the asynchronous request is issued; the access result arrives
        // later through resultReceiver.
        state = 1;

        releaseHandle =   AntPlusBikeCadencePcc.requestAccess( context, deviceNumber, 0, true, resultReceiver, deviceStateReceiver);

    }

    public final double getCadence() {
        return cadence;
    }

    public final long getCadenceTime() {
        return cadenceTime;
    }

    public final double getDistance() {
        return distance;
    }

    public final long getSpeedTime() {
        return speedTime;
    }

    public final double getSpeed() {
        return speed;
    }

    @Override
    public final void release() {
        // Each handle is checked for null, so release can run before any request has produced a
        // handle.
        if (releaseHandle2 != null) {
            releaseHandle2.close();
        }
        if (releaseHandle != null) {
            releaseHandle.close();
        }
    }
}
