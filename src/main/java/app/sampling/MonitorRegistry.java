/*
 * Lazily created process-wide singleton that SampleRateManager obtains during class loading; the
 * constructor builds a map but stores no fields, so the instance holds no state.
 */
package app.sampling;

import java.util.HashMap;

public final class MonitorRegistry {
    private static MonitorRegistry instance;

    private MonitorRegistry() {
        new HashMap<>();
    }

    public static synchronized MonitorRegistry getInstance() {
        if (MonitorRegistry.instance == null) {
            MonitorRegistry.instance = new MonitorRegistry();
        }
        return MonitorRegistry.instance;
    }
}
