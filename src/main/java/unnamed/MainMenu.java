/*
 * Title screen menu: a titled panel holding a five-entry ListMenu3 whose labels come from
 * TextTable. init reads width and height, so the widget must be sized before init runs. onKey
 * moves the selection with keys 2 and 8. On key 5 it matches the selected label against the same
 * TextTable entries, then either sets a flag on Game.instance after a confirmation or opens a
 * sub-panel in a WidgetHolder covering the GameScreen frame. Returning true ends the menu.
 */
package unnamed;

import game.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Widget {

   private ListMenu3 menu = null;
   /**
    * Computed again in init, so the font height current at that point sets the list's layout.
    */
   private int titleHeight = GameUtil.fontHeight + 8;


   public MainMenu() {
      this.title = TextTable.getText(83);
   }

   public final void init() {
      this.titleHeight = GameUtil.fontHeight + 8;
      this.menu = new ListMenu3();
      this.menu.posX = 4;
      this.menu.posY = this.titleHeight + 4;
      // The list is inset 4 pixels on each side and starts 4 pixels below the title bar.
      this.menu.width = this.width - 8;
      this.menu.height = this.height - this.titleHeight - 4;
      this.menu.addItem(TextTable.getText(82), null);
      this.menu.addItem(TextTable.getText(54), null);
      this.menu.addItem(TextTable.getText(30), null);
      this.menu.addItem(TextTable.getText(66), null);
      this.menu.addItem(TextTable.getText(57), null);
      this.addChild(this.menu);
   }

   public final boolean onKey(int key, int heldKey) {
      String selected;
      switch(key) {
      // Key code -7 returns true at once, with no confirmation.
      case -7:
         return true;
      case Canvas.KEY_NUM2:
         this.menu.moveUp();
         return false;
      case Canvas.KEY_NUM5:
         // A null selection falls through to the break and returns false; matching is by label
         // text, so each branch relies on TextTable giving the same strings here as in init.
         if((selected = this.menu.getSelectedItem()) != null) {
            if(selected.equals(TextTable.getText(57))) {
               if(PagedTextBox.confirm(true)) {
                  Game.instance.exitRequested = true;
                  return true;
               }
            } else {
               MessagePanel messagePanel;
               if(selected.equals(TextTable.getText(82))) {
                  // A confirmed choice empties Game.instance.mapStates before flagging the
                  // restart; a declined confirm falls to the return false below.
                  if(PagedTextBox.confirm(true)) {
                     Game.instance.mapStates.clear();
                     Game.instance.restartRequested = true;
                     return true;
                  }
               } else if(selected.equals(TextTable.getText(54))) {
                  MenuPanel2 menuPanel = new MenuPanel2();
                  // Once run() returns, onKey returns false, so the menu stays open.
                  new WidgetHolder(menuPanel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
               } else if(selected.equals(TextTable.getText(30))) {
                  InfoScreen infoScreen = new InfoScreen();
                  new WidgetHolder(infoScreen, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
               } else if(selected.equals(TextTable.getText(66))) {
                  String helpText = GameUtil.readTextResource("/help2.dat");
                  messagePanel = new MessagePanel(TextTable.getText(68), helpText);
                  new WidgetHolder(messagePanel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
               }
            }

            return false;
         }
         break;
      case Canvas.KEY_NUM8:
         this.menu.moveDown();
         break;
      }

      return false;
   }

   public final void paint(Graphics graphics, int x, int y) {
      if(Game.instance != null && Game.instance.backgroundImage != null) {
         GameUtil.drawImageWidth(graphics, Game.instance.backgroundImage, 0, 0, 20);
      }

      // Painting order matters: the list is drawn over the filled body, and the title bar is drawn
      // last, on top of everything above titleHeight.
      FramedWidget.paintBevel(graphics, Palette.paletteBorder, x, y + this.titleHeight, this.width, this.height - this.titleHeight);
      GameUtil.fillRectColor(graphics, 9226386, x + 2, y + this.titleHeight + 2, this.width - 4, this.height - this.titleHeight - 4);
      this.paintChildren(graphics, x, y);
      FramedWidget.paintBox(graphics, 9226386, x + 1, y + 1, this.width - 2, this.titleHeight - 2);
      // Centres the title; the subtraction happens before the shift.
      int titleX = this.width - GameUtil.font.stringWidth(this.title) >> 1;
      int titleY = this.titleHeight - GameUtil.fontHeight >> 1;
      GameUtil.drawOutlinedText(graphics, Palette.paletteButton[0], Palette.paletteButton[1], this.title, x + titleX, y + titleY, 20);
      FramedWidget.paintDefaultFrame(graphics, x, y, this.width, this.titleHeight);
      FramedWidget.paintFrameImage(graphics, x, y, this.width, this.titleHeight);
   }

   public final void destroy() {}

   /**
    * The menu is dropped here, so init must run again before onKey is used.
    */
   public final void reset() {
      if(this.menu != null) {
         this.menu.reset();
         this.menu = null;
      }

   }
}
