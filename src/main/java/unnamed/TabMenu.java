/*
 * Shows a row of tabs in a bar across the top and the selected tab's widget in the area below.
 * Only one tab widget is live at a time: activateTab destroys the previous one, then lays out and
 * initialises the new one. While enabled is set, the bar takes the left, right, select and back
 * keys; otherwise keys go to the selected widget. The static locked flag, cleared by every new
 * menu, makes any key destroy the current tab.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TabMenu extends ActiveWidget {
  private Widget[] tabs = null;
  private int selectedTab = 0;
  private int style = 0;
  public static boolean locked = false;

  public TabMenu(Widget[] tabs, int x, int y, int width, int height) {
    this.posX = x;
    this.posY = y;
    this.width = width;
    this.height = height;
    locked = false;
    this.tabs = tabs;
    // Passes null because no tab is live yet; selectedTab is still 0, so tabs needs at least one
    // entry here.
    this.activateTab(null);
    this.style = 2;
  }

  public final void show() {
    super.show();
  }

  public final boolean onKey(int key, int heldKey) {
    if(this.tabs.length == 0) {
      return true;
    } else {
      Widget tab;
      // A null entry consumes every key.
      if((tab = this.tabs[this.selectedTab]) == null) {
        return true;
      } else if(locked) {
        tab.destroy();
        return true;
      } else {
        if(this.enabled) {
          switch(key) {
          case -7:
            this.enabled = false;
            return true;
          case Canvas.KEY_NUM4:
            // tab still holds the old widget, so activateTab destroys it after the index moves;
            // adding the length makes left from tab 0 wrap to the last tab.
            this.selectedTab = (this.selectedTab - 1 + this.tabs.length) % this.tabs.length;
            this.activateTab(tab);
            break;
          case Canvas.KEY_NUM5:
          case Canvas.KEY_NUM8:
            // A GameScreen that is not unlocked keeps focus on the bar: the case falls through to
            // default and returns false.
            if(!(tab instanceof GameScreen) || GameScreen.isUnlocked()) {
              tab.setFocus(true);
              this.enabled = false;
              return false;
            }
          default:
            break;
          case Canvas.KEY_NUM6:
            this.selectedTab = (this.selectedTab + 1) % this.tabs.length;
            this.activateTab(tab);
          }
        } else if(tab.onKey(key, heldKey)) {
          return true;
        }

        return false;
      }
    }
  }

  private void activateTab(Widget previous) {
    if(previous != null) {
      previous.destroy();
    }

    Widget tab;
    // A GameScreen is marked ready only when GameScreen reports it unlocked.
    if((tab = this.tabs[this.selectedTab]) instanceof GameScreen && GameScreen.isUnlocked()) {
      ((GameScreen)tab).ready = true;
    }

    // Fits the widget inside the border below the 30-pixel bar, with a 2-pixel inset on each side.
    tab.offsetX = this.posX + 2;
    tab.offsetY = this.posY + 30 + 2;
    tab.width = this.width - 4;
    tab.height = this.height - 30 - 4;
    tab.owner = this;
    tab.init();
  }

  public final void render(Graphics g, int left, int top) {
    if(Game.instance != null && Game.instance.backgroundImage != null) {
      GameUtil.drawImageWidth(g, Game.instance.backgroundImage, 0, 0, 20);
    }

    FramedWidget.paintBevel(g, Palette.paletteBorder, left, top + 30, this.width, this.height - 30);
    GameUtil.fillRectColor(g, 9226386, left + 2, top + 30 + 2, this.width - 4, this.height - 30 - 4);
    short barWidth = 174;
    short barHeight = 30;
    short tabHeight = 18;
    int barX = left + (this.width - barWidth >> 1);
    FramedWidget.paintBox(g, 9226386, barX + 1, top + 1, barWidth - 2, barHeight - 2);
    FramedWidget.paintDefaultFrame(g, barX, top, barWidth, barHeight);
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    // Limits tab drawing to the interior of the 174 by 30 bar, 4 pixels in from each edge.
    g.setClip(barX + 4, top + 4, 166, 22);
    int tabX = barX + 4;
    int tabY = top + 4 + 2;

    // Each tab takes a 2-pixel gap plus 42 pixels if selected or 22 otherwise: three tabs with the
    // first selected end 92 pixels past the start.
    for(int index = 0; index < this.tabs.length; ++index) {
      tabX += 2;
      if(index == this.selectedTab) {
        this.paintTab(g, this.tabs[index], tabX, tabY, 42, tabHeight, true);
        tabX += 42;
      } else {
        this.paintTab(g, this.tabs[index], tabX, tabY, 22, tabHeight, false);
        tabX += 22;
      }
    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);
    FramedWidget.paintFrameImage(g, barX, top, barWidth, barHeight);
    if(this.tabs[this.selectedTab] != null) {
      this.tabs[this.selectedTab].paint(g, this.tabs[this.selectedTab].offsetX, this.tabs[this.selectedTab].offsetY);
    }

  }

  private void paintTab(Graphics g, Widget tab, int tabX, int tabY, int tabWidth, int tabHeight, boolean selected) {
    if(tab == null) {
      return;
    }

    // The highlight colour, like the pulse below, needs both selection and bar focus.
    if(selected && this.enabled) {
      GameUtil.fillRectColor(g, 15763719, tabX + 1, tabY + 1, tabWidth - 2, tabHeight - 2);
    } else {
      GameUtil.fillRectColor(g, 7174538, tabX + 1, tabY + 1, tabWidth - 2, tabHeight - 2);
    }

    g.setColor(1258798);
    // Each edge stops one pixel short at both ends, leaving the four corner pixels unpainted.
    g.drawLine(tabX + 1, tabY, tabX + tabWidth - 2, tabY);
    g.drawLine(tabX + 1, tabY + tabHeight - 1, tabX + tabWidth - 2, tabY + tabHeight - 1);
    g.drawLine(tabX, tabY + 1, tabX, tabY + tabHeight - 2);
    g.drawLine(tabX + tabWidth - 1, tabY + 1, tabX + tabWidth - 1, tabY + tabHeight - 2);
    if(selected) {
      // The selected tab shows its icon raised by a pixel; the others show backImage lowered by a
      // pixel.
      int iconOffset = tabWidth - tab.icon.getWidth() >> 1;
      g.drawImage(tab.icon, tabX + iconOffset, tabY - 1, 20);
    } else {
      int imageOffset = tabWidth - tab.backImage.getWidth() >> 1;
      g.drawImage(tab.backImage, tabX + imageOffset, tabY + 1, 20);
    }

    if(selected && this.enabled) {
      Pulse.getInstance().setBounds(tabX + 1, tabY + 1, tabWidth - 2, tabHeight - 2);
      Pulse.getInstance().draw(g);
    }

  }
}
