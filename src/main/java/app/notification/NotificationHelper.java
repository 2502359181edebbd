/*
 * Builds and refreshes one ongoing notification with id 496 for a shared helper instance. It has a
 * Start/Stop action, a Split action and a tap target, and each of them sends a broadcast to
 * RunGPSActionReceiver that carries its own action code. createNotification must run first,
 * because it sets the builder, the manager and the start action. updateState uses all three to
 * switch the Start action to match the session timer. It reposts the notification only when the
 * running state has changed.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.alsanor.rungps_lite.coreuv.gui.notification.RunGPSActionReceiver;

import config.AppConfig;
import app.session.SessionController;

public final class NotificationHelper {

    private static NotificationHelper instance = new NotificationHelper();
    private NotificationCompat.Builder builder;
    private NotificationManagerCompat compatManager;
    private NotificationCompat.Action startAction;
    private boolean running;

    public final Notification createNotification(Context context) {
        // Each pending intent uses its action code as the request code: 8, 9 and 10. Android
        // treats intents that differ only in extras as one intent, so equal codes would let
        // FLAG_UPDATE_CURRENT overwrite the earlier extras.
        startAction = createAction(context, 8, 2131231959, "Start");
        NotificationCompat.Action action2 = createAction(context, 9, 2131231957, "Split");
        String channelId = "";

        // Android O and later need a registered channel for the notification. On older versions,
        // the empty channel id is passed through unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "rungps_service";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Run.GPS", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }

        // The builder is kept in a field so updateState can rebuild from it. startAction is also
        // kept in a field, and is added to this same builder.
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(2131231948);
        builder.setContentTitle(AppConfig.appName);
        builder.setOngoing(true);
        builder.addAction(startAction);
        builder.addAction(action2);

        // Tapping the notification body sends action code 10 to the same receiver that handles the
        // buttons.
        Intent museumAppIntent = new Intent(context, RunGPSActionReceiver.class);
        museumAppIntent.putExtra("NotificationId", 496);
        museumAppIntent.putExtra("RunGPSAction", 10);
        PendingIntent museumAppPendingIntent =
                PendingIntent.getBroadcast(context, 10, museumAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(museumAppPendingIntent);
        // compatManager stays null until this line runs, so calling updateState earlier fails.
        compatManager = NotificationManagerCompat.from(context);
        return builder.build();
    }

    /**
     * This changes the startAction object in place, and the builder already holds that object. The
     * first call with the timer stopped posts nothing, because running starts out false.
     */
    public final synchronized void updateState() {

        boolean isRunning = SessionController.getInstance().getSink().getTimer().isRunning();
        startAction.icon = isRunning ? 2131231961 : 2131231959;
        startAction.title = isRunning ? "Stop" : "Start";
        // The notification is reposted only on a change. For example, if the timer is still
        // running on the next call, the post is skipped.
        boolean runningStatusChanged = running != isRunning;
        running = isRunning;
        if(!runningStatusChanged) return;
        compatManager.notify(496, builder.build());
    }

    private NotificationHelper() { }

    /** @return singleton instance */
    public static NotificationHelper getInstance() { return instance; }

    /**
     * Creates a notification action that broadcasts the given action id
     *
     * @param context app context
     * @param actionId id
     * @param resourceIcon icon id
     * @param label description text
     *
     * @return generated action
     */
    private NotificationCompat.Action createAction(Context context, int actionId, int resourceIcon, String label) {
        Intent intent = new Intent(context, RunGPSActionReceiver.class);
        intent.putExtra("NotificationId", 496);
        intent.putExtra("RunGPSAction", actionId);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, actionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(resourceIcon, label, pendingIntent).build();
    }
}
