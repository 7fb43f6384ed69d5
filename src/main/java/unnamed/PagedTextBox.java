package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PagedTextBox extends FramedWidget {
  /**
   * Rows that fit inside the box: screen height less the 30-pixel margin and 8 pixels of padding,
   * divided by the font height.
   */
  private int visibleRows = (game.GameScreen.screenHeight - 30 - 8) / GameUtil.fontHeight;
  private boolean cancellable = true;
  private String[][] optionLines = null;
  private int textWidth = 0;
  private int lineCount = 0;
  private boolean scrollable = false;
  private int selectedOption = 0;
  private int topOption = 0;
  private int topLine = 0;
  private int blinkTick = 0;
  private int align = 0;
  private int style = 0;

  /**
   * The argument is ignored. Returns true only when the box is closed with mode 0 while the option
   * text 80 is selected.
   */
  public static boolean confirm(boolean flag) {
    boolean allowCancel = true;
    String[] options = new String[]{TextTable.getText(80), TextTable.getText(41)};
    PagedTextBox box = new PagedTextBox(options, 4, allowCancel ? 1 : 0, allowCancel);
    box.run();
    return box.getMode() == 0 && box.getSelectedText().equals(TextTable.getText(80));
  }

  /**
   * Each option is wrapped into its own list of lines. The box is 30 pixels narrower
   * than the screen. Text width leaves 8 pixels of padding and 6 pixels for the scroll bar.
   */
  public PagedTextBox(String[] options, int type, int style, boolean cancellable) {
    this.cancellable = cancellable;
    this.align = 4;
    this.style = style;
    int screenWidth = game.GameScreen.screenWidth;
    int screenHeight = game.GameScreen.screenHeight;
    int totalLines = 0;
    int boxWidth = screenWidth - 30;
    this.textWidth = boxWidth - 8 - 6;
    if(options != null) {
      this.optionLines = new String[options.length][];

      for(int index = 0; index < options.length; ++index) {
        this.optionLines[index] = GameUtil.wrapText(options[index], GameUtil.font, this.textWidth);
        totalLines += this.optionLines[index].length;
      }
    }

    this.lineCount = totalLines;
    int maxRows = (screenHeight - 30 - 8) / GameUtil.fontHeight;
    // When the lines do not fit, the height is capped at maxRows and the box widens by 6 pixels to
    // make room for the scroll bar.
    if(totalLines > maxRows) {
      boxWidth += 6;
      totalLines = maxRows;
      this.scrollable = true;
    } else {
      this.scrollable = false;
    }

    int boxHeight = totalLines * GameUtil.fontHeight + 8;
    // This works out to 15, so the box is centred horizontally, with 15 pixels on each side of a
    // width of screenWidth - 30.
    this.posX = game.GameScreen.screenWidth - screenWidth + 15;
    this.posY = (screenHeight - boxHeight) / 2;
    this.width = boxWidth;
    this.height = boxHeight;
  }

  /**
   * Scrolls so that the whole selected entry is visible. If the selection is above the view, or
   * the view starts partway into it, the view jumps to the selection's first line. Otherwise it
   * scrolls down only when the entry's last line would fall below the bottom.
   */
  private void keepSelectionVisible() {
    if(this.selectedOption >= this.topOption && (this.selectedOption != this.topOption || this.topLine == 0)) {
      int fromOption = this.topOption;
      int fromLine = this.topLine;
      int toOption = this.selectedOption;
      // lines from the top of the view through the end of the selected entry, or -1 if out of range
      int span;
      if(fromOption >= 0 && fromOption < this.optionLines.length && toOption >= 0 && toOption < this.optionLines.length && fromLine >= 0 && fromLine < this.optionLines[fromOption].length) {
        span = this.optionLines[fromOption].length - fromLine;
        for(int option = fromOption + 1; option <= toOption; ++option) {
          span += this.optionLines[option].length;
        }
      } else {
        span = -1;
      }

      if(span <= this.visibleRows) {
        return;
      }

      // Walks backwards from the selected entry, filling visibleRows lines, so that the entry ends
      // on the last row. Example: 5 rows and entries of 2 and 4 lines ending at the selection
      // gives topOption at the 2-line entry with topLine 1.
      int remaining = this.visibleRows;
      this.topOption = this.selectedOption + 1;

      while(remaining > 0) {
        --this.topOption;
        if(remaining < optionLines[this.topOption].length) {
          this.topLine = optionLines[this.topOption].length - remaining;
          break;
        }

        remaining -= optionLines[this.topOption].length;
        this.topLine = 0;
      }
      return;
    }

    this.topOption = this.selectedOption;
    this.topLine = 0;
  }

  public final String getSelectedText() {
    // The length is read before the null check, so a null optionLines array throws here instead of
    // returning null.
    if(this.selectedOption >= 0 && this.selectedOption < this.optionLines.length && this.optionLines != null) {
      StringBuffer buffer = new StringBuffer();

      for(int index = 0; index < this.optionLines[this.selectedOption].length; ++index) {
        buffer.append(this.optionLines[this.selectedOption][index]);
      }

      return buffer.toString();
    } else {
      return null;
    }
  }

  public final int getSelectedOption() {
    return this.selectedOption;
  }

  /**
   * Returns true only when the box closes. Mode 1 means cancelled and happens only if cancellable.
   * Mode 0 means accepted. Keys 50 and 56 move the selection with wraparound.
   */
  public final boolean onKey(int key, int heldKey) {
    switch(key) {
    case -7:
      if(this.cancellable) {
        this.mode = 1;
        return true;
      }
      break;
    case -6:
    case Canvas.KEY_NUM5:
      this.mode = 0;
      return true;
    case Canvas.KEY_NUM2: {
      // Adding optionLines.length keeps the dividend non-negative, so moving up from entry 0 wraps to
      // the last entry.
      this.selectedOption = (this.selectedOption - 1 + this.optionLines.length) % this.optionLines.length;
      this.keepSelectionVisible();
      break;
    }
    case Canvas.KEY_NUM8: {
      this.selectedOption = (this.selectedOption + 1) % this.optionLines.length;
      this.keepSelectionVisible();
    }
    }

    return false;
  }

  public final void render(Graphics g, int left, int top) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.clipRect(this.posX, this.posY, this.width, this.height);
    FramedWidget.paintBox(g, 9226386, left + 1, top + 1, this.width - 2, this.height - 2);
    // This returns before the saved clip is restored, so an empty box leaves the clip narrowed to
    // itself.
    if(this.lineCount == 0) {
      return;
    }

    // The counter cycles 0..19. Dividing by 4 moves the selection marker left by 0 to 4 pixels.
    this.blinkTick = (this.blinkTick + 1) % 20;
    short topMargin = 4;
    int selectedHeight = GameUtil.fontHeight * this.optionLines[this.selectedOption].length;
    int rows = Math.min(this.visibleRows, this.lineCount);
    int option = this.topOption;
    int line = this.topLine;

    for(int row = 0; row < rows; ++row) {
      int lineY = this.posY + topMargin + row * GameUtil.fontHeight;
      // The highlight is drawn once, at the entry's first line in view, down to its last line.
      // Any rows of the entry that fall above the view get no highlight.
      if(option == this.selectedOption && (line == 0 || row == 0)) {
        FramedWidget.paintBox(g, 16449448, this.posX + 8, lineY, this.width - 16, selectedHeight - line * GameUtil.fontHeight);
      }

      // option and line advance together across wrapped lines. rows never exceeds lineCount, so the
      // walk stays inside optionLines only while the top position is valid.
      int lineWidth = GameUtil.font.stringWidth(this.optionLines[option][line]);
      if(option == this.selectedOption) {
        GameUtil.drawOutlinedText(g, Palette.paletteButton[0], Palette.paletteButton[1], this.optionLines[option][line], this.posX + 4 + (this.textWidth - lineWidth) / 2, lineY, 20);
        if(line == 0 || row == 0) {
          GameUtil.drawImage(g, GameResources.fontImage, 2, this.posX + 4 + (this.textWidth - lineWidth) / 2 - GameResources.fontImage.getWidth() - this.blinkTick / 4, lineY + (selectedHeight - line * GameUtil.fontHeight - GameResources.fontImage.getHeight()) / 2, 20);
        }
      } else {
        GameUtil.drawColoredText(g, 4746854, this.optionLines[option][line], this.posX + 4 + this.textWidth / 2, lineY, 17);
      }

      ++line;
      if(line >= this.optionLines[option].length) {
        line = 0;
        ++option;
      }
    }

    if(this.scrollable) {
      int firstOption = this.topOption;
      int linesAbove = 0;
      if(this.optionLines != null && firstOption >= 0 && firstOption < this.optionLines.length) {
        for(int index = 0; index < firstOption; ++index) {
          linesAbove += this.optionLines[index].length;
        }
      }

      // The scroll bar position is the number of lines above the view: all lines of earlier
      // entries plus topLine.
      GameUtil.drawScrollBar(g, this.lineCount, linesAbove + this.topLine, this.visibleRows, this.posX + this.width - 6 - 4 + 2, this.posY + FramedWidget.frameBorder - 1, this.height - (FramedWidget.frameBorder << 1) + 2);
    }

    FramedWidget.paintDefaultFrame(g, left, top, this.width, this.height);
    FramedWidget.paintFrameImage(g, left, top, this.width, this.height);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
