package app.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.account.UserProfile;
import app.session.SessionController;
import de.alsanor.rungps_lite.AppHarness;
import i18n.Translations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The first-run wizard, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class ConfigWizardTest
{
    /**
     * The first start: "Create a new account" with user name, password and email (one the form
     * refuses first), then "Enable" for the online downloads. The server holds the new account,
     * the app uses it and downloads online content, and the recorder screen shows.
     */
    @Test
    public void registersANewAccountAndEnablesOnlineDownloads() throws Exception
    {
        AppHarness.start();
        AppHarness.tap(180, 360);
        AppHarness.tap(180, 96);
        AppHarness.answerPrompt("anna");
        // The tapped field stays pressed: its text, in its background colour, reads on the highlight.
        app.select.Widget field = ((RegistrationScreen) AppHarness.current()).userNameField;
        assertEquals(255, field.backgroundColor >>> 24);
        assertTrue(AppHarness.contrast(field.backgroundColor, AppHarness.draw().getPixel(field.x + 1, field.y + 1)) >= 3);
        AppHarness.tap(180, 224);
        AppHarness.answerPrompt("secret1");
        AppHarness.tap(180, 352);
        AppHarness.answerPrompt("anna@mail");
        AppHarness.tap(180, 480);
        assertTrue(AppHarness.texts().contains(Translations.getLine(737)));
        AppHarness.tap(180, 618);
        AppHarness.tap(180, 352);
        AppHarness.answerPrompt("anna@example.org");
        AppHarness.tap(180, 480);
        assertTrue(AppHarness.await(() -> AppHarness.server.accounts.containsKey("anna")));
        assertEquals("secret1", AppHarness.server.accounts.get("anna"));
        assertTrue(AppHarness.await(() -> AppHarness.current() != null));
        assertTrue(AppHarness.texts().contains(Translations.getLine(744)));
        AppHarness.tap(180, 618);
        assertTrue(AppHarness.current() instanceof ActivationChoiceScreen);
        AppHarness.tap(180, 360);
        assertNull(AppHarness.current());
        UserProfile user = SessionController.getInstance().getRecorder();
        assertEquals("anna", user.userName);
        assertTrue(user.getBoolean("onlineAthletesDownload", false));
        assertTrue(user.getBoolean("wizard2.3.3dDone", false));
    }
}
