/*
 * Shows an HTML page in a full-screen WebView with JavaScript and file access enabled. A chrome
 * client drives the title bar's progress and title, and a view client can end the activity on an
 * auth redirect. On recreation the page comes from saved WebView state; otherwise it comes from
 * the launching intent's data URI. Asset-path file URIs are read from a raw resource, other file
 * URIs load directly, and other schemes load with the intent's type appended as a query. Cookie
 * syncing runs between onResume and onStop.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

public class HTMLViewerActivity extends Activity
{
    private WebView webView;

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CookieSyncManager.createInstance(this);
        // The progress feature must be requested before setContentView, or the window refuses it.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        webView = new WebView(this);
        setContentView(webView);
        webView.setWebChromeClient(new HTMLViewerChromeClient(this));
        webView.setWebViewClient(new HTMLViewerWebViewClient(this));

        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(
            WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkLoads(false);

        // On recreation the saved WebView state replaces loading from the intent; with no intent
        // data nothing is loaded.
        if(savedInstanceState != null)
        {
          webView.restoreState(savedInstanceState);
        }
        else
        {
            Intent myIntent = getIntent();
            if(myIntent.getData() != null)
            {
                Uri uri = myIntent.getData();
                if("file".equals(uri.getScheme()))
                {
                    // The asset marker must appear after the start of the path, so a path that
                    // begins with it falls to the plain loadUrl branch.
                    if(uri.getPath().indexOf("android_asset/") > 0) // if from assets dir
                    {
                        String urlName = uri.getPath();
                        // The last path segment, lowercased, names the raw resource, so
                        // "/android_asset/help" looks up "help" in the app package.
                        int slashIndex = urlName.lastIndexOf('/');
                        String fileName = (slashIndex > 0) ? urlName
                            .substring(slashIndex + 1).toLowerCase() : "";
                        int id = getResources().getIdentifier(fileName,
                            "raw", AppConfig.packageName);
                        InputStream in = getResources().openRawResource(id);
                        Reader isr = new InputStreamReader(in);
                        StringWriter sw = new StringWriter();
                        try
                        {
                            char[] buffer = new char[1024];
                            while(true)
                            {
                                int bytesRead = isr.read(buffer);
                                // read returns -1 at the end of the stream, which ends the copy;
                                // after a read error, whatever was already copied is still shown.
                                if(bytesRead <= 0) break;
                                sw.write(buffer, 0, bytesRead);
                            }
                        }
                        catch(IOException ioe)
                        {
                            Log.e(AppConfig.appName, "HTMLViewer", ioe);
                        }
                        finally
                        {
                            try
                            {
                                isr.close();
                            }
                            catch(IOException ioe)
                            {
                                Log.e(AppConfig.appName, "HTMLViewer", ioe);
                            }
                        }
                        String s = sw.toString();
                        // The raw text is loaded as HTML under a fixed base URL, so relative links
                        // in it resolve against that host rather than the file path.
                        webView.loadDataWithBaseURL("https://www.app-host.example/",
                            s, "text/html" ,"UTF-8", null);
                    }
                    else
                    {
                        webView.loadUrl(uri.toString());
                    }
                }
                else
                {
                    // The query carries the MIME type, which FileContentProvider.getType hands
                    // back for content URIs.
                    webView.loadUrl(myIntent.getData().toString() + "?"
                        + myIntent.getType());
                }
            }
        }
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    protected final void onResume()
    {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState)
    {
        // The WebView history and page saved here are what restoreState reads back in onCreate.
        webView.saveState(outState);
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        CookieSyncManager.getInstance().stopSync();
        webView.stopLoading();
    }
}
