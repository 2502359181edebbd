package com.facebook;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the shrunk Facebook SDK set-up class that the app calls under the name g0_2 (the
 * SDK is a sign-in and social service, so this is a plain stand-in). Initialising (x) reads the
 * application id from the manifest's "com.facebook.sdk.ApplicationId" meta-data, as the SDK is
 * configured; the id (e) stays null without it, and the reporting gates (g, p) are open only with
 * an id. Work runs on one shared background executor (l).
 */
public final class g0_2 {

    private static volatile String applicationId;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static synchronized void x(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            applicationId = metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
    }

    public static String e() {
        return applicationId;
    }

    public static Executor l() {
        return EXECUTOR;
    }

    /** Whether crash reports may be sent. */
    public static boolean g() {
        return applicationId != null;
    }

    /** Whether performance sampling may start. */
    public static boolean p() {
        return applicationId != null;
    }
}
