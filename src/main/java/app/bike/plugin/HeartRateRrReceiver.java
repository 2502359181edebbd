/*
 * Turns each calculated RR interval into an absolute beat time and queues it on the monitor for
 * takeRrIntervals to collect.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;

import java.math.BigDecimal;
import java.util.EnumSet;

final class HeartRateRrReceiver implements AntPlusHeartRatePcc.ICalculatedRrIntervalReceiver {

    final HeartRateMonitor monitor;

    HeartRateRrReceiver(HeartRateMonitor monitor)
    {
        this.monitor = monitor;
    }

    @Override
    public void onNewCalculatedRrInterval(long estTimestamp, EnumSet<EventFlag> enumSet, BigDecimal bigDecimal, AntPlusHeartRatePcc.RrFlag rrFlag) {
        long c = System.currentTimeMillis();
        // Resynchronise with the clock after a gap of more than five seconds.
        if ((c - monitor.lastRrTime) > 5000)
            monitor.lastRrTime = c;

        // Beat times are built by adding intervals rather than by reading the clock, and longValue
        // drops any fraction. For example, with the clock at 100000 after a long gap and a 812.7
        // interval, 100812 is recorded. A following 790 interval arriving at clock 100900 is
        // within the 5000 window, so it gives 101602.
        monitor.lastRrTime += bigDecimal.longValue();

        //
        // Record the beat time.
        //
        synchronized(monitor.rrIntervals)
        {
            monitor.rrIntervals.add(monitor.lastRrTime);
        }
    }
}
