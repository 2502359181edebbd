package app.remote;

/**
 * Stand-in for the social network's application-settings service, which is not rebuilt: no
 * application's settings are known here, so the features they switch on stay off.
 */
public final class ResponseFetcher {

    /**
     * @return the settings of the application, or null while they are unknown
     */
    public static RemoteResponse getResponse(String applicationId) {
        return null;
    }
}
