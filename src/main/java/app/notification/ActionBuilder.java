package app.notification;

import android.app.PendingIntent;

/**
 * Makes a NotificationAction that fires the intent when its button is tapped.
 */
public final class ActionBuilder {
    private final int icon;
    private final String title;
    private final PendingIntent intent;

    public ActionBuilder(int icon, String title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }

    public final NotificationAction build() {
        return new NotificationAction(icon, title, intent);
    }
}
