/*
 * Mirrors the connection lifecycle into the owner's connectionState. A successful connect sets
 * state 2, which ends the wait loop in GoogleFitClient.insertSession. A suspension only logs its
 * cause and leaves connectionState unchanged.
 */
package app.fitness;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectionStateListener implements GoogleApiClient.ConnectionCallbacks {
    final GoogleFitClient owner;

    @Override
    public final void onConnected(Bundle connectionHint) {
        Log.i("Google Fit Client", "Connected!!!");
        this.owner.connectionState = 2;
    }

    /**
     * Causes other than network loss and service disconnection are not logged.
     */
    @Override
    public final void onConnectionSuspended(int cause) {
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            Log.i("Google Fit Client", "Connection lost.  Cause: Network Lost.");
            return;
        }
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            Log.i("Google Fit Client", "Connection lost.  Reason: Service Disconnected");
        }
    }

    ConnectionStateListener(GoogleFitClient owner) {
        this.owner = owner;
    }
}
