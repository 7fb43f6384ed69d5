/*
 * Shows a vertical list of sprites with one selected row, scrolling so the selection stays in
 * view. paint draws rows from scrollOffset onward and puts a two-colour highlight behind the
 * selected one; null entries are shown as text id 8 instead. selectPrevious and selectNext wrap
 * around the ends and then adjust scrollOffset through keepSelectionVisible. createDefaultItems
 * builds the two default rows from stored records, with null for any record that is missing or
 * fails to parse.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu extends Widget2 implements Tables
{
    private static int DEFAULT_COUNT = 2;

    private int scrollOffset = 0;
    private int selectedIndex = 0;
    private int rowHeight = 58;
    private Sprite[] items = null;

    public ScrollMenu(Sprite[] items)
    {
        super(6);
        this.items = items;
    }

    public final void setBounds(int x, int y, int w, int h)
    {
        // The given x and y are ignored; the menu always sits at 4,4.
        posX = 4;
        posY = 4;
        width = w;
        height = h;
    }

    public final void paint(Graphics g, int x, int y)
    {
        // Every item from scrollOffset to the end is drawn; rows past height are not skipped here.
        for (int i = 0; i + scrollOffset < items.length; i++)
        {
            int drawX = x;
            int drawY = y;

            if (i + scrollOffset == selectedIndex)
            {
                // The highlight is drawn at row i, behind the item.
                GameUtil.fillRectColor(g, 4030579,
                    x - 1,
                    y + i * rowHeight - 1,
                    width + 4,
                    rowHeight + 4);
                GameUtil.fillRectColor(g, 16449448,
                    x,
                    y + i * rowHeight,
                    width + 2,
                    rowHeight + 2);
            }

            drawX += 4;
            drawY += 4;
            // For y = 10, i = 2 and rowHeight 58 the row is drawn at 14 + 116 = 130.
            int itemY = drawY + rowHeight * i;

            if (items[i + scrollOffset] == null)
            {
                GameUtil.drawColoredText(g, 0,
                    TextTable.getText(8),
                    drawX, itemY, 20);
            }
            else
            {
                items[i + scrollOffset].paint(g, drawX, itemY, i + scrollOffset == selectedIndex);
            }
        }
    }

    public final void selectPrevious()
    {
        int len = items.length;
        if (len > 0)
        {
            // Adding len keeps the result non-negative, so index 0 of 5 goes to 4.
            selectedIndex = (selectedIndex - 1 + len) % len;
            keepSelectionVisible();
        }
    }

    public final void selectNext()
    {
        int len = items.length;
        if (len > 0)
        {
            selectedIndex = (selectedIndex + 1) % len;
            keepSelectionVisible();
        }
    }

    private void keepSelectionVisible()
    {
        // Height 174 gives 3 visible rows.
        int rows = height / rowHeight;
        // With 3 rows and offset 0, selecting 4 meets 4 >= 2 and sets offset to 2, so the last
        // visible row already triggers scrolling.
        if (selectedIndex < scrollOffset)
        {
            scrollOffset = selectedIndex;
        }
        else if (selectedIndex >= scrollOffset + rows - 1)
        {
            scrollOffset = selectedIndex - rows + 1;
        }
    }

    public final int getSelectedIndex() { return selectedIndex; }
    public final void setItems(Sprite[] items) { this.items = items; }

    public static Sprite[] createDefaultItems()
    {
        Sprite[] arr = new Sprite[DEFAULT_COUNT];
        arr[0] = loadItem("arpg2_d0");
        arr[1] = loadItem("arpg2_d1");
        return arr;
    }

    private static Sprite loadItem(String name)
    {
        byte[] data = GameUtil.readRecordBytes(name, 1);
        if (data == null) return null;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        Sprite sprite = new Sprite();
        // A sprite that fails to parse is returned as null and painted as text.
        if (!sprite.readFrom(dis)) return null;

        return sprite;
    }

    /**
     * paint reads items.length, so setItems must be called before the next paint.
     */
    public final void reset() { super.reset(); items = null; }
}
