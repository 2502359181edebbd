package app.training3;

import static org.junit.Assert.assertTrue;

import app.core.Component;
import app.session.SessionController;
import app.training2.TrainingProfile;
import de.alsanor.rungps_lite.AppHarness;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Steps of the training log jobs' tests, taken on the screen of an app started with AppHarness.
 */
final class UserSteps
{
    /** Menu, "Current training", "New training", "Yes". */
    static void newTraining() throws Exception
    {
        TrainingProfile old = SessionController.getInstance().getSink();
        AppHarness.tap(330, 24);
        AppHarness.tap(270, 120);
        tapRow("newTrainingConfirm");
        AppHarness.tap(84, 615);
        waitFor(() -> SessionController.getInstance().getSink() != old && AppHarness.current() == null);
    }

    /** Menu, "Training log". */
    static void openLog() throws Exception
    {
        AppHarness.tap(330, 24);
        AppHarness.tap(90, 120);
        waitFor(() -> AppHarness.current() instanceof TrainingLogCalendar);
    }

    /** The item of the shown list or menu whose name is the given one, or whose label holds it. */
    static Component row(String text) throws Exception
    {
        Object shown = AppHarness.current();
        Class<?> type = shown.getClass();
        while (!hasItems(type))
            type = type.getSuperclass();
        Field items = type.getDeclaredField("items");
        items.setAccessible(true);
        for (Object item : (Vector<?>) items.get(shown))
        {
            Component c = (Component) item;
            if (text.equals(c.id) || item instanceof app.select.Widget && ((app.select.Widget) item).getLabel().contains(text))
                return c;
        }
        return null;
    }

    static boolean hasItems(Class<?> type)
    {
        for (Field f : type.getDeclaredFields())
            if (f.getName().equals("items"))
                return true;
        return false;
    }

    /** Pages down the shown list until the whole row shows above its buttons, then taps it. */
    static void tapRow(String text) throws Exception
    {
        Component row = row(text);
        Component down = (Component) listPart("downButton");
        Component bottom = (Component) listPart("bottomBar");
        while (row.y < 0 || row.y + row.height > bottom.y)
            AppHarness.tap(down.x + down.width / 2, down.y + down.height / 2);
        AppHarness.tap(row.x + 20, row.y + row.height / 2);
    }

    static Object listPart(String name) throws Exception
    {
        Field part = app.ui.PagedListView.class.getDeclaredField(name);
        part.setAccessible(true);
        return part.get(AppHarness.current());
    }

    static void waitFor(BooleanSupplier done) throws Exception
    {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(100);
            AppHarness.idle(0.1);
        }
        assertTrue(done.getAsBoolean());
    }
}
