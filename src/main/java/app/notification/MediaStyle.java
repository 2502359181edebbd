package app.notification;

import android.app.Notification;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * How the notification shows on a paired Wear watch: its own row of buttons and a background
 * picture, kept apart from the buttons on the phone. applyTo copies the current icons and titles
 * into the builder, so it is called again after the actions change.
 */
@SuppressWarnings("deprecation")
public final class MediaStyle {
    private final List<NotificationAction> actions = new ArrayList<NotificationAction>();
    private Bitmap background;
    private boolean hideIcon;
    private boolean offlineIntent = true;

    public final void reset() {
        actions.clear();
        background = null;
        hideIcon = false;
        offlineIntent = true;
    }

    /**
     * The watch offers no "open" action for the content intent, which opens the app on the phone;
     * the card is closed by swiping it away.
     */
    public final void setShowCancel() {
        offlineIntent = false;
    }

    public final void setLargeIcon(Bitmap bitmap) {
        background = bitmap;
    }

    /**
     * The card works as a remote control of the running session: the app icon is hidden so the
     * background and the buttons fill it.
     */
    public final void setMediaSession() {
        hideIcon = true;
    }

    public final void addAction(NotificationAction action) {
        actions.add(action);
    }

    public final void applyTo(NotificationBuilder builder) {
        Notification.WearableExtender extender = new Notification.WearableExtender();
        for (NotificationAction action : actions)
            extender.addAction(action.toPlatform());
        extender.setBackground(background);
        extender.setHintHideIcon(hideIcon);
        extender.setContentIntentAvailableOffline(offlineIntent);
        builder.wearExtender = extender;
    }
}
