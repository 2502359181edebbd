package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.license.TrialLicense;
import app.ui.Widget;
import config.AppConfig;
import de.alsanor.rungps_lite.AppHarness;
import i18n.Translations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Licence, upgrade and about, in the free edition the app runs as.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class AboutScreenTest
{
    /**
     * Menu, page 3, About: the free edition and the device's code, with the licence button off.
     * "Get PRO" shows the upgrade dialog, whose store button opens the store's page of the PRO
     * app; "Changelog" opens the changelog page in the browser. A wrong licence code (the question the licence button would ask, answered yes) is
     * refused and the edition stays free.
     */
    @Test
    public void showsTheFreeEditionAndRefusesAWrongLicenceCode() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 310);
        Widget about = AppHarness.current();
        assertTrue(about instanceof AboutScreen);
        // The box's white text and the black title lines read on what is behind them.
        Bitmap shot = AppHarness.draw();
        AboutScreen a = (AboutScreen) about;
        assertTrue(AppHarness.contrast(Color.WHITE, shot.getPixel(a.attributionLabel.x + 2,
                a.attributionLabel.y + a.attributionLabel.height - 2)) >= 3);
        assertTrue(AppHarness.contrast(Color.BLACK, shot.getPixel(a.titleLabel.x + 1, a.titleLabel.y + 1)) >= 3);
        String texts = AppHarness.texts();
        assertTrue(texts, texts.contains(Translations.getLine(734)));
        assertTrue(texts.contains(new TrialLicense().getStoredCode().substring(0, 4) + "-"));
        AppHarness.tap(84, 615);
        assertSame(about, AppHarness.current());
        AppHarness.tap(275, 615);

        AppHarness.tap(330, 24);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 127);
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fitness Logbook / Logbook PRO", shadowOf(upgrade).getTitle());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.draw();
        assertFalse(upgrade.isShowing());
        assertEquals("market://details?id=com.example.fitnesslogbook.pro",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        AppHarness.tap(330, 24);
        AppHarness.tap(270, 490);
        AppHarness.tap(270, 490);
        AppHarness.tap(90, 310);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .startsWith("https://www.tracker.example/services/changelog.jsp?version="));

        AppHarness.command("enterLicenceNow", true);
        AppHarness.answerPrompt("ABCD-EFGH-IJKL");
        assertTrue(AppHarness.texts().contains(Translations.getLine(292)));
        assertEquals(4, AppConfig.retryCount);
        assertEquals(4, new TrialLicense().readCachedStatus());
    }
}
