package unnamed;

import game.GameScreen;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen text that types out one character per key press and pages by screen height.
 */
public final class TextScroller
  extends FramedWidget
{
  private String[] lines = null;
  private int lineIndex = 0;
  private int charIndex = 0;
  private int linesPerPage = 0;
  private int textY = 0;

  public TextScroller(String text)
  {
    this.posY = (this.posX = 0);
    this.width = GameScreen.screenWidth;
    this.height = GameScreen.screenHeight;

    this.linesPerPage = (this.height / GameUtil.fontHeight);
    if (text != null)
    {
      this.lines = GameUtil.wrapText(text, GameUtil.font, this.width - 20);
      // Vertical centering: half of the screen height left over after a page of lines, or after
      // all lines when they fit on one page.
      this.textY = (this.height - Math.min(this.lines.length, this.linesPerPage) * GameUtil.fontHeight >> 1);
    }
  }

  public final boolean onKey(int key, int heldKey)
  {
    if (this.lines == null) {
      return true;
    }
    // Once all text is shown, key 0 is not consumed and all other keys are.
    if (this.lineIndex >= this.lines.length) {
      switch (key) {
      case 0:
        return false;
      }
      return true;
    }
    // reveal one more character per call
    this.charIndex += 1;
    if (this.charIndex >= this.lines[this.lineIndex].length())
    {
      this.lineIndex += 1;
      this.charIndex = 0;
    }
    return false;
  }

  public final void render(Graphics graphics, int x, int y)
  {
    if (this.lines == null) {
      return;
    }
    GameScreen.fillRect(graphics, 0, x, y, this.width, this.height);

    graphics.setColor(16777215);

    // Page start is the current line (the last once all are shown) rounded down to a page
    // boundary.
    int line = Math.min(this.lineIndex, this.lines.length - 1) / this.linesPerPage * this.linesPerPage;
    int lineY = this.textY;
    for (int k = 0; k < this.linesPerPage; k++)
    {
      if (line >= this.lines.length) {
        break;
      }
      // The line being typed is drawn partly and ends the page, so later lines stay hidden.
      if (line == this.lineIndex)
      {
        graphics.drawString(this.lines[line].substring(0, this.charIndex), x + 10, lineY, 20);

        return;
      }
      graphics.drawString(this.lines[line], x + 10, lineY, 20);

      lineY += GameUtil.fontHeight;
      line++;
    }
  }
}
