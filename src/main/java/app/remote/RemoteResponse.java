package app.remote;

/**
 * The settings the social network's server keeps for one application.
 */
public final class RemoteResponse {

    boolean monitoringEnabled;

    public final boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }
}
