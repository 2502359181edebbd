/*
 * Holds a prepared intent, and only code in this package can create one.
 */
package browser;

import android.content.Intent;

public final class CustomTabsIntent {

    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }
}
