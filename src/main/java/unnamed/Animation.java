/*
 * Plays a sequence of sprite frames, advancing one tick per update call and painting whichever
 * frame is current. load reads a frame count and then, for each frame, an id, a duration and x/y
 * offsets, looking the ids up in the sprite. update counts ticks against each frame's unsigned
 * duration, then either wraps or finishes according to the loop limit, and drives the current
 * frame's nested animations. A frame index of -1 marks a finished animation, and draw and the
 * frame lookups then use the last frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation {
   private int id = -1;
   private int loopLimit = 0;
   private byte[] frameOffsetX = null;
   private byte[] frameOffsetY = null;
   private byte[] frameDurations = null;
   private AnimationFrame[] frames = null;
   /**
    * Set to -1 once the animation has finished.
    */
   private int frameIndex = 0;
   private int frameTick = 0;
   /**
    * Number of completed passes, compared against loopLimit.
    */
   private int loopCount = 0;
   private boolean flipped = false;
   private Animation[] subAnimations = null;
   /**
    * Starts at -1, so the first update always fetches the sub-animations for frame 0.
    */
   private int lastFrameIndex = -1;

   public final void update() {
      // A finished animation (index -1) or one with an out-of-range index is left untouched, so it
      // stays frozen until setFrameIndex moves it.
      if (this.frames != null && this.frameIndex >= 0 && this.frameIndex < this.frames.length) {
         ++this.frameTick;
         // Durations are read as unsigned bytes. With a duration of 3, the tick reaches 3 on the
         // third call, so the frame shows for three updates.
         if (this.frameTick >= GameUtil.toUnsignedByte(this.frameDurations[this.frameIndex])) {
            this.frameTick = 0;
            ++this.frameIndex;
         }

         if (this.frameIndex >= this.frames.length) {
            // A limit of -1 loops forever. Otherwise the animation plays limit+1 passes: with a
            // limit of 1, the first pass wraps and sets loopCount to 1, and the second pass sets
            // the index to -1.
            if (this.loopLimit != -1 && this.loopCount >= this.loopLimit) {
               this.frameIndex = -1;
            } else {
               this.frameIndex = 0;
               ++this.loopCount;
            }
         }

         boolean reset = false;
         // Sub-animations are re-fetched only when the frame changes. Once finished, the last
         // frame's sub-animations are used.
         if (this.lastFrameIndex != this.frameIndex) {
            // Sub-animations are rewound only when the previous frame had none, so
            // sub-animations carried over from it keep their position.
            reset = this.subAnimations == null;
            this.lastFrameIndex = this.frameIndex;
            int index = this.frameIndex;
            if (index == -1) {
               index = this.frames.length - 1;
            }

            this.subAnimations = this.frames[index].subAnimations;
         }

         if (this.subAnimations != null) {
            // Rewinds each sub-animation to frame 0, tick 0, but only when reset is set, and then
            // advances it by one tick.
            for(int k = this.subAnimations.length - 1; k >= 0; --k) {
               if (reset) {
                  Animation sub = this.subAnimations[k];
                  sub.frameIndex = 0;
                  sub.frameTick = 0;
               }

               this.subAnimations[k].update();
            }
         }

      }
   }

   /**
    * The stored offsets are not applied here; the caller adds getOffsetX/getOffsetY itself.
    */
   public final void draw(Graphics graphics, int x, int y) {
      if (this.frames == null) {
         return;
      }

      if (this.frameIndex >= 0 && this.frameIndex < this.frames.length) {
         this.frames[this.frameIndex].paint(graphics, x, y, this.flipped);
      } else {
         this.frames[this.frames.length - 1].paint(graphics, x, y, this.flipped);
      }

   }

   /**
    * A negative index maps to the last frame, while an index past the end gives null.
    */
   private AnimationFrame currentFrame() {
      if (this.frames == null || this.frameIndex >= this.frames.length) {
         return null;
      } else {
         return this.frameIndex < 0 ? this.frames[this.frames.length - 1] : this.frames[this.frameIndex];
      }
   }

   public final boolean hasHitBox() {
      AnimationFrame frame = currentFrame();
      return frame.hitBox != null;
   }

   public final void load(DataInputStream stream, SpriteAnimation sprite) {
      try {
         // Stream layout is an unsigned id byte, a short frame count, and then four bytes per
         // frame.
         this.id = GameUtil.toUnsignedByte(stream.readByte());
         short count = stream.readShort();
         // Loaded animations loop without limit until setLoopLimit is called.
         this.loopLimit = -1;
         this.frameDurations = new byte[count];
         this.frameOffsetX = new byte[count];
         this.frameOffsetY = new byte[count];
         this.frames = new AnimationFrame[count];

         for(int i = 0; i < count; ++i) {
            int frameId = GameUtil.toUnsignedByte(stream.readByte());
            this.frames[i] = sprite.getFrame(frameId);
            this.frameDurations[i] = stream.readByte();
            this.frameOffsetX[i] = stream.readByte();
            this.frameOffsetY[i] = stream.readByte();
         }

      } catch (IOException e) {
         // A read failure partway through leaves the remaining frames null and their bytes zero.
         e.printStackTrace();
      }
   }

   public final int getFrameIndex() {
      return this.frameIndex;
   }

   public final void setFrameIndex(int frameIndex) {
      this.frameIndex = frameIndex;
   }

   public final void setLoopLimit(int loopLimit) {
      this.loopLimit = loopLimit;
   }

   public final int getLoopLimit() {
      return this.loopLimit;
   }

   public final int getId() {
      return this.id;
   }

   public final boolean isFinished() {
      return this.frameIndex == -1;
   }

   public final boolean isFlipped() {
      return this.flipped;
   }

   /**
    * Returns null when there are no frames or the index is past the end.
    */
   public final byte[] getHitBox() {
      AnimationFrame frame = currentFrame();
      if (frame == null) {
         return null;
      }

      return frame.hitBox;
   }

   /**
    * Gives 0 both when there are no frames and when there is a single frame.
    */
   public final int getLastIndex() {
      if (this.frames == null) {
         return 0;
      } else {
         return this.frames.length - 1;
      }
   }

   public final int getOffsetX() {
      // Gives 0 for a finished animation, whereas draw still shows the last frame.
      return this.frameOffsetX != null && this.frameIndex >= 0 && this.frameIndex < this.frameOffsetX.length ? this.frameOffsetX[this.frameIndex] : 0;
   }

   public final int getOffsetY() {
      return this.frameOffsetY != null && this.frameIndex >= 0 && this.frameIndex < this.frameOffsetY.length ? this.frameOffsetY[this.frameIndex] : 0;
   }

   /**
    * Arrays and frames are shared, not duplicated. Sub-animation state is not carried over, so the
    * copy re-resolves its sub-animations on the next update.
    */
   public final Animation copy() {
      // lastFrameIndex stays -1 and subAnimations stays null, so the copy's first update fetches
      // them with reset set and rewinds them to frame 0.
      Animation copy = new Animation();
      copy.id = this.id;
      copy.loopLimit = this.loopLimit;
      copy.frameOffsetX = this.frameOffsetX;
      copy.frameOffsetY = this.frameOffsetY;
      copy.frameDurations = this.frameDurations;
      copy.frameIndex = this.frameIndex;
      copy.frameTick = this.frameTick;
      copy.loopCount = this.loopCount;
      copy.frames = this.frames;
      copy.flipped = this.flipped;
      return copy;
   }

   public final void setFlipped(boolean flipped) {
      this.flipped = flipped;
   }
}
