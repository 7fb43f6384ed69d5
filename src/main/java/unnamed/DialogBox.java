/*
 * Bottom-of-screen dialog panel that shows scrolling colour-coded text, with an optional caption
 * tab above it and an optional still or animated portrait. Each constructor stores its inputs and
 * calls layout, which makes the box full screen width and three text lines tall. render draws the
 * text at textY and records whether all of it fit. onKey reads that flag: on each call it eases
 * textY toward targetTextY, and once they match it scrolls one line per confirm key, or returns
 * true when the text is done. attach links a speaker and an indicator sprite that onKey keeps in
 * place, and hide releases them.
 */
package unnamed;

import game.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox extends FramedWidget {

   /**
    * Shared by every instance; layout and render both size the box and place portraits from this
    * line count.
    */
   private static int visibleLines = 3;
   private String caption = null;
   private Image portrait = null;
   private Animation portraitAnimation = null;
   private int flags = 0;
   private int targetTextY = 0;
   private int textY = 0;
   /**
    * Measured once in the constructor; render makes the caption tab this width plus 16.
    */
   private int captionWidth = 0;
   private String text = null;
   /**
    * Set by each render from drawColorCodedText, so onKey can only end the dialog after a render
    * has set it true.
    */
   private boolean textFinished = false;
   private Actor speaker = null;
   private AnimatedSprite indicator = null;


   public DialogBox(String caption, String text, int flags) {
      if(caption != null) {
         this.caption = caption;
         this.captionWidth = GameUtil.font.stringWidth(caption);
      }

      this.text = text;
      this.flags = flags;
      this.layout();
   }

   public DialogBox(String caption, String text, Image portrait, int flags) {
      if(caption != null) {
         this.caption = caption;
         this.captionWidth = GameUtil.font.stringWidth(caption);
      }

      this.text = text;
      this.portrait = portrait;
      this.flags = flags;
      this.layout();
   }

   public DialogBox(String caption, String text, Animation portraitAnimation, int flags) {
      if(caption != null) {
         this.caption = caption;
         this.captionWidth = GameUtil.font.stringWidth(caption);
      }

      this.text = text;
      this.portraitAnimation = portraitAnimation;
      this.flags = flags;
      this.layout();
   }

   public final void layout() {
      // Example: screenHeight 320 and fontHeight 16 give posY 264 and height 56, so the box ends
      // at the bottom edge with 4 pixels of padding above and below the text.
      this.posY = GameScreen.screenHeight - 8 - GameUtil.fontHeight * visibleLines;
      // Setting both to the same value means onKey starts with no scroll animation pending.
      this.textY = this.targetTextY = this.posY + 4;
      this.width = GameScreen.screenWidth;
      this.height = GameUtil.fontHeight * visibleLines + 8;
   }

   private void drawCaption(Graphics graphics, int x, int y, int w, int h) {
      if(this.caption != null && !"".equals(this.caption)) {
         FramedWidget.paintBox(graphics, 4030579, x + 1, y + 1, w - 2, h - 2);
         // Centres the caption; shift binds looser than minus, so this is (w - width) / 2, which
         // is 8 for the tab render builds.
         int textX = w - GameUtil.font.stringWidth(this.caption) >> 1;
         int textTop = h - GameUtil.fontHeight >> 1;
         GameUtil.drawColoredText(graphics, 16449448, this.caption, x + textX, y + textTop, 20);
         FramedWidget.paintDefaultFrame(graphics, x, y, w, h);
         FramedWidget.paintFrameImage(graphics, x, y, w, h);
      }
   }

   public final void hide() {
      super.hide();
      this.speaker = null;
      // The indicator's owner is notified before the reference is dropped, and both portraits are
      // cleared, so a reused box shows no stale speaker graphics.
      if(this.indicator != null) {
         this.indicator.notifyOwner();
         this.indicator = null;
      }

      this.portrait = null;
      this.portraitAnimation = null;
   }

   public final void show() {
      super.show();
      // Pending key state is cleared right after showing, before any onKey call reads input.
      GameScreen.clearKeys();
   }

   public final boolean onKey(int key, int heldKey) {
      // The indicator is placed again on each call, so it follows the speaker as the stage offset
      // changes.
      if(this.speaker != null && this.indicator != null) {
         this.indicator.posX = this.speaker.posX + 12 + Game.instance.stage.offsetX;
         this.indicator.posY = this.speaker.posY - 36 + Game.instance.stage.offsetY;
      }

      // While the text is still sliding, every key is ignored and textY moves one easing step; a
      // confirm key only counts once textY equals targetTextY.
      if(this.textY != this.targetTextY) {
         this.textY = GameUtil.easeToward(this.textY, this.targetTextY);
         return false;
      } else if(key != Canvas.KEY_NUM5 && key != -6 && key != -7) {
         return false;
      } else {
         if(this.textFinished) {
            return true;
         } else {
            // Scroll the text up by one line.
            this.targetTextY = this.textY - GameUtil.fontHeight;
            return false;
         }
      }
   }

   public final void render(Graphics graphics, int x, int y) {
      if(this.portrait != null) {
         if((this.flags & 4) != 0) {
            // With flag 4 the portrait is anchored bottom-left (anchor 36), and otherwise
            // bottom-right at width (anchor 40); its bottom sits at posY + 4, so it rises above
            // the box, while an animation is drawn from posY.
            graphics.drawImage(this.portrait, this.posX, this.posY + this.height - 4 - GameUtil.fontHeight * visibleLines, 36);
         } else {
            GameUtil.drawImage(graphics, this.portrait, 2, this.width, this.posY + this.height - 4 - GameUtil.fontHeight * visibleLines, 40);
         }
      } else if(this.portraitAnimation != null) {
         this.portraitAnimation.draw(graphics, this.posX, this.posY + this.height - 8 - GameUtil.fontHeight * visibleLines);
      }

      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // The clip is saved first because clipRect only narrows it; restoring it afterwards lets the
      // caption tab, which lies above posY, appear.
      graphics.clipRect(this.posX, this.posY, this.width, this.height);
      FramedWidget.paintBox(graphics, 4030579, this.posX, this.posY, this.width, this.height);
      this.textFinished = GameUtil.drawColorCodedText(graphics, this.text, 16449448, this.textY, this.posX + FramedWidget.frameMargin, this.posY + 4, this.width - (FramedWidget.frameMargin << 1), this.height - 8);
      paintFrame(graphics);
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      // The tab is captionWidth + 16 wide and fontHeight + 8 tall and sits just above the box,
      // right-aligned with flag 4 and left-aligned otherwise.
      if(this.caption != null) {
         if((this.flags & 4) != 0) {
            int boxWidth = this.captionWidth + 16;
            int boxHeight = GameUtil.fontHeight + 8;
            this.drawCaption(graphics, this.posX + this.width - boxWidth, this.posY - boxHeight, boxWidth, boxHeight);
            return;
         }

         int boxWidth = this.captionWidth + 16;
         int boxHeight = GameUtil.fontHeight + 8;
         this.drawCaption(graphics, this.posX, this.posY - boxHeight, boxWidth, boxHeight);
      }

   }

   /**
    * The indicator given here is later notified and released by hide.
    */
   public final void attach(Actor speaker, AnimatedSprite indicator) {
      this.speaker = speaker;
      this.indicator = indicator;
   }
}
