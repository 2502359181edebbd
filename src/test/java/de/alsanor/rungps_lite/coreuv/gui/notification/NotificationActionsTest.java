/*
 * Drives the service's status-bar notification by sending its PendingIntents directly, then checks
 * the training and the notification after each step. The steps run in the order start, split,
 * open, stop, and each is followed by idling so the intent reaches the app. statusBar looks up
 * notification 496 afresh every time, so each check sees the notification as it was last posted.
 */
package de.alsanor.rungps_lite.coreuv.gui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.session.SessionController;
import app.training2.TrainingProfile;
import de.alsanor.rungps_lite.AppHarness;
import de.alsanor.rungps_lite.TrainerUV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The buttons of the service's notification in the status bar start and stop the
 * training and set a lap; its body opens the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class NotificationActionsTest
{
    /**
     * Fetches the notification posted under id 496, the id that TrackingServiceTest asserts for
     * the service's foreground notification.
     */
    static Notification statusBar()
    {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(496);
    }

    @Test
    public void startLapStopAndOpenFromTheNotification() throws Exception
    {
        AppHarness.startToMainScreen();
        TrainingProfile training = SessionController.getInstance().getSink();
        Notification n = statusBar();
        assertEquals("Start", n.actions[0].title);
        assertEquals("Split", n.actions[1].title);

        // Start begins at once, without the countdown, and the button turns to Stop.
        n.actions[0].actionIntent.send();
        AppHarness.idle(1);
        assertTrue(training.getTimer().isRunning());
        assertEquals("Stop", statusBar().actions[0].title);

        // The second action is Split, and one send adds exactly one snapshot to the training.
        statusBar().actions[1].actionIntent.send();
        AppHarness.idle(1);
        assertEquals(1, training.getSnapshots().size());

        // The content intent starts TrainerUV, and the shadow application records that start so
        // getNextStartedActivity can return it.
        statusBar().contentIntent.send();
        AppHarness.idle(1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrainerUV.class.getName(), opened.getComponent().getClassName());

        // Stopping closes the training on a thread of its own.
        statusBar().actions[0].actionIntent.send();
        AppHarness.idle(1);
        // Polls at most 50 times at 100 ms, about five seconds, because stopping finishes on
        // another thread. The loop ends as soon as the timer stops.
        for (int i = 0; i < 50 && training.getTimer().isRunning(); i++)
            Thread.sleep(100);
        assertFalse(training.getTimer().isRunning());
        assertEquals("Start", statusBar().actions[0].title);
    }
}
