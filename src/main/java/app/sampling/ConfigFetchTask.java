/*
 * Requests the "monitoring_config" field in the background. When the request chain yields a JSON
 * object, it is passed to SampleRateManager.parseSampleRates to fill the sample-rate table.
 * SampleRateManager.start schedules it once.
 */
package app.sampling;

import android.os.Bundle;

import com.facebook.g0_2;
import com.facebook.r0_2;

import org.json.JSONObject;

final class ConfigFetchTask implements Runnable {
    @Override
    public final void run() {
        final Bundle parameters = new Bundle();
        parameters.putString("fields", "monitoring_config");
        final r0_2 requestForPostRequest = r0_2.s(g0_2.e());
        requestForPostRequest.E();
        requestForPostRequest.D(parameters);
        final JSONObject jsonObject = requestForPostRequest.g().e();
        // A null result leaves the rates unchanged.
        if (jsonObject != null) {
            SampleRateManager.parseSampleRates(jsonObject);
        }
    }
}
