/*
 * Single shared frame that grows and shrinks around the rectangle set by setBounds; each draw call
 * advances the animation one step, so its speed follows how often draw is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pulse {

   private static Pulse instance = null;
   private boolean growing = true;
   private int offset;
   private int x;
   private int y;
   private int width = 10;
   private int height = 10;


   private Pulse() {}

   public static Pulse getInstance() {
      // Created on first call; every caller shares the same bounds and offset.
      return instance != null?instance:(instance = new Pulse());
   }

   public final void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   // Draws the frame, growing and shrinking it by up to four pixels per side.
   public final void draw(Graphics graphics) {
      // offset climbs 1, 2, 3, 4 then falls 3, 2, 1, 0, an eight-call cycle whose first draw uses
      // 1; at offset 2 the frame starts 2 pixels up and left and is 4 pixels wider and taller.
      if(this.growing) {
         ++this.offset;
         if(this.offset == 4) {
            this.growing = false;
         }
      } else {
         --this.offset;
         if(this.offset == 0) {
            this.growing = true;
         }
      }

      FramedWidget.paintBorderImage(graphics, FramedWidget.frameImage, null, this.x - this.offset, this.y - this.offset, this.width + (this.offset << 1), this.height + (this.offset << 1));
   }
}
