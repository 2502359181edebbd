/*
 * Setters only store references, and build reads them on every call through a fresh platform
 * builder. Each action and the style are turned into platform objects there, and the Wear extender
 * that MediaStyle.applyTo puts into wearExtender is attached last. Actions pile up in the order of
 * addAction and nothing here removes them, so adding one again shows a second button.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parts of a notification and builds a platform Notification from their current
 * state, so it can be built again after its texts, style or actions change.
 */
public final class NotificationBuilder {
    private final Context context;
    private final String channelId;
    private final List<NotificationAction> actions = new ArrayList<NotificationAction>();
    private int smallIcon;
    private CharSequence title;
    private CharSequence text;
    private PendingIntent contentIntent;
    private BigTextStyle style;
    /**
     * Package-visible so MediaStyle.applyTo can set it; null means no Wear options.
     */
    Notification.WearableExtender wearExtender;

    /**
     * The channel must exist from Android 8 on; before that it is ignored.
     */
    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public final void setSmallIcon(int icon) {
        smallIcon = icon;
    }

    public final void setContentTitle(CharSequence title) {
        this.title = title;
    }

    public final void setContentText(CharSequence text) {
        this.text = text;
    }

    public final void setContentIntent(PendingIntent intent) {
        contentIntent = intent;
    }

    public final void setStyle(BigTextStyle style) {
        this.style = style;
    }

    public final void addAction(NotificationAction action) {
        actions.add(action);
    }

    @SuppressWarnings("deprecation")
    public final Notification build() {
        // The channel constructor exists only from API 26; older systems use the deprecated one,
        // hence the suppression.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setContentIntent(contentIntent);
        for (NotificationAction action : actions)
            builder.addAction(action.toPlatform());
        if (style != null)
            builder.setStyle(style.toPlatform());
        // The extender writes the watch settings into the builder's extras.
        if (wearExtender != null)
            builder.extend(wearExtender);
        return builder.build();
    }
}
