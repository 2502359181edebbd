package t;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

/**
 * Stands in for the shrunk notification builder left in package t under the name t_2, over the
 * platform's Notification.Builder: small icon (n), title (j), ongoing (l), actions (b), content
 * intent (h), build (c).
 */
public final class t_2 {

    private final Context context;
    private final String channelId;
    private int smallIcon;
    private CharSequence title;
    private boolean ongoing;
    private PendingIntent contentIntent;
    private final ArrayList<r_2> actions = new ArrayList<>();

    public t_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public t_2 n(int icon) {
        smallIcon = icon;
        return this;
    }

    public t_2 j(CharSequence title) {
        this.title = title;
        return this;
    }

    public t_2 l() {
        ongoing = true;
        return this;
    }

    public t_2 b(r_2 action) {
        actions.add(action);
        return this;
    }

    public t_2 h(PendingIntent intent) {
        contentIntent = intent;
        return this;
    }

    /** Each call builds a new notification from the actions' current icons and titles. */
    public Notification c() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setOngoing(ongoing)
                .setContentIntent(contentIntent);
        for (r_2 action : actions) {
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(context, action.i), action.j, action.intent).build());
        }
        return builder.build();
    }
}
