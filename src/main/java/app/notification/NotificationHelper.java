package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import de.alsanor.rungps_lite.coreuv.gui.notification.RunGPSActionReceiver;

import config.AppConfig;
import app.session.SessionController;
import t.e0_2;
import t.q_2;
import t.r_2;
import t.t_2;

public final class NotificationHelper {

    private static NotificationHelper instance = new NotificationHelper();
    private t_2 builder;
    private e0_2 compatManager;
    private r_2 startAction;
    private boolean running;

    public final Notification createNotification(Context context) {
        // Action ids double as PendingIntent request codes (8, 9, 10). With FLAG_UPDATE_CURRENT,
        // distinct codes stop one action's extras from overwriting another's.
        startAction = createAction(context, 8, 2131231959, "Start");
        r_2 action2 = createAction(context, 9, 2131231957, "Split");
        String channelId = "";

        // Channels exist only from Android O on, and older versions skip creation. Re-creating an
        // existing channel id does not fail, so repeated calls are allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "rungps_service";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Run.GPS", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }

        builder = new t_2(context, channelId);
        builder.n(2131231948);
        builder.j(AppConfig.appName);
        builder.l();
        builder.b(startAction);
        builder.b(action2);

        Intent museumAppIntent = new Intent(context, RunGPSActionReceiver.class);
        // 496 is the notification id that updateState reposts under. These values must match.
        museumAppIntent.putExtra("NotificationId", 496);
        museumAppIntent.putExtra("RunGPSAction", 10);
        PendingIntent museumAppPendingIntent =
                PendingIntent.getBroadcast(context, 10, museumAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.h(museumAppPendingIntent);
        compatManager = e0_2.b(context);
        return builder.c();
    }

    /**
     * Requires createNotification first, which sets startAction, builder and compatManager.
     * Synchronized so that concurrent callers read and write running consistently.
     */
    public final synchronized void updateState() {

        boolean isRunning = SessionController.getInstance().getSink().getTimer().isRunning();
        startAction.i = isRunning ? 2131231961 : 2131231959;
        startAction.j = isRunning ? "Stop" : "Start";
        boolean runningStatusChanged = running != isRunning;
        running = isRunning;
        // The label and icon are always updated, but the notification is reposted only when
        // recording starts or stops. Because running starts false, a first call while not
        // recording posts nothing.
        if(!runningStatusChanged) return;
        compatManager.d(496, builder.c());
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
    private r_2 createAction(Context context, int actionId, int resourceIcon, String label) {
        Intent intent = new Intent(context, RunGPSActionReceiver.class);
        intent.putExtra("NotificationId", 496);
        intent.putExtra("RunGPSAction", actionId);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, actionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new q_2(resourceIcon, label, pendingIntent).a();
    }
}
