/*
 * Drives the current training's menu by screen taps after a training has been started. The title,
 * description and distance prompts are answered, and each answer is checked against the session's
 * TrainingProfile and against training.xml in its directory. The last menu action replaces the
 * session's training. That happens on another thread, so the test polls the session until its
 * profile changes.
 */
package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import app.session.SessionController;
import app.training2.TrainingProfile;
import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu of the current training edits its title, description and distance, saved with
 * it, and replaces it by a new training.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class CurrentTrainingTest
{
    @Test
    public void editsTitleDescriptionAndDistanceThenStartsANewTraining() throws Exception
    {
        AppHarness.startToMainScreen();
        TrainingProfile training = SessionController.getInstance().getSink();
        // The training is started before its menu is opened from the top menu button.
        AppHarness.tap(50, 100);
        AppHarness.tap(84, 618);

        AppHarness.tap(330, 22);
        AppHarness.tap(270, 100);
        assertTrue(AppHarness.current() instanceof TrainingMenu2);
        AppHarness.tap(180, 70);
        AppHarness.answerPrompt("Morning run");
        assertEquals("Morning run", training.getName2());
        AppHarness.tap(180, 120);
        AppHarness.answerPrompt("Along the river");
        assertEquals("Along the river", training.description);
        AppHarness.tap(180, 215);
        // The prompt offered 0.0, and the answer with a decimal comma is read as 5.2 km. The test
        // checks the sum of recorded and manual distance, 5200 m, so it does not depend on which
        // field holds it.
        assertEquals("0.0", AppHarness.answerPrompt("5,2"));
        assertEquals(5200, training.distance + training.manualDistance, 0.001);
        assertTrue(AppHarness.current() instanceof TrainingMenu2);

        // The edits are already written to training.xml while the training is still open.
        String xml = new String(Files.readAllBytes(new File(training.getTrainingDir(), "training.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("Morning run"));
        assertTrue(xml, xml.contains("Along the river"));
        assertTrue(xml, xml.contains("5200"));

        AppHarness.tap(180, 365);
        AppHarness.tap(84, 618);
        // Waits up to 5 s, 50 times 100 ms, for the session to swap its profile.
        for (int i = 0; i < 50 && SessionController.getInstance().getSink() == training; i++)
            Thread.sleep(100);
        TrainingProfile next = SessionController.getInstance().getSink();
        assertNotSame(training, next);
        // The old training's timer has stopped, and the new training starts with an empty title.
        assertFalse(training.getTimer().isRunning());
        assertEquals("", next.getName2());
    }
}
