/*
 * Gives FormLayouts to BasePanels and checks each child's x, y, width and height after layout. A
 * FormLayout takes a name and then three cell tables, each with a column count, a row count and
 * four shorts per cell (column, row, column span, row span). The cases here match the order tall,
 * square, wide, chosen by the panel's shape. A child with no cell of its own gets zero size at the
 * panel's origin.
 */
package layout;

import static org.junit.Assert.assertArrayEquals;

import app.core.Component;
import app.layout.LayoutRegistry;
import app.panel.BasePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormLayoutTest
{
    /**
     * Packs a component's public position and size into the order the assertions compare.
     */
    static int[] bounds(Component c)
    {
        return new int[] { c.x, c.y, c.width, c.height };
    }

    @Test
    public void registeredLayoutPlacesChildrenByThePanelsShape()
    {
        // The controller's "1x2": one above the other when tall, side by side when wide.
        LayoutRegistry.add(new FormLayout("1x2", 1, 2, new short[] { 0, 0, 1, 1, 0, 1, 1, 1 }, 1, 2,
                new short[] { 0, 0, 1, 1, 0, 1, 1, 1 }, 2, 1, new short[] { 0, 0, 1, 1, 1, 0, 1, 1 }));
        BasePanel screen = new BasePanel();
        BasePanel first = new BasePanel(), second = new BasePanel(), third = new BasePanel();
        screen.add(first);
        screen.add(second);
        screen.add(third);
        screen.setLayout("1x2");

        screen.layout(10, 20, 100, 201);
        assertArrayEquals(new int[] { 10, 20, 100, 100 }, bounds(first));
        // 201 pixels split into rows of 100 and 101, so the leftover pixel goes to the last cell,
        // which starts at y 20 + 100 = 120.
        assertArrayEquals(new int[] { 10, 120, 100, 101 }, bounds(second));
        // No cell is left for the third child.
        assertArrayEquals(new int[] { 10, 20, 0, 0 }, bounds(third));

        screen.layout(0, 0, 300, 100);
        assertArrayEquals(new int[] { 0, 0, 150, 100 }, bounds(first));
        assertArrayEquals(new int[] { 150, 0, 150, 100 }, bounds(second));
    }

    @Test
    public void spanningCellsAndTheSquareShape()
    {
        // "2/3+1/3" in a square panel: the first cell spans two of three rows.
        FormLayout layout = new FormLayout("2/3+1/3", 1, 3, new short[] { 0, 0, 1, 2, 0, 2, 1, 1 }, 1, 1,
                new short[] { 0, 0, 1, 1 }, 1, 3, new short[] { 0, 0, 1, 2, 0, 2, 1, 1 });
        BasePanel screen = new BasePanel();
        BasePanel top = new BasePanel(), bottom = new BasePanel();
        screen.add(top);
        screen.add(bottom);
        screen.setLayout(layout);
        screen.layout(0, 0, 90, 90);
        assertArrayEquals(new int[] { 0, 0, 90, 90 }, bounds(top));
        // A square panel uses the one-cell table, so bottom gets no cell and is sized zero at the
        // origin.
        assertArrayEquals(new int[] { 0, 0, 0, 0 }, bounds(bottom));
        screen.layout(0, 0, 90, 300);
        // A row span of 2 out of 3 rows gives 300 * 2 / 3 = 200 high, and the single-row bottom
        // cell starts at y 200 with the remaining 100.
        assertArrayEquals(new int[] { 0, 0, 90, 200 }, bounds(top));
        assertArrayEquals(new int[] { 0, 200, 90, 100 }, bounds(bottom));
    }
}
