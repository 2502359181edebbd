package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.BatteryStatus;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Stands in for the ANT+ plugin library's common bike speed and cadence device (no registry here
 * serves that library): whether speed and cadence come from one sensor, and the battery
 * subscription, whose receiver it keeps.
 */
public abstract class AntPlusBikeSpdCadCommonPcc extends AntPluginPcc {

    public interface IBatteryStatusReceiver {
        void onNewBatteryStatus(long estTimestamp, EnumSet<EventFlag> eventFlags, BigDecimal batteryVoltage,
                BatteryStatus batteryStatus);
    }

    private final boolean combinedSensor;
    public IBatteryStatusReceiver batteryStatusReceiver;

    protected AntPlusBikeSpdCadCommonPcc(boolean combinedSensor) {
        this.combinedSensor = combinedSensor;
    }

    public boolean isSpeedAndCadenceCombinedSensor() {
        return combinedSensor;
    }

    public boolean subscribeBatteryStatusEvent(IBatteryStatusReceiver receiver) {
        batteryStatusReceiver = receiver;
        return true;
    }
}
