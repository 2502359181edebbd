/*
 * Sets gender and age on the user screen and checks the derived body figures, then types a running
 * step length. It fills the portal user name and password through prompts, ticks auto-upload,
 * confirms with OK and reads the saved user.xml back. Items below the first page are brought into
 * view by paging down until their y lies above 0 and at most 540 before tapping.
 */
package app.settings3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.account.UserProfile;

import de.alsanor.rungps_lite.AppHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The user profile and accounts. Gender and age are set and the body figures follow, the
 * running step length is typed in, the portal account and the auto-upload flag are set; the
 * profile is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class UserSettingsJobTest
{
    @Test
    public void profileAndAccountsAreSetAndSaved() throws Exception
    {
        AppHarness.startToMainScreen();
        AppHarness.tap(335, 25);   // MENU
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(270, 440);  // next page
        AppHarness.tap(90, 100);   // Settings
        AppHarness.tap(270, 100);  // User
        UserConfigScreen user = (UserConfigScreen) AppHarness.current();
        assertEquals("BMI: 24", user.bmiField.getLabel());

        SensorsJobTest.tapOn(user.genderChoice);
        AppHarness.tap(150, 119);  // Female
        AppHarness.tap(100, 615);  // OK
        user = (UserConfigScreen) AppHarness.current();
        assertEquals("Gender: Female", user.genderChoice.getLabel());
        AppHarness.tap(user.ageField.x + user.ageField.width * 3 / 4, user.ageField.y + user.ageField.height / 2);
        // Stepping the age up once gives 31; with it the formula below works out as 655 + 768 +
        // 324 - 145.7 = 1601.3, shown as 1601.
        assertEquals("Age: 31", user.ageField.getLabel());
        // 655 + 9.6 x 80 kg + 1.8 x 180 cm - 4.7 x 31 years
        assertEquals("Daily energy need: 1601 kcal", user.energyField.getLabel());

        SensorsJobTest.tapOn(user.runningStepLength);
        // The prompt offers the stored 1.00; the answer uses a decimal comma, yet the label shows
        // 0.85 with a point.
        assertEquals("1.00", AppHarness.answerPrompt("0,85"));
        assertEquals("Step length Running: 0.85 m", user.runningStepLength.getLabel());

        // If the item never lands in that band, the loop keeps paging and does not end.
        while (user.sportUserNameItem.y <= 0 || user.sportUserNameItem.y > 540)
            AppHarness.tap(345, 448);  // page down
        SensorsJobTest.tapOn(user.sportUserNameItem);
        assertEquals("uv-user", AppHarness.answerPrompt("alice"));
        user = (UserConfigScreen) AppHarness.current();
        while (user.sportPasswordItem.y <= 0 || user.sportPasswordItem.y > 540)
            AppHarness.tap(345, 448);
        assertEquals("User name: alice", user.sportUserNameItem.getLabel());
        SensorsJobTest.tapOn(user.sportPasswordItem);
        // The prompt offers a masked value; after typing secret the label shows six stars, one per
        // character.
        assertEquals("*****", AppHarness.answerPrompt("secret"));
        user = (UserConfigScreen) AppHarness.current();
        while (user.gpsAutoUpload.y <= 0 || user.gpsAutoUpload.y > 540)
            AppHarness.tap(345, 448);
        assertEquals("Password: ******", user.sportPasswordItem.getLabel());
        SensorsJobTest.tapOn(user.gpsAutoUpload);
        assertTrue(user.gpsAutoUpload.isChecked());
        AppHarness.tap(100, 615);  // OK

        // (?s) lets . match line breaks, and each pattern also requires its tags in the written
        // order, such as userName before password.
        String saved = new String(Files.readAllBytes(new File(UserProfile.getProfileDirectory(), "user.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.matches("(?s).*<userName>alice</userName>.*<password>secret</password>.*"));
        assertTrue(saved, saved.matches("(?s).*<age>31</age>.*<isFemale>true</isFemale>.*"));
        assertTrue(saved, saved.matches("(?s).*<gpsSportAutoUpload>true</gpsSportAutoUpload>.*"));
    }
}
