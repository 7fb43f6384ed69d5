package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AnimationFrame {
   private Fragment[] parts = null;
   private byte[] partIds = null;
   private short[] offsetsX = null;
   private short[] offsetsY = null;
   private byte[] transforms = null;
   public byte[] hitBox = null;
   public Animation[] subAnimations;

   /**
    * Draws each part at its offset. When mirrored, X is taken as x minus the offset
    * minus the part's own width for that frame and transform.
    */
   public final void paint(Graphics g, int x, int y, boolean mirrored) {
      if (this.partIds != null) {
         if (this.parts == null) {
            return;
         }

         for(int i = 0; i < this.parts.length; ++i) {
            int offsetX = 0;
            if (mirrored) {
               int frameIdx;
               // An index of -2 is passed through, but any other value outside the widths array
               // stops drawing the rest of the frame.
               if ((frameIdx = this.parts[i].indexOf(this.partIds[i])) != -2 && (frameIdx < 0 || frameIdx >= this.parts[i].getWidths().length)) {
                  return;
               }

               offsetX = x - this.offsetsX[i] - this.parts[i].getDrawnWidth(frameIdx, this.transforms[i]);
            } else {
               offsetX = x + this.offsetsX[i];
            }

            this.parts[i].draw(g, this.partIds[i], offsetX, y + this.offsetsY[i], mirrored, this.transforms[i]);
         }

      }
   }

   public final void read(DataInputStream dataStream, SpriteAnimation sourceSprite) {
      try {
         if (dataStream.readBoolean()) {
            this.hitBox = new byte[4];

            for(int i = 0; i < this.hitBox.length; ++i) {
               this.hitBox[i] = dataStream.readByte();
            }
         }

         short partCount;
         // The optional 4-byte hit box is read first; a part count of zero leaves the arrays null,
         // so paint draws nothing.
         if ((partCount = GameUtil.toUnsignedShort(dataStream.readByte())) <= 0) {
            return;
         }

         this.partIds = new byte[partCount];
         this.parts = new Fragment[partCount];
         this.offsetsX = new short[partCount];
         this.offsetsY = new short[partCount];
         this.transforms = new byte[partCount];
         Vector animationList = new Vector();

         for(int i = 0; i < partCount; ++i) {
            this.partIds[i] = (byte)dataStream.readUnsignedByte();
            short partIndex = GameUtil.toUnsignedShort(dataStream.readByte());
            this.parts[i] = sourceSprite.getPart(partIndex);
            this.offsetsX[i] = dataStream.readShort();
            this.offsetsY[i] = dataStream.readShort();
            byte flipType;
            // File transform codes are mapped to the engine's own numbering; unknown codes mean no
            // transform.
            switch(dataStream.readByte()) {
            case 1:
               flipType = 2;
               break;
            case 2:
               flipType = 1;
               break;
            case 3:
               flipType = 5;
               break;
            case 4:
               flipType = 3;
               break;
            case 5:
               flipType = 6;
               break;
            case 6:
               flipType = 7;
               break;
            case 7:
               flipType = 4;
               break;
            default:
               flipType = 0;
            }

            this.transforms[i] = flipType;
            // the high bit marks a part that carries its own animation
            if ((partIndex & 128) != 0) {
               // Only the low 7 bits are kept as the frame id, and each distinct animation is
               // listed once in subAnimations.
               this.partIds[i] = (byte)(this.partIds[i] & 127);
               SimplePart simplePart = (SimplePart)this.parts[i];
               Animation anim;
               if ((anim = simplePart.getAnimation(this.partIds[i])) != null && !animationList.contains(anim)) {
                  animationList.addElement(anim);
               }
            }
         }

         if (animationList.size() > 0) {
            this.subAnimations = new Animation[animationList.size()];
            animationList.copyInto(this.subAnimations);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
