/*
 * Stateless, lazily created process-wide singleton; the synchronized getInstance gives concurrent
 * first callers the same instance, which SampleRateManager passes to its dispatcher.
 */
package app.sampling;

public final class TrackerRegistry {
    private static TrackerRegistry instance;

    private TrackerRegistry() {
    }

    public static synchronized TrackerRegistry getInstance() {
        if (TrackerRegistry.instance == null) {
            TrackerRegistry.instance = new TrackerRegistry();
        }
        return TrackerRegistry.instance;
    }
}
