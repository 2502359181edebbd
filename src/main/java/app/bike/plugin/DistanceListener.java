/*
 * Receives accumulated distance from the speed-distance handle and overwrites
 * BikeSensorState.distance with it as a double.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeSpeedDistancePcc.CalculatedAccumulatedDistanceReceiver;

import java.math.BigDecimal;
import java.util.EnumSet;

final class DistanceListener extends CalculatedAccumulatedDistanceReceiver
{

    DistanceListener(SpeedDistanceAccessListener speeddistanceaccesslistener, BigDecimal bigdecimal)
    {
        // The wheel circumference in metres from SpeedDistanceAccessListener goes to the library
        // base class, which computes distance from it.
        super(bigdecimal);
        owner = speeddistanceaccesslistener;
    }

    @Override
    public final void onNewCalculatedAccumulatedDistance(long l, EnumSet enumset, BigDecimal bigdecimal)
    {
        owner.controller.distance = bigdecimal.doubleValue();
    }

    final SpeedDistanceAccessListener owner;
}
