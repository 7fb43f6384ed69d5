package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolling grid of Drawable cells with a cursor. As many columns as fit the width, visibleRows
 * rows on screen; the rows scroll to keep the cursor in view.
 */
public final class ItemGrid extends Widget2 {
	public int visibleRows = 3;
	public int cellSize = 20;
	public int cellGap = 4;
	/**
	 * Passed to Drawable.draw as its last argument (0 draws levels or pips, 1 pips only).
	 */
	public int drawMode = 0;

	private Vector items = null;
	private int cursor = 0;
	private int topRow = 0;
	private boolean cursorVisible = false;
	// origin of the last paint, so the cursor cell can be given in screen coordinates
	private int originX = 0;
	private int originY = 0;

	public ItemGrid() {
		super(7);
	}

	public final void setItems(Vector items) {
		this.items = items;
		// The cursor stays where it was unless the new list is shorter.
		if (cursor >= size())
			cursor = Math.max(size() - 1, 0);
		scrollToCursor();
	}

	public final void setCursorVisible(boolean visible) {
		cursorVisible = visible;
	}

	public final boolean isCursorVisible() {
		return cursorVisible;
	}

	/**
	 * On the top row this hides the cursor instead, so callers can hand focus back.
	 */
	public final void moveUp() {
		if (cursor < columns()) {
			cursorVisible = false;
			return;
		}
		cursor -= columns();
		scrollToCursor();
	}

	/**
	 * From a column the last row does not reach, the cursor goes to the last item.
	 */
	public final void moveDown() {
		int cols = columns();
		if (cursor + cols < size())
			cursor += cols;
		else if (cursor / cols < (size() - 1) / cols)
			cursor = size() - 1;
		scrollToCursor();
	}

	public final void moveLeft() {
		if (cursor > 0)
			cursor--;
		scrollToCursor();
	}

	public final void moveRight() {
		if (cursor < size() - 1)
			cursor++;
		scrollToCursor();
	}

	public final void resetCursor() {
		cursor = 0;
		topRow = 0;
	}

	/**
	 * Returns null when the grid is empty.
	 */
	public final Drawable currentItem() {
		if (cursor < 0 || cursor >= size())
			return null;
		return (Drawable) items.elementAt(cursor);
	}

	public final void setCurrent(Drawable item) {
		if (cursor >= 0 && cursor < size())
			items.setElementAt(item, cursor);
	}

	public final void clearCurrent() {
		if (cursor < 0 || cursor >= size())
			return;
		items.removeElementAt(cursor);
		// Removing the last item steps the cursor back onto the new last one.
		if (cursor >= size() && cursor > 0)
			cursor--;
		scrollToCursor();
	}

	public final int cursorX() {
		// Uses the origin of the last paint, so it is only right after paint() has run.
		return originX + cursor % columns() * (cellSize + cellGap);
	}

	public final int cursorY() {
		return originY + cursorRow() * (cellSize + cellGap);
	}

	/**
	 * Row of the cursor counted from the first visible row.
	 */
	public final int cursorRow() {
		return cursor / columns() - topRow;
	}

	public final void paint(Graphics g, int x, int y) {
		originX = x;
		originY = y;
		int cols = columns();
		int step = cellSize + cellGap;
		for (int row = 0; row < visibleRows; row++) {
			for (int col = 0; col < cols; col++) {
				// Cells past the end of the list are drawn empty.
				int index = (topRow + row) * cols + col;
				int cx = x + col * step;
				int cy = y + row * step;
				GameUtil.drawBevelRect(g, 0x8cc892, cx, cy, cellSize, cellSize);
				if (cursorVisible && index == cursor)
					GameUtil.drawBevelRect(g, 15763719, cx - 2, cy - 2, cellSize + 4, cellSize + 4);
				if (index < size() && items.elementAt(index) != null)
					((Drawable) items.elementAt(index)).draw(g, cx, cy, cellSize, drawMode);
			}
		}
		// The pulse shows only while the cursor's row is on screen.
		if (cursorVisible && cursorRow() >= 0 && cursorRow() < visibleRows) {
			Pulse.getInstance().setBounds(cursorX() - 2, cursorY() - 2, cellSize + 4, cellSize + 4);
			Pulse.getInstance().draw(g);
		}
		// The bar appears only when the rows overflow the visible ones.
		int rows = (size() + cols - 1) / cols;
		if (rows > visibleRows)
			GameUtil.drawScrollBar(g, rows, topRow, visibleRows, x + width - 6, y, height);
	}

	public final void reset() {
		super.reset();
		items = null;
		cursor = 0;
		topRow = 0;
	}

	private int size() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Columns that fit the width, leaving 6 pixels for the scroll bar; at least one.
	 */
	private int columns() {
		// A width of 100 with 24-pixel steps gives (100 - 6) / 24 = 3 columns.
		return Math.max((width - 6) / (cellSize + cellGap), 1);
	}

	private void scrollToCursor() {
		int row = cursor / columns();
		// topRow moves only as far as needed to bring the cursor's row into view.
		if (row < topRow)
			topRow = row;
		else if (row >= topRow + visibleRows)
			topRow = row - visibleRows + 1;
	}
}
