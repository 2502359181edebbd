/*
 * Round-trips AppConfiguration through its file and also feeds it hand-written XML. One test
 * changes every non-static field by reflection, saves, and compares the fields of a fresh
 * instance. The other checks out-of-range values against the getters and the static
 * GpsFix.dopLimit, then checks what a zero-byte file leaves behind.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import app.geo.GpsFix;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * configuration.xml: every setting comes back as saved, values out of range fall back to their
 * defaults, and an empty file leaves all defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigurationTest
{
    static File file()
    {
        return new File(AppHarness.session().getBaseDir(), "configuration.xml");
    }

    @Test
    public void everySettingIsSavedAndLoadedAgain() throws Exception
    {
        AppHarness.session();
        AppConfiguration saved = new AppConfiguration();
        // Each setting other than its default: booleans turned, numbers raised by half, texts extended.
        for (Field f : AppConfiguration.class.getDeclaredFields())
        {
            // Static fields are shared by all instances and notes is left out, so neither is
            // changed or compared.
            if (Modifier.isStatic(f.getModifiers()) || f.getName().equals("notes"))
                continue;
            f.setAccessible(true);
            Object value = f.get(saved);
            // Integers become value*3/2+1, so 0 turns into 1 and 4 into 7; any value that is not
            // Boolean, Integer or Double gets "x" appended as text.
            if (value instanceof Boolean)
                f.set(saved, !(Boolean) value);
            else if (value instanceof Integer)
                f.set(saved, (Integer) value * 3 / 2 + 1);
            else if (value instanceof Double)
                f.set(saved, (Double) value * 1.5);
            else
                f.set(saved, value + "x");
        }
        saved.save();
        AppConfiguration loaded = new AppConfiguration();
        for (Field f : AppConfiguration.class.getDeclaredFields())
            if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("notes"))
            {
                f.setAccessible(true);
                // The field name is the assertion message, so a failed round trip names the
                // setting.
                assertEquals(f.getName(), f.get(saved), f.get(loaded));
            }
    }

    @Test
    public void valuesOutOfRangeAndAnEmptyFileGiveTheDefaults() throws Exception
    {
        // A DOP limit out of range leaves the one in use.
        double dop = GpsFix.dopLimit;
        try (FileWriter w = new FileWriter(file()))
        {
            // Here stepLengthRunning 3.0 reads back as 1.0 and maxAcceptedDOP 60 keeps the limit
            // in use. Zero map images become 3, a swim lane of 25 stays, and "no" for
            // autoConnectGPS reads as true.
            w.write("<configuration><stepLengthRunning>3.0</stepLengthRunning><maxAcceptedDOP>60</maxAcceptedDOP>"
                    + "<maxNumberOfMapImagesShown>0</maxNumberOfMapImagesShown><swimLaneLength>25</swimLaneLength>"
                    + "<autoConnectGPS>no</autoConnectGPS></configuration>");
        }
        AppConfiguration read = new AppConfiguration();
        assertEquals(1.0, read.getStepLengthRunning(), 0);
        assertEquals(dop, read.getMaxAcceptedDOP(), 0);
        assertEquals(dop, GpsFix.dopLimit, 0);
        assertEquals(3, read.getMaxNumberOfMapImagesShown());
        assertEquals(25, read.getSwimLaneLength(), 0);
        assertTrue(read.getAutoConnectGPS());

        // A zero-byte file gives the defaults, such as a swim lane of 50, and is moved aside to
        // configuration.xml.bak.
        new FileWriter(file()).close();
        AppConfiguration empty = new AppConfiguration();
        assertEquals(50, empty.getSwimLaneLength(), 0);
        assertFalse(file().exists());
        assertTrue(new File(file().getPath() + ".bak").exists());
    }
}
