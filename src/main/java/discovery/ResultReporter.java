package discovery;

import android.util.Log;

/**
 * Reports a network service that could not be registered under its own name.
 */
final class ResultReporter {

    static void report(String serviceName) {
        Log.w("discovery", "Service registration failed: " + serviceName);
    }
}
