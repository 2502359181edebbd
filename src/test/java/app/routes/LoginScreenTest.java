package app.routes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.session.SessionController;
import de.alsanor.rungps_lite.AppHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Downloading the trainings of the web account, from the stand-in of the portal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class LoginScreenTest
{
    /**
     * The portal login entered in the user settings, a training recorded and uploaded (Current
     * training, Upload), then its folder lost on the phone. Online services, Download, Start:
     * the training comes back from the account with its track.
     */
    @Test
    public void downloadsTheAccountsTrainingsThePhoneLacks() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.server.accounts.put("anna", "secret1");
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(90, 127);
        AppHarness.tap(270, 127);
        UploadScreenTest.login(2, 164, "anna");
        UploadScreenTest.login(2, 213, "secret1");
        AppHarness.tap(100, 614);
        AppHarness.tap(180, 615);
        AppHarness.record(3);
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 127);
        AppHarness.tap(160, 311);
        AppHarness.tap(84, 618);
        assertTrue(AppHarness.await(() -> AppHarness.server.trainings.size() == 1));
        AppHarness.await(() -> !(AppHarness.current() instanceof UploadScreen));
        File dir = new File(SessionController.getInstance().getSink().getTrainingDir());
        File data = new File(dir, "data.gpb");
        byte[] uploaded = Files.readAllBytes(data.toPath());
        for (File f : dir.listFiles())
            f.delete();
        dir.delete();

        AppHarness.tap(180, 618);
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 490);
        AppHarness.tap(270, 127);
        AppHarness.tap(84, 618);
        assertTrue(AppHarness.await(() -> new File(dir, "training.xml").exists()));
        assertArrayEquals(uploaded, Files.readAllBytes(data.toPath()));
        assertTrue(AppHarness.await(() -> {
            try
            {
                return AppHarness.texts().contains(dir.getParentFile().getName() + "/" + dir.getName());
            }
            catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        }));
        // The list's black text reads on its background.
        LoginScreen login = (LoginScreen) AppHarness.current();
        assertTrue(AppHarness.contrast(Color.BLACK, AppHarness.draw().getPixel(login.inputField.x + 1,
                login.inputField.y + login.inputField.height - 2)) >= 3);
    }
}
