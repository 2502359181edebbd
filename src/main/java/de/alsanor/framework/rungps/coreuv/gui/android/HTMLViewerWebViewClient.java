/*
 * Intercepts navigation in the viewer. A URL that the export client accepts as an auth redirect
 * closes the activity and is consumed by returning true, while any other URL returns false so the
 * WebView loads it itself.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import fensanex.export.FensanexClient;

final class HTMLViewerWebViewClient extends WebViewClient
{
    final HTMLViewerActivity activity;

    HTMLViewerWebViewClient(HTMLViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
        if(FensanexClient.getInstance().parseAuthRedirect(url))
        {
            activity.finish();
            return true;
        }
        return false;
    }
}
