/*
 * Reacts to a failed Google Play services connection for the shared GoogleFitClient by writing its
 * connectionState and authPending fields directly. A failure with no resolution marks the client
 * failed (state 3) and shows the platform error dialog. A resolvable failure starts a resolution
 * activity under request code 101, whose result comes back through
 * GoogleFitClient.onActivityResult.
 */
package app.fitness;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

final class ConnectionFailureListener implements GoogleApiClient.OnConnectionFailedListener {
    final GoogleFitClient owner;

    @Override
    public final void onConnectionFailed(ConnectionResult res) {
        Log.i("Google Fit Client", "Connection failed. Cause: " + res.toString());
        // With no resolution, state 3 ends the polling loop in insertSession; a failure to show
        // the dialog is swallowed.
        if (!res.hasResolution()) {
            this.owner.connectionState = 3;
            try {
                GooglePlayServicesUtil.getErrorDialog(res.getErrorCode(), this.owner.activity, 0).show();
                return;
            } catch (Exception e) {
                return;
            }
        }
        // A resolution already in flight is not started a second time.
        if (this.owner.authPending) {
            return;
        }
        try {
            Log.i("Google Fit Client", "Attempting to resolve failed connection");
            // Set before launching, so a further failure callback in the meantime returns early;
            // it is cleared here on a send failure or in onActivityResult.
            this.owner.authPending = true;
            res.startResolutionForResult(this.owner.activity, 101);
        } catch (IntentSender.SendIntentException e2) {
            Log.e("Google Fit Client", "Exception while starting resolution activity", e2);
            this.owner.authPending = false;
            this.owner.connectionState = 3;
        }
    }

    ConnectionFailureListener(GoogleFitClient owner) {
        this.owner = owner;
    }
}
