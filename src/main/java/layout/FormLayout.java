package layout;

import app.core.Component;

import java.util.List;

/**
 * A named grid layout in three shapes: for a panel taller than wide, for a square one and for a
 * wider one. Each shape has a column and a row count and a cell list of four numbers per cell
 * (column, row, column span, row span). The children of a panel take the cells in the order in
 * which they were added.
 */
public final class FormLayout {
    final String name;
    final int[] columns;
    final int[] rows;
    final short[][] cells;

    public FormLayout(String name, int tallColumns, int tallRows, short[] tallCells, int squareColumns,
            int squareRows, short[] squareCells, int wideColumns, int wideRows, short[] wideCells) {
        this.name = name;
        columns = new int[] { tallColumns, squareColumns, wideColumns };
        rows = new int[] { tallRows, squareRows, wideRows };
        cells = new short[][] { tallCells, squareCells, wideCells };
    }

    public String getName() {
        return name;
    }

    /**
     * Places the children in the area. Children beyond the shape's cells get a size of 0, so
     * they neither draw nor take touches. Example: "1x2" puts two children one above the other in
     * a 100 x 200 area and side by side in a 200 x 100 area.
     */
    public void apply(List<? extends Component> children, int x, int y, int width, int height) {
        int shape = width < height ? 0 : (width == height ? 1 : 2);
        short[] c = cells[shape];
        for (int i = 0; i < children.size(); ++i) {
            Component child = children.get(i);
            if (i * 4 + 3 >= c.length) {
                child.layout(x, y, 0, 0);
                continue;
            }
            int left = x + c[i * 4] * width / columns[shape];
            int top = y + c[i * 4 + 1] * height / rows[shape];
            int right = x + (c[i * 4] + c[i * 4 + 2]) * width / columns[shape];
            int bottom = y + (c[i * 4 + 1] + c[i * 4 + 3]) * height / rows[shape];
            child.layout(left, top, right - left, bottom - top);
        }
    }
}
