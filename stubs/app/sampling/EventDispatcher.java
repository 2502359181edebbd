package app.sampling;

/**
 * Sends the queued monitoring events once sampling has started. Stand-in: the events go to the SDK
 * maker's monitoring server, which is not part of this project, so nothing is sent and the events
 * stay in the queue.
 */
final class EventDispatcher {
    private static EventDispatcher instance;

    static synchronized EventDispatcher getInstance(EventQueue queue, TrackerRegistry registry) {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    final void start() {
    }
}
