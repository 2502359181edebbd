package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * screens.csv: the user's screens come back in their order with their fields, broken lines are
 * skipped, built-in screens not saved yet are added, and a changed field is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRegistryTest
{
    @Test
    public void savedScreensAreReadAndMissingDefaultsAdded() throws Exception
    {
        File file = new File(AppHarness.session().getBaseDir(), "screens.csv");
        try (FileWriter w = new FileWriter(file))
        {
            w.write("Bike|1x2||speed$heartRate|#0123456789ab|true|\n");
            w.write("broken|line\n");
            w.write("My map|1x1||map|map|false|\n");
            w.write("Again|1x1||speed|map|true|\n");
        }
        ScreenRegistry registry = ScreenRegistry.getInstance();
        List<ScreenInfo> screens = registry.getScreens();
        assertEquals("#0123456789ab", screens.get(0).getId());
        assertEquals("My map", screens.get(1).getTitle());
        assertFalse(screens.get(1).isVisible());
        assertEquals("recorder", screens.get(2).getId());
        assertEquals(ScreenJson.defaultScreens().size() + 1, screens.size());
        assertEquals("heartRate", registry.getElement("infoButtonUsc_#0123456789ab_1"));
        assertEquals("empty", registry.getElement("infoButtonUsc_#0123456789ab_2"));
        assertNull(registry.getElement("infoButtonUsc_#0123456789ab_18"));
        assertNull(registry.getElement("infoButtonUsc_nosuch_0"));

        // The first screen does not move up; a changed field is written to the file.
        registry.moveUp("#0123456789ab");
        registry.setElement("infoButtonUsc_map_0", "altitude");
        List<String> saved = Files.readAllLines(file.toPath());
        assertEquals(screens.size(), saved.size());
        ScreenInfo map = ScreenInfo.parse(saved.get(1));
        assertEquals("map", map.getId());
        assertEquals("altitude", map.elements[0]);
        assertFalse(map.isVisible());
    }
}
