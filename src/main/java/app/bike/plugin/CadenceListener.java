/*
 * Receives calculated cadence and stamps BikeSensorState with the current wall-clock time. It then
 * stores whatever cadenceFilter returns for a sample at that time. The cadence is truncated to an
 * int first, so 87.9 enters the filter as 87.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc.ICalculatedCadenceReceiver;

import java.math.BigDecimal;
import java.util.EnumSet;

final class CadenceListener
    implements ICalculatedCadenceReceiver
{

    CadenceListener(BikeSensorState bikesensorstate)
    {
        controller = bikesensorstate;
    }

    @Override
    public final void onNewCalculatedCadence(long l, EnumSet enumset, BigDecimal bigdecimal)
    {
        controller.cadenceTime = System.currentTimeMillis();
        controller.cadence = controller.cadenceFilter.addSample(controller.cadenceTime, bigdecimal.intValue());
    }

    final BikeSensorState controller;
}
