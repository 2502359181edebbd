package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.ActivityCompat;

/**
 * Asks at start for the location permission when it is missing. The answer comes back with request
 * code 1, which the main activity handles by connecting the location source.
 */
public final class PermissionRequester {

    public static void request(Activity activity) {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[] { permission }, 1);
    }
}
