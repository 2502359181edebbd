/*
 * Forwards each battery status event from an ANT+ speed or cadence sensor to the shared
 * BikeSensorState. Only the BatteryStatus value is passed on; the other arguments are ignored.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc.IBatteryStatusReceiver;

import java.math.BigDecimal;
import java.util.EnumSet;

final class BatteryStatusListener
    implements IBatteryStatusReceiver
{

    BatteryStatusListener(BikeSensorState bikesensorstate)
    {
        controller = bikesensorstate;
    }

    @Override
    public final void onNewBatteryStatus(long l, EnumSet enumset, BigDecimal bigdecimal, BatteryStatus batterystatus)
    {
        controller.updateBatteryPercent(batterystatus);
    }

    final BikeSensorState controller;
}
