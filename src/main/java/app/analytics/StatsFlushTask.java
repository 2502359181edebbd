/*
 * Timer task that flushes the stats singleton once its scheduled delay elapses.
 */
package app.analytics;

import java.util.TimerTask;

public final class StatsFlushTask extends TimerTask {
    @Override
    public final void run() {
        StatsClient.getInstance().flush();
    }
}
