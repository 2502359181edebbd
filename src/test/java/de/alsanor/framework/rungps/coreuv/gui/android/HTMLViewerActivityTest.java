package de.alsanor.framework.rungps.coreuv.gui.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.alsanor.rungps_lite.AppHarness;
import i18n.Translations;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * The built-in HTML viewer, as the Fensanex upload uses it for its sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class HTMLViewerActivityTest
{
    /**
     * A training recorded, then Menu, Current training, Upload to Fensanex.com: the app opens its
     * viewer at the Fensanex sign-in page. The page sends the browser back to the app's address
     * with a token (the web view's part is played here: the page is fetched from the stand-in and
     * its redirect handed to the viewer), the viewer closes, and the training goes up as TCX.
     */
    @Test
    public void signsInToFensanexAndUploadsTheTraining() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.record(12);
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 127);
        AppHarness.tap(160, 311);
        AppHarness.tap(180, 97);
        AppHarness.tap(160, 213);
        AppHarness.tap(100, 614);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null)
            ;
        AppHarness.tap(84, 618);
        Intent[] open = new Intent[1];
        assertTrue(AppHarness.await(() -> (open[0] = app.getNextStartedActivity()) != null));
        HTMLViewerActivity viewer = Robolectric.buildActivity(HTMLViewerActivity.class, open[0]).setup().get();
        WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        String signIn = shadowOf(page).getLastLoadedUrl();
        assertTrue(signIn, signIn.startsWith("https://secure.fensanex.com/oauth2/authenticate?response_type=token"));

        HttpURLConnection request = (HttpURLConnection) new URL(signIn).openConnection();
        request.setInstanceFollowRedirects(false);
        assertEquals(302, request.getResponseCode());
        String back = request.getHeaderField("Location");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back));
        assertTrue(viewer.isFinishing());

        assertTrue(AppHarness.await(() -> AppHarness.server.activities.size() == 1));
        assertTrue(AppHarness.server.activities.get(0).contains("<Trackpoint>"));
        assertTrue(AppHarness.await(() -> AppHarness.current() instanceof app.ui.MenuScreen));
        String texts = AppHarness.texts();
        assertTrue(texts, texts.contains(Translations.getLine(426).replace("$d", "Fensanex.com")));
    }
}
