package permissions;

/**
 * Receives the answer to a runtime permission request, as Activity.onRequestPermissionsResult
 * does from Android 6 on. Before that, PermissionCompat calls it directly.
 */
public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
