package t;

import android.app.PendingIntent;

/**
 * Stands in for the shrunk notification action builder left in package t under the name q_2.
 */
public final class q_2 {

    private final int icon;
    private final CharSequence title;
    private final PendingIntent intent;

    public q_2(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }

    public r_2 a() {
        return new r_2(icon, title, intent);
    }
}
