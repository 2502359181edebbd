package app.zenletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import app.geo.GeoPoint2;
import app.session.SessionController;
import app.training2.Record;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trail store of instant trail mapping: a recorded training's plausible stretches are kept in
 * the cells they cross, and found there again after the store was saved and opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenleTroStoreTest
{
    static Record fix(double latitude, double longitude, long time)
    {
        Record r = new Record(2);
        r.position.latitude = latitude;
        r.position.longitude = longitude;
        r.timestamp = time;
        return r;
    }

    static GeoPoint2 point(double latitude, double longitude)
    {
        GeoPoint2 p = new GeoPoint2();
        p.latitude = latitude;
        p.longitude = longitude;
        return p;
    }

    @Test
    public void plausibleStretchesAreStoredInTheirCells()
    {
        SessionController session = AppHarness.session();
        Vector<Record> training = new Vector<>();
        // 300 m east at 10 m/s across the cell border at 8.01 E, then a jump of 2 km and a piece
        // of three fixes, too short to keep.
        for (int i = 0; i < 30; i++)
            training.add(fix(47.0005, 8.009 + i * 0.000132, 1000L * i));
        for (int i = 0; i < 3; i++)
            training.add(fix(47.0205, 8.0128 + i * 0.000132, 30000 + 1000L * i));
        // The same stretch just west and just east of the prime meridian.
        for (int i = 0; i < 30; i++)
            training.add(fix(47.0005, -0.0595 + i * 0.000132, 40000 + 1000L * i));
        for (int i = 0; i < 30; i++)
            training.add(fix(47.0005, 0.0505 + i * 0.000132, 80000 + 1000L * i));
        ZenleTroStore store = new ZenleTroStore();
        store.matchAll(training, training.get(0).position);
        store.saveAndClose();

        ZenleTroStore reopened = new ZenleTroStore();
        Vector cells = reopened.pointsInRange(point(47, 8), point(47.01, 8.02));
        assertEquals(2, cells.size());
        for (Object cell : cells)
            assertTrue(((EarthCell) cell).recordIndex >= 0);
        assertTrue(reopened.pointsInRange(point(47.02, 8), point(47.03, 8.02)).isEmpty());
        // Each side keeps a cell of its own.
        Vector west = reopened.pointsInRange(point(47, -0.06), point(47.01, -0.051));
        Vector east = reopened.pointsInRange(point(47, 0.05), point(47.01, 0.059));
        assertEquals(1, west.size());
        assertEquals(1, east.size());
        assertTrue(((EarthCell) east.get(0)).origin.longitude > 0);
        assertEquals(4, new File(session.getBaseDir(), "itm/itm.dat").length() / 128);
    }
}
