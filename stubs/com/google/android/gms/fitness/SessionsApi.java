package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the Google Fit stand-in: the Sessions API keeps each session insert it is given in
 * insertedSessions, so the work of the client can be seen. Like the real service it needs a
 * connected client.
 */
public final class SessionsApi {

    public final List<SessionInsertRequest> insertedSessions = new CopyOnWriteArrayList<>();

    SessionsApi() {
    }

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        if (!client.isConnected()) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Not connected"));
        }
        insertedSessions.add(request);
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }
}
