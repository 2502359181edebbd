package app.heartrate;

import static org.junit.Assert.assertEquals;

import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Heart rate zones: the zone of a smoothed heart rate, the time shares, and the limits a user
 * enters, kept in order and in the user profile.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateZonesTest
{
    @Test
    public void zonesOfTheSmoothedHeartRateAndTheirShares()
    {
        AppHarness.session();
        HeartRateZones zones = new HeartRateZones();
        // Limits 90, 108, 126, 144, 162, 180 from the maximum of 180.
        zones.setMaximumHeartRate(180);
        zones.recordHeartRate(0, 100, true);
        assertEquals(1, zones.getCurrentZone());
        zones.recordHeartRate(20000, 130, true);
        assertEquals(3, zones.getCurrentZone());
        // Averaged with the 130 of a second ago, 200 is 165: zone 5, but not counted.
        zones.recordHeartRate(21000, 200, false);
        assertEquals(5, zones.getCurrentZone());
        zones.recordHeartRate(40000, 85, true);
        assertEquals(0, zones.getCurrentZone());
        zones.recordHeartRate(60000, 195, true);
        assertEquals(5, zones.getCurrentZone());
        assertEquals("1;1;0;1;0;1;", zones.getZoneCountsString());
        assertEquals(25, zones.getPercent(3));
        assertEquals(0, zones.getPercent(2));
    }

    @Test
    public void enteredLimitsAreOrderedBoundedAndSaved()
    {
        AppHarness.session();
        HeartRateZones zones = new HeartRateZones();
        zones.setZoneHeartRates("120;130;abc;150;160;170");
        zones.setZoneHeartRates("120;130;140");
        assertEquals("90;108;126;144;162;180", zones.getZoneHeartRatesString());
        // Each limit lies above the one before and within 30 to 250.
        zones.setZoneHeartRates("20;100;90;300;300;300");
        assertEquals("31;100;101;250;251;252", zones.getZoneHeartRatesString());
        assertEquals(30, zones.getZoneMinimum(0));
        assertEquals(99, zones.getZoneMaximum(1));
        assertEquals(252, zones.getZoneMaximum(5));
        zones.saveSettings();
        assertEquals("31;100;101;250;251;252", new HeartRateZones().getZoneHeartRatesString());
        // A new maximum sets the limits from it again, and saves them.
        zones.setMaximumHeartRate(200);
        HeartRateZones reloaded = new HeartRateZones();
        assertEquals("100;120;140;160;180;200", reloaded.getZoneHeartRatesString());
        assertEquals(200, reloaded.getMaximumHeartRate());
    }
}
