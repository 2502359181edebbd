package t;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stands in for the shrunk notification manager helper left in package t under the name e0_2: it
 * posts notifications through the platform NotificationManager.
 */
public final class e0_2 {

    private final NotificationManager manager;

    private e0_2(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static e0_2 b(Context context) {
        return new e0_2(context);
    }

    public void d(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
