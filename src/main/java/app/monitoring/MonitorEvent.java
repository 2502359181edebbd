package app.monitoring;

/**
 * One monitoring event, as an EventStore holds it.
 */
public class MonitorEvent {
}
