/*
 * Places a widget under a 30-pixel title bar that shows the widget's own title, and forwards keys
 * to it. The constructor sets the child's offsets, size and owner; show calls its init, and hide
 * resets it and drops the reference, after which render draws nothing and every key returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitledPanel extends ActiveWidget
{
    private Widget target = null;
    private int state = 0;

    public TitledPanel(Widget w, int x, int y, int width, int height)
    {
        posX = x;
        posY = y;
        this.width = width;
        this.height = height;
        target = w;
        if (target != null)
        {
            target.offsetX = 4;
            target.offsetY = 30;
            target.width = width;
            // The child fills the panel below the title bar.
            target.height = height - target.offsetY;
            target.owner = this;
        }
        state = 0;
        mode = 1;
    }

    public final void render(Graphics g, int x, int y)
    {
        if (target == null) return;

        String title = target.title;

        FramedWidget.paintBox(g, 9226386,
            x + 1, y + 1,
            width - 2, 28);

        // Centres the title horizontally; the shift applies to the whole difference.
        int tx = width - GameUtil.font.stringWidth(title) >> 1;
        int ty = 30 - GameUtil.fontHeight >> 1;
        GameUtil.drawOutlinedText(g,
            Palette.paletteButton[0],
            Palette.paletteButton[1],
            title,
            x + tx, y + ty, 20);
        FramedWidget.paintDefaultFrame(g, x, y, width, 30);
        FramedWidget.paintFrameImage(g, x, y, width, 30);

        target.paint(g, x, y + 30);
        FramedWidget.paintFrame(g, x, y + 30, width, height - 30);
    }

    public final boolean onKey(int keyCode, int heldKey)
    {
        if (target == null) return true;
        // Key -7 is consumed here and never reaches the child.
        if (keyCode == -7) return true;
        return target.onKey(keyCode, heldKey);
    }

    public final void show()
    {
        super.show();
        if (target != null) target.init();
    }

    public final void hide()
    {
        super.hide();
        if (target != null) target.reset();
        // The panel keeps no child after hiding, so it cannot be shown again with content.
        target = null;
    }
}
