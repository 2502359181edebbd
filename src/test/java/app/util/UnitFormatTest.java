/*
 * Checks how UnitFormat formats units, pace and coordinates, how it parses coordinates and
 * numbers, and how saved unit names are converted. UnitFormat keeps its modes in static fields.
 * Each test therefore sets the US default locale first, so a point is the decimal sign. The
 * after-step puts back the locale and the three modes; without it, a test would see the units
 * another test left behind.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.license.DistanceFormat;
import geo.format.LonLatFormat;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UnitFormatTest
{
    /**
     * The default locale found before the test, put back afterwards.
     */
    Locale locale;

    @Before
    public void englishMetric()
    {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore()
    {
        Locale.setDefault(locale);
        UnitFormat.distanceMode = LonLatFormat.DECIMAL;
        UnitFormat.speedMode = 1;
        UnitFormat.elevationMode = 1;
    }

    @Test
    public void savedUnitNamesShowValuesInMetricAndImperial()
    {
        // AppConfiguration reads the saved names like this and writes them back with nameOf.
        UnitFormat.speedMode = DistanceFormat.ordinalOf("METERS");
        UnitFormat.elevationMode = AltitudeUnit.parse("METERS");
        // Metric: 10 km with two decimals, 12 km/h with one, and a pace of 60 / 12 = 5 minutes per
        // kilometre, shown as 5:00.
        assertEquals("10.00 km", UnitFormat.formatDistanceTwoDecimals(10) + " " + UnitFormat.distanceUnitLabel());
        assertEquals("12.0 km/h", UnitFormat.formatDistance(12) + " " + UnitFormat.speedUnitLabel());
        assertEquals("5:00 min/km", UnitFormat.formatHoursAsTime(60 / 12.0) + " " + UnitFormat.paceUnitLabel());
        assertEquals("100 m", UnitFormat.formatElevation(100) + " " + UnitFormat.elevationUnitLabel());

        UnitFormat.speedMode = DistanceFormat.ordinalOf("MILES");
        UnitFormat.elevationMode = AltitudeUnit.parse("FEET");
        // Imperial: 10 / 1.609344 = 6.21 mi; 12 km/h is 7.46, rounded to 7.5 mph; and 5 min/km ×
        // 1.609344 = 8.05 min, shown as 8:03 min/mi.
        assertEquals("6.21 mi", UnitFormat.formatDistanceTwoDecimals(10) + " " + UnitFormat.distanceUnitLabel());
        assertEquals("7.5 mph", UnitFormat.formatDistance(12) + " " + UnitFormat.speedUnitLabel());
        assertEquals("8:03 min/mi", UnitFormat.formatHoursAsTime(60 / 12.0) + " " + UnitFormat.paceUnitLabel());
        // 100 m / 0.3048 = 328.08, shown as 328 ft.
        assertEquals("328 ft", UnitFormat.formatElevation(100) + " " + UnitFormat.elevationUnitLabel());
        assertEquals("MILES", DistanceFormat.nameOf(UnitFormat.speedMode));
        assertEquals("FEET", AltitudeUnit.nameOrNull(UnitFormat.elevationMode));
        // A standstill has no pace.
        assertEquals("--:--", UnitFormat.formatHoursAsTime(60 / 0.0));
    }

    @Test
    public void coordinatesRoundTripInEachLonLatFormat()
    {
        String[] names = { "DECIMAL", "DEGMINSEC", "DEGMIN" };
        String[] shown = { "N 48.137154\u00b0", "N 48\u00b008'13.8\"", "N 48\u00b008.229'" };
        for (int i = 0; i < names.length; i++) {
            UnitFormat.distanceMode = LonLatFormat.fromName(names[i]);
            // 48.137154° is 48° 8.22924', that is 48° 8' 13.75"; the formats show six decimals of
            // a degree, seconds to 0.1 and minutes to 0.001.
            assertEquals(shown[i], UnitFormat.formatLatitude(48.137154));
            // The round trip allows 1e-4° because the shown text drops digits; 0.1" is less than
            // 3e-5°.
            assertEquals(48.137154, UnitFormat.parseCoordinate(UnitFormat.formatLatitude(48.137154)), 1e-4);
        }
        // The loop left the degree-minute format set, and a negative longitude is shown with W.
        assertEquals("W 11\u00b030.000'", UnitFormat.formatLongitude(-11.5));
        assertEquals(-11.5, UnitFormat.parseCoordinate(UnitFormat.formatLongitude(-11.5)), 1e-9);
        // A comma is accepted as the decimal sign too.
        assertEquals(-11.5, UnitFormat.parseCoordinate("-11,5"), 1e-9);
    }

    @Test
    public void unusableInputGivesWhatCallersCheckFor()
    {
        // WaypointDialog keeps the old position on an infinite result.
        assertTrue(Double.isInfinite(UnitFormat.parseCoordinate("48\u00b0x")));
        assertTrue(Double.isInfinite(UnitFormat.parseCoordinate("")));
        // A pair of numbers separated by a space, such as 12 75, is rejected as well.
        assertTrue(Double.isInfinite(UnitFormat.parseCoordinate("12 75")));
        // Number settings fall back on 0, unknown unit names throw what AppConfiguration catches.
        assertEquals(0, UnitFormat.parseDoubleOrZero("5 km"), 0);
        assertEquals(0, UnitFormat.parseDoubleOrZero(null), 0);
        try {
            DistanceFormat.ordinalOf("KNOTS");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            AltitudeUnit.parse("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Names typed by the user become file names and settings keys; an empty one stays empty.
        assertEquals("Run_ 5_10 km_", FileUtils.toFileName("Run: 5/10 km?"));
        // In the file name above, the colon, slash and question mark each became an underscore
        // while the spaces stayed.
        assertEquals("", FileUtils.toFileName(""));
        // For a safe name the space becomes an underscore too.
        assertEquals("cross_country", UnitFormat.toSafeName("cross country"));
    }
}
