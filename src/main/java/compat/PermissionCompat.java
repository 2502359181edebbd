package compat;

import android.app.Activity;
import android.os.Build;
import android.os.Process;

import permissions.PermissionResultListener;

/**
 * Runtime permissions on every Android version: from Android 6 on the platform asks the user;
 * before that, permissions are granted at install, so the answer is given at once.
 */
public final class PermissionCompat {

    /**
     * Before Android 6 an activity that is a PermissionResultListener gets the install-time state
     * of each permission as the result.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof PermissionResultListener) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++)
                results[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
            ((PermissionResultListener) activity).onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    /**
     * Always false before Android 6, where the user is never asked.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }
}
