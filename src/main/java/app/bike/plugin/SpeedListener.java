/*
 * Receives calculated speed from the speed-distance handle and converts it to km/h. It then passes
 * it through speedFilter, stamped with the current time, and stores the result in BikeSensorState.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc.CalculatedSpeedReceiver;

import java.math.BigDecimal;
import java.util.EnumSet;

final class SpeedListener extends CalculatedSpeedReceiver
{

    SpeedListener(SpeedDistanceAccessListener speeddistanceaccesslistener, BigDecimal bigdecimal)
    {
        super(bigdecimal);
        owner = speeddistanceaccesslistener;
    }

    @Override
    public final void onNewCalculatedSpeed(long l, EnumSet enumset, BigDecimal bigdecimal)
    {
        owner.controller.speedTime = System.currentTimeMillis();
        // m/s to km/h
        owner.controller.speed = owner.controller.speedFilter.addSample(owner.controller.speedTime, bigdecimal.doubleValue() * 3.6000000000000001D);
        // A negative filter result is stored as 0. For example, 5 m/s enters the filter as 18
        // km/h.
        if(owner.controller.speed < 0.0D)
            owner.controller.speed = 0.0D;
    }

    final SpeedDistanceAccessListener owner;
}
