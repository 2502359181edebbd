/*
 * Forwards each battery status event from the ANT+ speed/cadence plugin to the owning
 * BikeSpeedMonitor's battery percentage update, ignoring the timestamp, flags and voltage.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;

import java.math.BigDecimal;
import java.util.EnumSet;

final class BatteryStatusReceiver implements AntPlusBikeSpdCadCommonPcc.IBatteryStatusReceiver {
    /**
     * Monitor whose battery state is updated; fixed at construction.
     */
    final BikeSpeedMonitor owner;

    BatteryStatusReceiver(BikeSpeedMonitor bikeSpeedMonitor) {
        this.owner = bikeSpeedMonitor;
    }

    @Override
    public final void onNewBatteryStatus(long estTimestamp, EnumSet eventFlags, BigDecimal batteryVoltage, BatteryStatus batteryStatus) {
        this.owner.updateBatteryPercent(batteryStatus);
    }
}
