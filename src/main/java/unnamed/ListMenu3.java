/*
 * Scrollable two-column text list. addItem fills two parallel vectors, one per column. moveUp and
 * moveDown wrap the selection and then call ensureSelectionVisible to adjust topIndex. paint draws
 * the rows from topIndex that fit in the height, highlights the selected row only while focused,
 * and adds a scroll bar when the items overflow.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListMenu3 extends Widget2 {
    /**
     * Index i of both vectors forms one row. addItem keeps the sizes equal, and paint draws
     * nothing if they differ.
     */
    private java.util.Vector leftTexts = null, rightTexts = null;
    private int topIndex = 0, selectedIndex = 0;
    private boolean focused = true;

    public ListMenu3() {
        super(1);
        leftTexts = new java.util.Vector();
        rightTexts = new java.util.Vector();
    }

    /**
     * Changing focus also resets the scroll position and the selection to the first row.
     */
    public final void setFocused(boolean focused) {
        this.focused = focused;
        topIndex = 0;
        selectedIndex = 0;
    }

    public final void moveUp() {
        if (!focused)
            return;
        int count = leftTexts.size();
        if (count > 0) {
            // Wraps upward. For example, with 5 items and index 0, (0 - 1 + 5) % 5 = 4, the last
            // item. Adding count keeps the operand non-negative.
            selectedIndex = (selectedIndex - 1 + count) % count;
            ensureSelectionVisible();
        }
    }

    public final void moveDown() {
        if (!focused)
            return;
        int count = leftTexts.size();
        if (count > 0) {
            // Wraps to the top. With 5 items at index 4, (1 + 4) % 5 = 0.
            selectedIndex = (1 + selectedIndex) % count;
            ensureSelectionVisible();
        }
    }

    private void ensureSelectionVisible() {
        // Rows that fit: the widget height divided by the font height.
        int rows = height / GameUtil.fontHeight;
        if (selectedIndex < topIndex) {
            topIndex = selectedIndex;
            return;
        }
        // The check uses rows - 1, so reaching the last visible row scrolls the list. With 4 rows,
        // topIndex 0 and selectedIndex 4, 4 >= 3 holds, so topIndex becomes 4 - 4 + 1 = 1.
        if (selectedIndex >= topIndex + rows - 1)
            topIndex = selectedIndex - rows + 1;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    private String getLeftText(int index) {
        if (index < 0 || index >= leftTexts.size())
            return null;
        return (String) leftTexts.elementAt(index);
    }

    private String getRightText(int index) {
        if (index < 0 || index >= rightTexts.size())
            return null;
        return (String) rightTexts.elementAt(index);
    }

    public final void paint(Graphics graphics, int x, int y) {
        // An empty list, or columns of unequal size, paints nothing.
        if (leftTexts.size() == 0 || leftTexts.size() != rightTexts.size())
            return;
        int visibleRows = height / GameUtil.fontHeight;
        if (visibleRows <= 0)
            return;
        // The bar appears only when the items outnumber the visible rows. Right-aligned text then
        // moves 6 pixels left to clear the bar, which is drawn at x + width - 6.
        boolean hasScrollBar = visibleRows < leftTexts.size();
        for (int row = 0; row < visibleRows; ) {
            int rowY = y + row * GameUtil.fontHeight;
            int index = row + topIndex;
            if (index >= 0 && index < leftTexts.size()) {
                if (index == selectedIndex && focused)
                    GameUtil.fillRectColor(graphics, 16449448, x, rowY, width, GameUtil.fontHeight);
                String left = getLeftText(index);
                String right = getRightText(index);
                // A row with only left text is centered at width / 2 with anchor 17 (TOP|HCENTER).
                // With both texts, the left one sits at x + 4 with anchor 20 (TOP|LEFT).
                if (left != null)
                    if (right == null) {
                        if (index == selectedIndex && focused) {
                            GameUtil.drawOutlinedText(graphics, Palette.paletteButton[0], Palette.paletteButton[1], left, x + width / 2, rowY, 17);
                        } else {
                            GameUtil.drawColoredText(graphics, 4746854, left, x + width / 2, rowY, 17);
                        }
                    } else if (index == selectedIndex && focused) {
                        GameUtil.drawOutlinedText(graphics, 7425361, 16774873, left, x + 4, rowY, 20);
                    } else {
                        graphics.setColor(4812133);
                        graphics.drawString(left, x + 4, rowY, 20);
                    }
                // With both texts, the right one is right-aligned with anchor 24 (TOP|RIGHT). A
                // lone right text is centered like a lone left one.
                if (right != null)
                    if (left == null) {
                        if (index == selectedIndex && focused) {
                            GameUtil.drawOutlinedText(graphics, 7425361, 16774873, right, x + width / 2, rowY, 17);
                        } else {
                            graphics.setColor(4812133);
                            graphics.drawString(right, x + width / 2, rowY, 17);
                        }
                    } else if (index == selectedIndex && focused) {
                        GameUtil.drawOutlinedText(graphics, 7425361, 16774873, right, x + width - 4 - (hasScrollBar ? 6 : 0), rowY, 24);
                    } else {
                        graphics.setColor(4812133);
                        graphics.drawString(right, x + width - 4 - (hasScrollBar ? 6 : 0), rowY, 24);
                    }
            }
            row++;
        }
        if (hasScrollBar)
            GameUtil.drawScrollBar(graphics, leftTexts.size(), topIndex, visibleRows, x + width - 6, y, height);
    }

    public final void addItem(String leftText, String rightText) {
        leftTexts.addElement(leftText);
        rightTexts.addElement(rightText);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final int getTopIndex() {
        return topIndex;
    }

    /**
     * Neither setter checks its range or scrolls. getSelectedItem returns null when the index is
     * out of range.
     */
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final void setTopIndex(int topIndex) {
        this.topIndex = topIndex;
    }

    /**
     * Returns only the left-column text of the selected row.
     */
    public final String getSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= leftTexts.size())
            return null;
        return (String) leftTexts.elementAt(selectedIndex);
    }

    public final void clear() {
        leftTexts.removeAllElements();
        rightTexts.removeAllElements();
        topIndex = 0;
        selectedIndex = 0;
    }
}
