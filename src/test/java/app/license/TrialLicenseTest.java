package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.session.SessionController;
import config.AppConfig;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence check of the free edition: no trial starts, and codes that are no licence are
 * refused, typed in or stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialLicenseTest
{
    @Test
    public void theFreeEditionRefusesTheTrialAndBadCodes()
    {
        SessionController session = AppHarness.session();
        TrialLicense licence = new TrialLicense();
        assertEquals(4, licence.readCachedStatus());
        // No trial days, and no trial start stored: the PRO gates refuse.
        assertTrue(licence.getDaysRemaining() < 0);
        assertEquals(865778, session.getRecorder().getLong("coeffAKCal", 865778));

        for (String code : new String[] { "", "1234", "ABCDEFGHIJKLMNOP", licence.getStoredCode() })
            assertEquals(code, 4, licence.statusFromCode(code));
        assertEquals(-1, licence.statusFromCode(null));
        licence.saveLicenseCode("QWERTZUIOPASDFGH");
        assertEquals(4, new TrialLicense().readCachedStatus());
        // Without an edition set, a bad code is no licence at all.
        AppConfig.lastErrorCode = 0;
        assertEquals(-1, licence.statusFromCode("QWERTZUIOPASDFGH"));
        AppConfig.lastErrorCode = 4;
    }
}
