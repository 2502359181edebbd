/*
 * Keeps one static Context from setContext and shows short toasts with it; showToast does nothing
 * until a context is set.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
    static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static void showToast(String text) {
        // Reads the shared field once so the null check and the toast use the same context.
        Context c = context;
        if (c == null) {
            return;
        }

        if (c != null) {
            Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
        }
    }
}
