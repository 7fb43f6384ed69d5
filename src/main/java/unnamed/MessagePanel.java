/*
 * Shows a titled, paged text box. init lays out a PagedText child under the title bar, onKey turns
 * its pages, and paint draws the layers in order: backdrop, body, child, title bar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessagePanel
  extends Widget
{
  private String text = null;
  private PagedText box = new PagedText();
  /**
   * The title bar is the font height plus 8, so a 12-pixel font gives a 20-pixel bar.
   */
  private int titleHeight = GameUtil.fontHeight + 8;

  public MessagePanel(String title, String text) {
    super(title);

    this.text = text;
  }

  /**
   * Reads width and height, so both must be set before this runs. A 100 by 80 panel with a
   * 20-pixel title gives a box at (4, 24) sized 92 by 52.
   */
  public final void init()
  {
    this.box.posX = 4;
    this.box.posY = (this.titleHeight + 4);
    this.box.width = (this.width - 8);
    this.box.height = (this.height - this.titleHeight - 8);
    this.box.setText(this.text);

    addChild(this.box);
  }

  public final boolean onKey(int key, int heldKey)
  {
    switch (key) {
    // Key -7 returns true, while the page keys and any other key return false.
    case -7:
      return true;
    case Canvas.KEY_NUM4:
      this.box.prevPage();
      break;
    case Canvas.KEY_NUM6:
      this.box.nextPage();
    }
    return false;
  }

  public final void paint(Graphics graphics, int x, int y) {
    if ((Game.instance != null) && (Game.instance.backgroundImage != null))
    {
      GameUtil.drawImageWidth(graphics, Game.instance.backgroundImage, 0, 0, 20);
    }

    FramedWidget.paintBevel(graphics, Palette.paletteBorder, x, y + this.titleHeight, this.width, this.height - this.titleHeight);

    GameUtil.fillRectColor(graphics, 4030579, x + 2, y + this.titleHeight + 2, this.width - 4, this.height - this.titleHeight - 4);

    paintChildren(graphics, x, y);

    FramedWidget.paintBox(graphics, 9226386, x + 1, y + 1, this.width - 2, this.titleHeight - 2);

    // center the title in the title bar
    int textX = this.width - GameUtil.font.stringWidth(this.title) >> 1;
    // Shift binds looser than subtraction, so both offsets are half of the leftover space.
    int textY = this.titleHeight - GameUtil.fontHeight >> 1;

    GameUtil.drawOutlinedText(graphics, Palette.paletteButton[0], Palette.paletteButton[1], this.title, this.offsetX + textX, this.offsetY + textY, 20);

    FramedWidget.paintDefaultFrame(graphics, x, y, this.width, this.titleHeight);
    FramedWidget.paintFrameImage(graphics, x, y, this.width, this.titleHeight);
  }

  public final void destroy() {}

  public final void reset()
  {
    if (this.box != null) {
      this.box.reset();
    }
    this.box = null;

    this.text = null;
  }
}
