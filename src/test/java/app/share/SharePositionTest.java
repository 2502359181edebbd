/*
 * Checks that sharing the current position produces a text with the nearest known place and the
 * coordinates. The test adds a place to the harness's server, gives a GPS fix near it and runs the
 * share command. It then waits for a started activity and reads the text from the share intent
 * wrapped inside it.
 */
package app.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The current position shared as text, with the city that the location service finds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class SharePositionTest
{
    @Test
    public void positionIsSharedWithTheNearestCity() throws Exception
    {
        AppHarness.startSignedIn("anna", "secret1");
        // The server holds just this one place, 0.01° north and 0.01° east of the fix given below.
        StandInServer.Place ulm = new StandInServer.Place();
        ulm.name = "Ulm";
        ulm.description = "Germany";
        ulm.lat = 48.4;
        ulm.lng = 10.0;
        AppHarness.server.places.add(ulm);
        AppHarness.gps(48.39, 9.99, 480, 0);
        AppHarness.command("sharePositionAsText", true);
        // The activity may start only after the place lookup, so the test waits until one is
        // queued before taking it.
        assertTrue(AppHarness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser, and the share intent carrying the text sits in its
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text puts the name with its description in brackets on one line and the coordinates
        // with six decimals on the next.
        assertTrue(text, text.contains("Ulm (Germany)\n48.390000,9.990000"));
    }
}
