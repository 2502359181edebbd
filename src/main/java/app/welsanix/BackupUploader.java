package app.welsanix;

import android.content.Context;

import app.analytics.StatsClient;

/**
 * Reports that a cloud service was set up: one "init" call in the usage statistics.
 */
public final class BackupUploader {

    public static void start(String service, Context context) {
        StatsClient.getInstance().countCall(context, service, "init");
    }
}
