package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.map.MapImage;
import de.alsanor.rungps_lite.AppHarness;
import i18n.Translations;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Downloading map tiles for offline use, from the stand-in of the tile server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class TileDownloadScreenTest
{
    /**
     * In the free edition the Online services entry "Offline map" answers that it is a PRO
     * function. The map's layers dialog, Map source settings, Download: the tiles of every zoom
     * level at the position are missing ("Reload all" below the progress bar), and Download
     * fetches them into the map cache.
     */
    @Test
    public void downloadsTheMissingTilesAtThePosition() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.gps(48, 11, 500, 0);
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 310);
        android.app.AlertDialog refusal = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(org.robolectric.Shadows.shadowOf(refusal).getMessage().toString().contains(Translations.getLine(733)));
        refusal.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        AppHarness.tap(40, 24);
        AppHarness.tap(160, 225);
        AppHarness.tap(328, 164);
        AppHarness.tap(102, 243);
        AppHarness.tap(160, 410);
        AppHarness.tap(347, 450);
        AppHarness.tap(160, 458);
        assertTrue(AppHarness.await(() -> AppHarness.current() instanceof TileDownloadScreen));
        assertTrue(AppHarness.texts().contains(Translations.getLine(487).replace("$n", "12").replace("$t", "12")));
        TileDownloadScreen download = (TileDownloadScreen) AppHarness.current();
        assertTrue(download.reloadAllToggle.y >= download.tileProgress.y + download.tileProgress.height
                && download.reloadAllToggle.y + download.reloadAllToggle.height <= download.height);
        Bitmap plain = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xFFE8E4D8);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        plain.compress(Bitmap.CompressFormat.PNG, 100, png);
        AppHarness.server.tileImage = png.toByteArray();
        AppHarness.tap(84, 618);
        assertTrue(AppHarness.await(() -> !(AppHarness.current() instanceof TileDownloadScreen)));
        assertTrue(AppHarness.texts().contains(Translations.getLine(492).replace("$s", "12").replace("$n", "12")));
        try (Stream<java.nio.file.Path> files = Files.walk(new File(MapImage.getImageDirectory()).toPath()))
        {
            assertEquals(12, files.filter(f -> f.toString().endsWith(".png")).count());
        }
    }
}
