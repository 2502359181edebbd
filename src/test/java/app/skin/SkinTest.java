/*
 * Exercises skins without the app's startup. The setup hands the package name and the resources to
 * the configuration, to Skin and to the bitmap cache, and registers two skins by class name. The
 * tests then switch skins through SkinManager and check Skin's static colours and the images that
 * the shared SkinBitmapCache draws by name, including the fallback for unknown names. A last test
 * copies a raw resource to a file.
 */
package app.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.bitmap.BitmapDrawer;
import app.theme.ModernSkin;
import app.theme.NightSkin;
import config.AppConfig;
import geometry.Bounds;
import skins.SkinBitmapCache;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest
{
    /**
     * Runs before each test, so both tests see the resources set and both skins registered.
     */
    @Before
    public void startAsTheAppDoes()
    {
        // TrainerUV hands over the package name and the resources, MainController registers the skins.
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.packageName = context.getPackageName();
        Skin.setResources(context.getResources());
        SkinBitmapCache.setResources(context.getResources());
        SkinManager.registerSkin("modern", ModernSkin.class.getName());
        SkinManager.registerSkin("night", NightSkin.class.getName());
    }

    @Test
    public void skinReadsItsColourTableAndDrawsItsImagesByName()
    {
        SkinManager.applySkin("night");
        assertEquals(Color.rgb(0, 0, 0), Skin.backgroundColor);
        assertEquals(Color.rgb(10, 8, 8), Skin.getColor("dialogBG"));
        SkinBitmapCache cache = SkinBitmapCache.getInstance();
        Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The two images are drawn into 100 by 100 boxes side by side, so pixels at x 10 and x 110
        // sample one image each.
        cache.getSkinImage("startButton").draw(canvas, new Bounds(0, 0, 100, 100));
        cache.getSkinImage("startButton_p").draw(canvas, new Bounds(100, 0, 100, 100));
        assertEquals(Color.rgb(0, 72, 27), screen.getPixel(10, 50));
        assertEquals(Color.rgb(165, 45, 12), screen.getPixel(110, 50));

        // Another skin: other colours, and the same name finds that skin's image.
        SkinManager.applySkin("unknown");
        assertEquals(Color.rgb(24, 28, 36), Skin.backgroundColor);
        cache.getSkinImage("startButton").draw(canvas, new Bounds(0, 0, 100, 100));
        assertEquals(Color.rgb(0, 160, 60), screen.getPixel(10, 50));

        // A sport counts as enabled only when the skin holds its image ('-' read as '_').
        assertTrue(cache.hasImage("sp_cross-country-skiing"));
        assertFalse(cache.hasImage("sp_unicycling"));
        // A missing image falls back to the spacer.
        BitmapDrawer missing = cache.getSkinImage("noSuchImage");
        // The spacer drawn for a missing image is one pixel wide.
        assertEquals(1, missing.getWidth());
    }

    @Test
    public void reportStylesheetIsCopiedFromTheResources() throws Exception
    {
        // The temporary file goes into the target directory, which must already exist, and is
        // deleted at the end.
        File css = File.createTempFile("rungps_v5", ".css", new File("target"));
        assertTrue(SkinBitmapCache.getInstance().copyRawResourceToFile(css.getPath()));
        assertTrue(new String(Files.readAllBytes(css.toPath()), "UTF-8").contains("table {"));
        css.delete();
    }
}
