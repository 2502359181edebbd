/*
 * Receives accumulated distance from the ANT+ speed/distance plugin and overwrites the owning
 * BikeSpeedMonitor's distance with it.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;

import java.math.BigDecimal;
import java.util.EnumSet;

final class DistanceReceiver extends AntPlusBikeSpeedDistancePcc.CalculatedAccumulatedDistanceReceiver {
    final BikeSpeedMonitor owner;

    /**
     * initial goes to the plugin base receiver; PluginAccessResultReceiver passes the wheel
     * circumference in metres.
     */
    DistanceReceiver(BikeSpeedMonitor bikeSpeedMonitor, BigDecimal initial) {
        super(initial);
        this.owner = bikeSpeedMonitor;
    }

    @Override
    public final void onNewCalculatedAccumulatedDistance(long estTimestamp, EnumSet enumSet, BigDecimal calculatedAccumulatedDistance) {
        this.owner.distance = calculatedAccumulatedDistance.doubleValue();
    }
}
