package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.session.SessionController;
import app.training2.TrainingProfile;
import com.google.android.gms.fitness.Fitness;
import de.alsanor.rungps_lite.AppHarness;
import i18n.Translations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Uploading trainings, to the stand-ins of the portal, GPSies, OpenStreetMap, Google Fit
 * and Dropbox (Fensanex: HTMLViewerActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class UploadScreenTest
{
    /** Settings, User: the list scrolled down the given pages, a field tapped, its prompt answered. */
    static void login(int pages, int y, String value)
    {
        for (int i = 0; i < pages; i++)
            AppHarness.tap(347, 450);
        AppHarness.tap(160, y);
        AppHarness.answerPrompt(value);
    }

    /**
     * Online services, Upload trainings, the destination at the given place of the list, Upload:
     * the summary shown tells how many of the one training were uploaded and how many failed.
     */
    static void uploadAll(int destination, int uploaded, int failed) throws Exception
    {
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(90, 310);
        AppHarness.tap(180, 97);
        AppHarness.tap(160, 66 + 49 * destination);
        AppHarness.tap(100, 614);
        AppHarness.tap(84, 618);
        assertTrue(AppHarness.await(() -> !(AppHarness.current() instanceof UploadScreen)));
        String message = AppHarness.texts();
        assertTrue(message, message.contains(Translations.getLine(501).replace("$u", "" + uploaded)
                .replace("$n", "1").replace("$f", "" + failed)));
        AppHarness.tap(180, 618);
    }

    /**
     * The logins of the portal, GPSies and OpenStreetMap entered in the user settings, with the
     * portal's automatic upload, then a training recorded: stopping it uploads it to the portal.
     * Then all trainings uploaded to each destination in turn: the portal refuses a password
     * changed on the web, and with the right one keeps the training's archive (in place of the
     * first), GPSies its GPX track, OpenStreetMap the GPX trace, Google Fit a session;
     * the Dropbox client's library refuses to run without its licence key.
     */
    @Test
    public void uploadsTheRecordedTrainingToEachDestination() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.server.accounts.put("anna", "secret1");
        AppHarness.server.accounts.put("anna.g", "gpass1");
        AppHarness.server.accounts.put("anna.o", "opass1");
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(90, 127);
        AppHarness.tap(270, 127);
        login(2, 164, "anna");
        login(2, 213, "secret1");
        AppHarness.tap(347, 450);
        AppHarness.tap(347, 450);
        AppHarness.tap(160, 262);
        login(0, 409, "anna.g");
        login(0, 458, "gpass1");
        login(1, 360, "anna.o");
        login(0, 409, "opass1");
        AppHarness.tap(100, 614);
        AppHarness.tap(180, 615);
        AppHarness.record(12);
        TrainingProfile training = SessionController.getInstance().getSink();
        assertTrue(AppHarness.await(() -> AppHarness.server.trainings.size() == 1));
        assertEquals("anna", AppHarness.server.trainings.get(0).user);

        AppHarness.server.accounts.put("anna", "changed");
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(90, 310);
        AppHarness.tap(84, 618);
        assertTrue(AppHarness.await(() -> !(AppHarness.current() instanceof UploadScreen)));
        assertTrue(AppHarness.texts().contains(Translations.getLine(206)));
        AppHarness.tap(180, 618);
        assertTrue(AppHarness.current() instanceof UploadScreen);
        AppHarness.tap(275, 618);
        AppHarness.server.accounts.put("anna", "secret1");
        uploadAll(0, 1, 0);
        assertEquals(1, AppHarness.server.trainings.size());
        uploadAll(1, 1, 0);
        assertEquals("anna.g", AppHarness.server.trainings.get(1).user);
        assertEquals(12, AppHarness.server.tracks.get(0).points.size());
        uploadAll(2, 1, 0);
        assertEquals(12, AppHarness.server.tracks.get(1).points.size());
        uploadAll(4, 1, 0);
        assertEquals(1, Fitness.SessionsApi.insertedSessions.size());
        uploadAll(5, 0, 1);
        assertTrue(!training.notUploadedYet && !training.notUploadedGpsIes && !training.notUploadedOsm
                && !training.notUploadedGoogleFit && training.notUploadedDropbox);
    }
}
