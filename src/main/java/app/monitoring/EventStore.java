package app.monitoring;

/**
 * A store of monitoring events waiting to be sent, such as app.sampling.EventQueue.
 */
public interface EventStore {
}
