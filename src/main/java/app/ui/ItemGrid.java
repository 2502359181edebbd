/*
 * Shows TextButton items as a grid of cells above a centred action button. When the items
 * outnumber the grid, they are split into pages, and the last cell of each page goes to a button
 * that advances the page. D-pad keys move a cursor of cellColumn and cellRow, and the button under
 * the cursor is marked checked. Touches and drawing reach only the current page's items. layout
 * must run before input or drawing, because it sets columns, rows, gridSize and perPage and places
 * every button. Activations reach the listener as onAction calls.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.ActionDispatcher;
import app.core.Component;
import app.skin.Skin;
import app.ui.widgets.IconWidget;
import app.widget.BaseButton;
import app.widget.LabelButton;
import app.widget.TextButton;
import watchface.listener.ComponentListener;

import java.util.Vector;

public class ItemGrid extends Widget implements ComponentListener {
	/**
	 * The constructor reads these static texts, so setActionText must run before a grid is built;
	 * it also empties the next-page button's two texts.
	 */
	static String pageText = "";
	static String actionText = "";
	static String emptyText = "";
	String title;
	Vector items = new Vector();
	int columns;
	int rows;
	/**
	 * Cursor position: after normalizeCursor, cellRow lies in 0..rows and cellColumn in
	 * 0..columns-1.
	 */
	int cellColumn = 0;
	int cellRow = 0;
	/**
	 * These defaults of 6 cells and 5 items per page hold only until layout derives them. perPage
	 * stays one less than gridSize to keep a cell free for nextButton.
	 */
	int gridSize = 6;
	int perPage = 5;
	int pageIndex = 0;
	protected IconWidget header;
	protected IconWidget footer;
	protected LabelButton actionButton;
	protected TextButton nextButton;
	/**
	 * Used both to draw the title text and to fill the area behind the cells.
	 */
	Paint textPaint = new Paint();

	public ItemGrid(String t) {
		title = t;
		setBackgroundColor(Skin.getColor("dialogBG"));
		header = new IconWidget("gr1", false);
		footer = new IconWidget("gr1", false);
		actionButton = new LabelButton(actionText);
		actionButton.setListener(this);
		nextButton = new TextButton("nextPage", "nextPage", emptyText, pageText);
		nextButton.setBackgroundColor(itemColor);
		nextButton.setListener(this);
		textPaint.setTextSize((float) ActionDispatcher.scale * ActionDispatcher.fontScale);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
	}

	public static void setActionText(String text) {
		pageText = emptyText = "";
		actionText = text;
	}

	/**
	 * A label such as Run|5 km becomes label Run with sub-text 5 km. A '|' at index 0 is not
	 * split, so the whole label is kept.
	 */
	public final void addItem(String name, String action, String label) {
		int sepIndex = label.indexOf('|');
		String sub = "";
		if (sepIndex > 0) {
			sub = label.substring(sepIndex + 1);
			label = label.substring(0, sepIndex);
		}

		TextButton button = new TextButton(name, action, label, sub);
		button.setBackgroundColor(itemColor);
		button.setListener(this);
		items.add(button);
	}

	// The row below the grid (cellRow == rows) is the action button; with several pages
	// the last grid cell holds the next-page button.
	final boolean isCellValid() {
		// Order matters here. The next-page cell has index gridSize-1, which equals perPage, so it
		// would fail the item-count check below if it were not accepted first.
		if (cellRow == rows) {
			return true;
		} else if (getPageCount() > 1 && cellColumn == columns - 1 && cellRow == rows - 1) {
			return true;
		} else if (cellColumn >= 0 && cellRow >= 0) {
			// Index of the cell within the page, compared with how many items this page holds. For
			// 7 items and perPage 5, the last page holds (7-1)%5+1 = 2, so only cells 0 and 1 are
			// valid there.
			int lastColumn = cellRow * columns + cellColumn;
			int pageCount;
			if (getPageCount() == 1) {
				pageCount = items.size();
			} else if (pageIndex == getPageCount() - 1) {
				pageCount = (items.size() - 1) % perPage + 1;
			} else {
				pageCount = perPage;
			}

			return lastColumn < pageCount;
		} else {
			return false;
		}
	}

	/**
	 * Wraps the cursor. Down past the action row returns to row 0, up from row 0 reaches the
	 * action row, and columns wrap at each side. It does not check that the cell holds an item;
	 * callers loop on isCellValid for that.
	 */
	final void normalizeCursor() {
		if (cellRow > rows) {
			cellRow = 0;
		}

		if (cellColumn >= columns) {
			cellColumn = 0;
		}

		if (cellRow < 0) {
			cellRow = rows;
		}

		if (cellColumn < 0) {
			cellColumn = columns - 1;
		}

	}

	/**
	 * With no items, nothing is selectable, not even the action button. Grid cells map to items as
	 * pageIndex*perPage plus the cell index. For example, page 1, row 0, column 2 with 3 columns
	 * and perPage 5 gives item 7.
	 */
	final BaseButton getSelectedItem() {
		if (items.size() == 0) {
			return null;
		} else if (cellRow == rows) {
			return actionButton;
		} else if (getPageCount() > 1 && cellColumn == columns - 1 && cellRow == rows - 1) {
			return nextButton;
		} else {
			return isCellValid() ? (BaseButton) items.elementAt(pageIndex * perPage + cellRow * columns + cellColumn)
					: null;
		}
	}

	/**
	 * Up to gridSize items fit on one page with no next-page button; beyond that, each page holds
	 * perPage items, rounded up. With a 2 by 3 grid, 6 items give 1 page and 7 give (7+4)/5 = 2.
	 */
	final int getPageCount() {
		return items.size() <= gridSize ? 1 : (items.size() + perPage - 1) / perPage;
	}

	/**
	 * Callers clear the checked mark before moving the cursor or page and set it afterwards, so
	 * the mark follows the cursor.
	 */
	final void setItemSelected(boolean selected) {
		BaseButton item = getSelectedItem();
		if (item != null) {
			item.setChecked(selected);
		}

	}

	/**
	 * nextButton is tested first because it is also a TextButton. The page wraps to the first
	 * after the last. The cursor cell is kept, so the mark moves to the same cell on the new page,
	 * or to nothing if that page has fewer items.
	 */
	@Override
	public void onComponent(Component source) {
		if (source == nextButton) {
			setItemSelected(false);
			++pageIndex;
			if (pageIndex >= getPageCount()) {
				pageIndex = 0;
			}

			setItemSelected(true);
		} else if (source instanceof TextButton) {
			if (listener != null) {
				// Item buttons report their id. The action button reports null.
				listener.onAction(((TextButton) source).getId(), true);
			}
		} else if (listener != null) {
			listener.onAction(null, true);
		}

	}

	// D-pad navigation: 19 up, 20 down, 21 left, 22 right
	@Override
	public final boolean onKeyDown(int keyCode, boolean isLongPress) {
		// Up and down step one row. On an empty cell they try column 0, then the last column, then
		// restore the column and step again. With 3 columns, 4 items and the cursor at row 0
		// column 2, down finds cell 5 empty and settles on column 0, item 3. These loops end
		// because the action row is always valid.
		int nextColumn;
		if (keyCode == 20) {
			setItemSelected(false);

			do {
				++cellRow;
				normalizeCursor();
				if (!isCellValid()) {
					nextColumn = cellColumn;
					cellColumn = 0;
					if (!isCellValid()) {
						cellColumn = columns - 1;
						if (!isCellValid()) {
							cellColumn = nextColumn;
						}
					}
				}
			}
			while (!isCellValid());

			setItemSelected(true);
			return true;
		} else if (keyCode == 19) {
			setItemSelected(false);

			do {
				--cellRow;
				normalizeCursor();
				if (!isCellValid()) {
					nextColumn = cellColumn;
					cellColumn = 0;
					if (!isCellValid()) {
						cellColumn = columns - 1;
						if (!isCellValid()) {
							cellColumn = nextColumn;
						}
					}
				}
			}
			while (!isCellValid());

			setItemSelected(true);
			return true;
		} else if (keyCode == 22) {
			setItemSelected(false);

			// The size guard matters on an empty grid: no grid cell is ever valid there, so off
			// the action row this loop would never end.
			do {
				++cellColumn;
				normalizeCursor();
			}
			while (items.size() > 0 && !isCellValid());

			setItemSelected(true);
			return true;
		} else if (keyCode == 21) {
			setItemSelected(false);

			do {
				--cellColumn;
				normalizeCursor();
			}
			while (items.size() > 0 && !isCellValid());

			setItemSelected(true);
			return true;
		} else {
			return false;
		}
	}

	// Back and menu trigger the action button, the centre key activates the selected item
	@Override
	public final boolean onKeyPress(char keyChar, int keyCode, boolean isLongPress) {
		// Key codes follow Android: 4 back, 23 centre, 82 menu. Only the back and menu branches
		// return true; activating an item with 23 still returns false.
		if (keyCode == 4) {
			if (actionButton != null) {
				actionButton.notifyListener();
				return true;
			}
		}

		if (keyCode == 23) {
			BaseButton item = getSelectedItem();
			if (item != null) {
				item.notifyListener();
			}
		}

		if (keyCode == 82) {
			actionButton.notifyListener();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Touch goes to the action button and to the current page's items. Items of other pages occupy
	 * the same cells, so they are skipped. Always returns true, so the grid consumes every touch.
	 */
	@Override
	public final boolean onTouchDown(int startX, int startY) {
		actionButton.onTouchDown(startX, startY);
		int i;
		if (getPageCount() > 1) {
			for (i = pageIndex * perPage; i < items.size() && i < (pageIndex + 1) * perPage; ++i) {
				((TextButton) items.elementAt(i)).onTouchDown(startX, startY);
			}

			nextButton.onTouchDown(startX, startY);
		} else {
			for (i = 0; i < items.size(); ++i) {
				((TextButton) items.elementAt(i)).onTouchDown(startX, startY);
			}
		}

		return true;
	}

	/**
	 * Mirrors onTouchDown, so the same buttons receive the up event that received the down event.
	 */
	@Override
	public final boolean onTouchUp(int endX, int endY) {
		actionButton.onTouchUp(endX, endY);
		int i;
		if (getPageCount() > 1) {
			for (i = pageIndex * perPage; i < items.size() && i < (pageIndex + 1) * perPage; ++i) {
				((TextButton) items.elementAt(i)).onTouchUp(endX, endY);
			}

			nextButton.onTouchUp(endX, endY);
		} else {
			for (i = 0; i < items.size(); ++i) {
				((TextButton) items.elementAt(i)).onTouchUp(endX, endY);
			}
		}

		return true;
	}

	/**
	 * Nothing is drawn until layout has given a size. The bars and action button are drawn first,
	 * then the title with a page count such as 2 / 3 in opaque white (-1 in ARGB), then the cell
	 * area filled with itemColor, then the visible items on top.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		if (width != 0 && height != 0) {
			footer.onDraw(canvas);
			actionButton.onDraw(canvas);
			header.onDraw(canvas);
			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			int textHeight = (int) (metrics.bottom - metrics.top);
			textPaint.setColor(-1);
			canvas.drawText(title + " " + (pageIndex + 1) + " / " + getPageCount(), (float) ActionDispatcher.dp(3),
					(float) textHeight, textPaint);
			textPaint.setColor(itemColor);
			canvas.drawRect(0.0F, (float) header.getHeight(), (float) width, (float) (height - footer.getHeight()),
					textPaint);
			int i;
			if (getPageCount() > 1) {
				for (i = pageIndex * perPage; i < items.size() && i < (pageIndex + 1) * perPage; ++i) {
					((TextButton) items.elementAt(i)).onDraw(canvas);
				}

				nextButton.onDraw(canvas);
			} else {
				for (i = 0; i < items.size(); ++i) {
					((TextButton) items.elementAt(i)).onDraw(canvas);
				}
			}
		}

	}

	/**
	 * Width smaller than height gives 2 columns by 3 rows, a square gives 2 by 2 and a wider area
	 * gives 3 by 2. Because cell indices change with the shape, the mark is cleared under the old
	 * grid and set again at the top-left cell under the new one.
	 */
	@Override
	public final void layout(int x, int y, int width, int height) {
		super.layout(x, y, width, height);
		setItemSelected(false);
		boolean isWide;
		if (width < height) {
			isWide = true;
		} else {
			isWide = false;
		}

		boolean isSquare;
		if (width == height) {
			isSquare = true;
		} else {
			isSquare = false;
		}

		if (isWide) {
			columns = 2;
			rows = 3;
		} else {
			columns = isSquare ? 2 : 3;
			rows = 2;
		}

		gridSize = columns * rows;
		perPage = gridSize - 1;
		cellColumn = 0;
		cellRow = 0;
		setItemSelected(true);
		int buttonWidth = (int) (150.0 * ActionDispatcher.scale);
		int buttonHeight = (int) (31.0 * ActionDispatcher.scale);
		actionButton.layout((width - buttonWidth) / 2, height - buttonHeight - 2, buttonWidth, buttonHeight);
		header.layout(0, 0, width, (int) (24.0 * ActionDispatcher.scale));
		int barHeight = (int) (36.0 * ActionDispatcher.scale);
		footer.layout(0, height - barHeight, width, barHeight);
		int spacing = ActionDispatcher.dp(2);
		int availHeight = height - header.getHeight() - footer.getHeight();
		// Each cell takes an equal share minus spacing on both sides. With width 300, 3 columns
		// and spacing 2, cells are 96 wide and the second column starts at x = 102.
		int cellWidth = width / columns - spacing * 2;
		int cellHeight = availHeight / rows - spacing * 2;
		int pageCount = getPageCount();
		// pageRow counts across columns and sets x; pageCol counts down rows and sets y.
		int pageRow = 0;
		int pageCol = 0;
		int placed = 0;

		// Each page restarts at the top-left cell; the last cell stays free for the next-page button
		for (int i = 0; i < items.size(); ++i) {
			((TextButton) items.elementAt(i)).layout(pageRow * (cellWidth + spacing * 2) + spacing,
					pageCol * (cellHeight + spacing * 2) + spacing + header.getHeight(), cellWidth, cellHeight);
			if (pageRow == columns - 1) {
				++pageCol;
				pageRow = 0;
			} else {
				++pageRow;
			}

			++placed;
			if (pageCount > 1 && placed == perPage) {
				pageRow = 0;
				pageCol = 0;
				placed = 0;
			}
		}

		// The bottom-right cell is computed with the same arithmetic as the items.
		if (pageCount > 1) {
			nextButton.layout((columns - 1) * (cellWidth + spacing * 2) + spacing,
					(rows - 1) * (cellHeight + spacing * 2) + spacing + header.getHeight(), cellWidth, cellHeight);
		}

	}
}
