/*
 * Converts each calculated speed from the ANT+ speed/distance plugin to km/h, smooths it in the
 * owning BikeSpeedMonitor's filter and stores the result as the monitor's speed; 5 m/s becomes 18
 * before smoothing.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc;

import java.math.BigDecimal;
import java.util.EnumSet;

import smoothing.SpeedSmoother;

final class SpeedReceiver extends AntPlusBikeSpeedDistancePcc.CalculatedSpeedReceiver {
    final BikeSpeedMonitor owner;

    SpeedReceiver(BikeSpeedMonitor bikeSpeedMonitor, BigDecimal initial) {
        super(initial);
        this.owner = bikeSpeedMonitor;
    }

    @Override
    public final void onNewCalculatedSpeed(long estTimestamp, EnumSet enumSet, final BigDecimal calculatedSpeed) {
        // Wall-clock time, not estTimestamp, stamps the sample and is stored as the monitor's
        // eventTime.
        this.owner.eventTime = System.currentTimeMillis();

        BikeSpeedMonitor bikeSpeedMonitor = this.owner;
        SpeedSmoother speedSmoother = bikeSpeedMonitor.recentValues;

        // m/s to km/h
        double doubleValue = calculatedSpeed.doubleValue() * 3.6d;
        bikeSpeedMonitor.speed = speedSmoother.addSample(this.owner.eventTime, doubleValue);
        // The clamp applies after smoothing, so a negative smoothed value is reported as 0.
        if (this.owner.speed < 0.0d) {
            this.owner.speed = 0.0d;
        }
    }
}
