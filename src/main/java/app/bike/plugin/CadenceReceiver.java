/*
 * Feeds each calculated cadence event into the owning BikeCadenceMonitor's smoother and stores the
 * smoothed result as the monitor's cadence.
 */
package app.bike.plugin;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;

import java.math.BigDecimal;
import java.util.EnumSet;

import smoothing.SpeedSmoother;

final class CadenceReceiver implements AntPlusBikeCadencePcc.ICalculatedCadenceReceiver {
    final BikeCadenceMonitor owner;

    CadenceReceiver(BikeCadenceMonitor bikeCadenceMonitor) {
        this.owner = bikeCadenceMonitor;
    }

    @Override
    public final void onNewCalculatedCadence(long estTimestamp, EnumSet eventFlags, BigDecimal cadence) {
        // Samples are stamped with wall-clock time rather than the plugin's estTimestamp, and the
        // same stamp is passed to the smoother.
        this.owner.lastEventTime = System.currentTimeMillis();
        BikeCadenceMonitor bikeCadenceMonitor = this.owner;
        SpeedSmoother speedSmoother = bikeCadenceMonitor.recentValues;
        // intValue truncates the fraction, so 87.9 is added as 87.
        bikeCadenceMonitor.cadence = speedSmoother.addSample(this.owner.lastEventTime, cadence.intValue());
    }
}
