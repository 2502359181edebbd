/*
 * Starts monitoring once per process. start submits ConfigFetchTask through g0_2.l() and starts
 * the dispatcher built at class load over the EventQueue and TrackerRegistry singletons.
 * ConfigFetchTask later calls parseSampleRates, which fills a static map from sample-rate key to
 * integer rate.
 */
package app.sampling;

import com.facebook.g0_2;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SampleRateManager {
    private static final EventDispatcher sampler;
    /**
     * Makes repeated start calls launch the fetch and the dispatcher only once.
     */
    private static boolean started;
    /**
     * Rates by key from the fetched config; the "default" entry is never stored.
     */
    private static final HashMap rates;

    static {
        new Random();
        sampler = EventDispatcher.getInstance(EventQueue.getInstance(), TrackerRegistry.getInstance());
        MonitorRegistry.getInstance();
        rates = new HashMap();
        new AtomicLong(0L);
    }

    protected static void start() {
        if (SampleRateManager.started) {
            return;
        }
        SampleRateManager.started = true;
        g0_2.l().execute(new ConfigFetchTask());
        SampleRateManager.sampler.start();
    }

    /**
     * Reads monitoring_config.sample_rates as an array of key and value objects;
     * [{"key":"a","value":10}] stores a as 10. A JSONException, including a missing field, ends
     * parsing, and entries already stored stay.
     */
    static void parseSampleRates(JSONObject monitoring_config) {
        try {
            JSONArray sample_rates = monitoring_config.getJSONObject("monitoring_config").getJSONArray("sample_rates");
            for (int i = 0; i < sample_rates.length(); ++i) {
                JSONObject object = sample_rates.getJSONObject(i);
                String s = object.getString("key");
                int int1 = object.getInt("value");
                if (!"default".equals(s)) {
                    SampleRateManager.rates.put(s, int1);
                }
            }
        } catch (JSONException ex) {}
    }
}
