package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

/**
 * Stands in for the Google Fit client library (no registry here serves it; the Fit service is a
 * sign-in service that is not here). The Sessions API connects at once, on the real Play services
 * client classes, and keeps the sessions it is given (see SessionsApi).
 */
public final class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> SESSIONS_API =
            new Api<>("Fitness.SESSIONS_API", new FitnessClient.Builder(), new Api.ClientKey<FitnessClient>());

    public static final SessionsApi SessionsApi = new SessionsApi();

    private Fitness() {
    }
}
