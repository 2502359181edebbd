package app.notification;

import android.app.Notification;

/**
 * The expanded notification: a long text with a summary line under it. The texts may be changed
 * after the style is set; they are read each time a notification is built.
 */
public final class BigTextStyle {
    private CharSequence bigText;
    private CharSequence summaryText;

    public final void setBigText(CharSequence text) {
        bigText = text;
    }

    public final void setSummaryText(CharSequence text) {
        summaryText = text;
    }

    final Notification.Style toPlatform() {
        Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(bigText);
        if (summaryText != null)
            style.setSummaryText(summaryText);
        return style;
    }
}
