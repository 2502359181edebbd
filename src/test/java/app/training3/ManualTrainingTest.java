/*
 * Opens the training log and its menu, taps the Add row and closes the upgrade dialog. It then
 * checks that the menu stays open and that the log calendar holds no planned entries.
 */
package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.training3.UserSteps.*;

import de.alsanor.rungps_lite.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In the free edition, adding a training by hand from the training log's menu ends at the
 * upgrade dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class ManualTrainingTest
{
    @Test
    public void addingATrainingByHandReachesTheUpgradeDialog() throws Exception
    {
        AppHarness.startToMainScreen();
        openLog();
        AppHarness.tap(60, 615);
        assertTrue(AppHarness.current() instanceof TrainingMenuDialog);
        tapRow("Add");
        AppHarness.closeUpgradeDialog();
        assertTrue(AppHarness.current() instanceof TrainingMenuDialog);
        // An empty plannedByKey map shows that the blocked action added no entry to the calendar.
        assertEquals(0, TrainingLogCalendar.getInstance().plannedByKey.size());
    }
}
