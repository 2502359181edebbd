/*
 * Builds a view intent that carries a null custom-tabs session binder and an instant-apps flag,
 * then wraps it in a CustomTabsIntent.
 */
package browser;

import android.content.Intent;
import android.os.Bundle;

public final class CustomTabsBuilder {
    private final Intent intent = new Intent(Intent.ACTION_VIEW);
    private boolean instantApps = true;

    public CustomTabsBuilder() {
        Bundle extras = new Bundle();
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
    }

    public CustomTabsIntent build() {
        // Each build call writes onto the same intent and wraps that one instance, so every result
        // shares it.
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", instantApps);

        return new CustomTabsIntent(intent);
    }
}
