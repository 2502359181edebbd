package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts notifications through the system and takes back the one it posted last.
 */
public final class NotificationPoster {
    private final NotificationManager manager;
    private int lastId = -1;

    private NotificationPoster(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationPoster from(Context context) {
        return new NotificationPoster((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Posting again under the same id replaces the shown notification.
     */
    public final void notify(int id, Notification notification) {
        manager.notify(id, notification);
        lastId = id;
    }

    /**
     * Does nothing before the first notify.
     */
    public final void cancel() {
        if (lastId != -1)
            manager.cancel(lastId);
    }
}
