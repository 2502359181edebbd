/*
 * Forwards page load progress and page title from the viewer's WebView to its activity window.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class HTMLViewerChromeClient extends WebChromeClient
{
    final HTMLViewerActivity activity;

    HTMLViewerChromeClient(HTMLViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress)
    {
        // WebView progress runs from 0 to 100 while the window progress bar runs to 10000, so 50
        // becomes 5000; cookies are synced once loading reaches 100.
        activity.getWindow().setFeatureInt(
            Window.FEATURE_PROGRESS, progress * 100);
        if(progress == 100)
            CookieSyncManager.getInstance().sync();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title)
    {
        activity.setTitle(title);
    }
}
