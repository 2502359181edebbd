package app.announcer;

import static org.junit.Assert.assertEquals;

import app.heartrate.HeartRateZones;
import app.session.SessionController;
import de.alsanor.rungps_lite.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the voice tells of the GPS signal and the heart rate zone: a state that has lasted 15 s,
 * a too weak signal once a minute, a weak one only when it got worse, and a new zone.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertAnnouncerTest
{
    static AlertAnnouncer alerts;

    /** What is said when, 16 s after the last words, the GPS state has been the given one for 16 s. */
    static String told(int state)
    {
        alerts.lastSpokenTime -= 16000;
        alerts.update(state);
        alerts.stateChangedTime -= 16000;
        alerts.lastSpokenTime -= 16000;
        alerts.engine.lastMessage = "";
        alerts.update(state);
        return alerts.engine.lastMessage;
    }

    @Test
    public void gpsStateAndZoneChangesAreToldOnce()
    {
        SessionController session = AppHarness.session();
        alerts = AlertAnnouncer.getInstance();
        alerts.engine.onlyDuringTraining = false;
        alerts.engine.speakSensorInfo = false;
        alerts.engine.speakHeartRateZone = false;

        // A new state is told once it has lasted 15 s.
        alerts.update(2);
        assertEquals("", alerts.engine.lastMessage);
        assertEquals("[ding] GPS signal too weak", told(2));
        // Once a minute at most; from too weak to weak is no alarm.
        assertEquals("", told(2));
        assertEquals("", told(3));
        assertEquals("GPS signal good", told(4));
        assertEquals("[ding] GPS signal weak", told(3));
        // After a good signal, too weak is told within the minute.
        told(4);
        assertEquals("[ding] GPS signal too weak", told(2));
        // Nothing within 15 s of the last words.
        alerts.engine.lastMessage = "";
        alerts.update(4);
        alerts.stateChangedTime -= 16000;
        alerts.update(4);
        assertEquals("", alerts.engine.lastMessage);

        // A new heart rate zone is told once.
        alerts.engine.speakHeartRateZone = true;
        HeartRateZones zones = session.getSink().getHeartRateZones();
        zones.recordHeartRate(0, 150, false);
        for (String said : new String[] { "Heart rate zone: " + zones.getZoneDescription(4), "" })
        {
            alerts.engine.lastMessage = "";
            alerts.lastSpokenTime -= 16000;
            alerts.update(2);
            assertEquals(said, alerts.engine.lastMessage);
        }
    }
}
