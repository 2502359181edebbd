package de.alsanor.rungps_lite;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches TrainerUV as Android would, runs the service it starts, lets the
 * first draw set the app up, and saves what the screen shows as start-0.png. Taps given as
 * -Dtaps="x,y;x,y" are made one after the other, each followed by start-1.png, start-2.png, ...
 * The folder is -Dstart.dir (default target). Not a test: it runs only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        AppHarness.start();
        File dir = new File(System.getProperty("start.dir", "target"));
        int shot = 0;
        System.out.println("screen saved: " + AppHarness.save(new File(dir, "start-" + shot++ + ".png")));
        for (String tap : System.getProperty("taps", "").split(";"))
        {
            if (tap.trim().isEmpty())
                continue;
            String[] xy = tap.split(",");
            AppHarness.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            AppHarness.idle(2);
            System.out.println("screen saved: " + AppHarness.save(new File(dir, "start-" + shot++ + ".png")));
        }
    }
}
