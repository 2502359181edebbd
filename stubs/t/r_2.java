package t;

import android.app.PendingIntent;

/**
 * Stands in for the shrunk notification action class left in package t under the name r_2. Its
 * icon (i) and title (j) may be changed after it is added to a builder; t_2 reads them each time it
 * builds.
 */
public final class r_2 {

    public int i;
    public CharSequence j;
    final PendingIntent intent;

    r_2(int icon, CharSequence title, PendingIntent intent) {
        this.i = icon;
        this.j = title;
        this.intent = intent;
    }
}
