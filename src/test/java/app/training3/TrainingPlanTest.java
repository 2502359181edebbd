package app.training3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.training3.UserSteps.*;

import app.session.SessionController;
import de.alsanor.rungps_lite.AppHarness;
import i18n.Translations;
import training.TrainingPlan;

import java.util.Calendar;
import java.util.GregorianCalendar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The training log shows the weeks of the current plan; in the free edition its menu offers
 * no plan management, and the plan download ends at the upgrade dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHarness.QUALIFIERS)
public class TrainingPlanTest
{
    @Test
    public void planWeeksShowAndPlanEditingReachesTheGate() throws Exception
    {
        AppHarness.startToMainScreen();
        openLog();
        assertNotNull(row(Translations.getLine(136) + " 1"));
        AppHarness.tap(60, 615);
        assertTrue(AppHarness.current() instanceof TrainingMenuDialog);
        assertNull(row(Translations.getLine(138)));
        assertNull(row(Translations.getLine(105)));
        AppHarness.tap(180, 615);
        waitFor(() -> AppHarness.current() instanceof TrainingLogCalendar);
        AppHarness.tap(270, 615);

        // Menu, "Online services", next page, "Sync training plan".
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 440);
        AppHarness.tap(270, 440);
        assertNotNull(row("syncTrainingplanDialog"));
        AppHarness.tap(90, 300);
        AppHarness.closeUpgradeDialog();
        assertNull(AppHarness.current());

        // The plan dialog's OK keeps the start date's month.
        TrainingPlan plan = SessionController.getInstance().getExporter();
        plan.startDate = new GregorianCalendar(2024, Calendar.MARCH, 15);
        AppHarness.command("trainingPlanDialog", false);
        assertTrue(AppHarness.current() instanceof TrainingLogDialog2);
        AppHarness.tap(180, 618);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 15), plan.startDate);
    }
}
