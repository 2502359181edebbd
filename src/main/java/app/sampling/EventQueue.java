/*
 * Holds pending monitor events in one process-wide FIFO list, created lazily by the synchronized
 * getInstance. Callers append a batch, learn whether 100 or more events are waiting, and then
 * drain the list with poll until isEmpty returns true.
 */
package app.sampling;

import app.monitoring.EventStore;
import app.monitoring.MonitorEvent;

import java.util.Collection;
import java.util.LinkedList;

public final class EventQueue implements EventStore {
    private static EventQueue instance;
    private static final Integer BATCH_SIZE = 100;
    private LinkedList pending;

    private EventQueue() {
        this.pending = new LinkedList();
    }

    public static synchronized EventQueue getInstance() {
        if (EventQueue.instance == null) {
            EventQueue.instance = new EventQueue();
        }
        return EventQueue.instance;
    }

    /**
     * A null collection adds nothing; for example, 60 queued plus 50 new returns true.
     */
    public final boolean addAllReportingFull(Collection events) {
        if (events != null) {
            this.pending.addAll(events);
        }
        return this.pending.size() >= EventQueue.BATCH_SIZE;
    }

    /**
     * Removes and returns the oldest event, or null when the list is empty.
     */
    public final MonitorEvent poll() {
        return (MonitorEvent) this.pending.poll();
    }

    public final boolean isEmpty() {
        return this.pending.isEmpty();
    }
}
