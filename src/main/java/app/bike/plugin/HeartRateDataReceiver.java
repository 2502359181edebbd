/*
 * Receives heart-rate data events from the plugin and copies the computed heart rate into the
 * monitor for getHeartRate to read.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

final class HeartRateDataReceiver implements AntPlusHeartRatePcc.IHeartRateDataReceiver {
    final HeartRateMonitor monitor;

    HeartRateDataReceiver(HeartRateMonitor monitor)
    {
        this.monitor = monitor;
    }
    @Override
    public void onNewHeartRateData(long estTimestamp, EnumSet<EventFlag> enumSet, int computedHeartRate, long heartBeatCount, BigDecimal bigDecimal, AntPlusHeartRatePcc.DataState dataState) {
        // Only the computed rate is kept. The timestamp, flags, beat count, decimal value and data
        // state are all dropped.
        monitor.heartRate = computedHeartRate;
    }
}
