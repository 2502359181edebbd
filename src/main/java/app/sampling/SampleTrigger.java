/*
 * Starts SampleRateManager only when g0_2.p() holds and the RemoteResponse from ResponseFetcher
 * reports monitoring enabled; a null response or disabled monitoring leaves it stopped.
 */
package app.sampling;

import com.facebook.g0_2;

import app.remote.RemoteResponse;
import app.remote.ResponseFetcher;

public final class SampleTrigger {
    public static void trigger() {
        if (!g0_2.p()) {
            return;
        }
        final RemoteResponse response = ResponseFetcher.getResponse(g0_2.e());
        if (response != null && response.isMonitoringEnabled()) {
            SampleRateManager.start();
        }
    }
}
