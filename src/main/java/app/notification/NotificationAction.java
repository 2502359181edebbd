package app.notification;

import android.app.Notification;
import android.app.PendingIntent;

/**
 * One button of a notification. Icon and title may be changed in place; they are read each time
 * a notification is built.
 */
public final class NotificationAction {
    public int icon;
    public CharSequence title;
    final PendingIntent intent;

    NotificationAction(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }

    @SuppressWarnings("deprecation")
    final Notification.Action toPlatform() {
        return new Notification.Action.Builder(icon, title, intent).build();
    }
}
