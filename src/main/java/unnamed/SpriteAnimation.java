/*
 * Loads a sprite from its .ani resource as three tables read in order, parts then frames then
 * animations, with a cache lookup first. Parts come from named .fra resources, reused from the
 * resource cache when already loaded for the same variant, or are plain SimplePart entries when
 * their type byte has the high bit set. Frames look up their parts through getPart while being
 * read, which is why parts must be loaded first. Animations are handed out as copies by
 * selectAnimation or as the shared stored instance by getAnimation.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds one sprite's parts, frames and animations, read from a "/sprite/<name>.ani" resource; the
 * variant is the number that followed the last underscore in the requested name.
 */
public final class SpriteAnimation {
   private String name = null;
   /**
    * Parts are keyed by boxed Short type codes and frames and animations by boxed Integer ids; a
    * Short and an Integer of equal value are not equal keys, so each lookup must box the same type
    * the table was filled with.
    */
   private Hashtable parts = null;
   private Hashtable frames = null;
   private Hashtable animations = null;
   private byte variant = 0;

   private SpriteAnimation(String spriteName, byte variant) {
      this.name = spriteName;
      this.parts = new Hashtable();
      this.frames = new Hashtable();
      this.animations = new Hashtable();
      this.variant = variant;
   }

   /**
    * Unknown indexes return null.
    */
   public final AnimationFrame getFrame(int frameIndex) {
      return (AnimationFrame)this.frames.get(new Integer(frameIndex));
   }

   public final Fragment getPart(short partIndex) {
      return (Fragment)this.parts.get(new Short(partIndex));
   }

   /**
    * Sets the flip on the stored animation itself before copying, so the shared instance keeps the
    * last flip requested.
    */
   public final Animation selectAnimation(int animationId, boolean flip) {
      Animation animation;
      if ((animation = (Animation)this.animations.get(new Integer(animationId))) != null) {
         animation.setFlipped(flip);
         return animation.copy();
      } else {
         return null;
      }
   }

   public final Animation getAnimation(int animationId) {
      return (Animation)this.animations.get(new Integer(animationId));
   }

   private void readAnimations(DataInputStream dataStream) throws IOException {
      int animationCount;
      // The count is one unsigned byte, so a sprite holds at most 255 animations; an animation whose
      // id repeats replaces the earlier one.
      if ((animationCount = GameUtil.toUnsignedByte(dataStream.readByte())) > 0) {
         for(int i = 0; i < animationCount; ++i) {
            Animation animation;
            (animation = new Animation()).load(dataStream, this);
            this.animations.put(new Integer(animation.getId()), animation);
         }
      }
   }

   private void readFrames(DataInputStream dataStream) throws IOException {
      short frameCount;
      // The frame count is one unsigned byte, and each frame is preceded by its own index byte; a
      // repeated index replaces the earlier frame.
      if ((frameCount = GameUtil.toUnsignedShort(dataStream.readByte())) > 0) {
         for(int i = 0; i < frameCount; ++i) {
            AnimationFrame frame = new AnimationFrame();
            int index = GameUtil.toUnsignedByte(dataStream.readByte());
            frame.read(dataStream, this);
            this.frames.put(new Integer(index), frame);
         }
      }
   }

   /**
    * Linear search by name over all parts; if names repeat, which one is found depends on the
    * Hashtable's enumeration order.
    */
   public final Fragment findPart(String partName) {
      if (partName == null || partName.trim().length() == 0) {
         return null;
      }
      Enumeration partEnum = this.parts.elements();

      Fragment part;
      do {
         if (!partEnum.hasMoreElements()) {
            return null;
         }
      } while(!(part = (Fragment)partEnum.nextElement()).name.equals(partName));

      return part;
   }

   public static SpriteAnimation load(String spriteName) {
      SpriteAnimation cached;
      // The resource cache is checked first, so the file is read only when no matching sprite has
      // been loaded.
      if ((cached = GameResources.findEntryByName(spriteName)) != null) {
         return cached;
      } else {
         return loadSprite(spriteName);
      }
   }

   private static SpriteAnimation loadSprite(String spriteName) {
      if (spriteName == null || spriteName.trim().length() == 0) {
         return null;
      }

      // a trailing "_<number>" selects the sprite variant
      byte spriteVariant = 0;
      int index;
      // Character 95 is the underscore, and it counts only past index 2: "orc_12" loads "orc" with
      // variant 12, while "z_body" keeps its name. A suffix that is not a number between -128 and
      // 127 makes Byte.parseByte throw outside the try block, so the exception reaches the caller.
      if (spriteName != null && spriteName.length() > 3 && (index = spriteName.lastIndexOf(95)) > 2) {
         spriteVariant = Byte.parseByte(spriteName.substring(index + 1));
         spriteName = spriteName.substring(0, index);
      }

      String resourcePath = new StringBuffer("/sprite/").append(spriteName).append(".ani").toString();
      DataInputStream inputStream = null;
      InputStream dataStream;
      // "".getClass() is String.class, used only to reach getResourceAsStream with an absolute
      // path; a missing resource yields null rather than an exception.
      if ((dataStream = "".getClass().getResourceAsStream(resourcePath)) == null) {
         return null;
      }

      try {
         inputStream = new DataInputStream(dataStream);
         SpriteAnimation sprite = new SpriteAnimation(spriteName, spriteVariant);
         short partCount;
         if ((partCount = GameUtil.toUnsignedShort(inputStream.readByte())) > 0) {
            for(int i = 0; i < partCount; ++i) {
               short partType = GameUtil.toUnsignedShort(inputStream.readByte());
               String partName = inputStream.readUTF();
               Fragment part = null;
               // A clear high bit means an image part backed by a .fra file; a set bit means a
               // SimplePart, matching the bit AnimationFrame tests when it reads part indexes.
               if ((partType & 128) == 0) {
                  if ((part = GameResources.findNamedEntryOfType(partName, sprite.variant)) == null) {
                     resourcePath = new StringBuffer("/sprite/").append(partName).append(".fra").toString();
                     InputStream partResource;
                     if ((partResource = "".getClass().getResourceAsStream(resourcePath)) == null) {
                        part = null;
                     } else {
                        DataInputStream partStream = new DataInputStream(partResource);
                        // The three listed part names are loaded as FrameImage and all others as
                        // plain Fragment.
                        part = !partName.equals("z_weapon") && !partName.equals("z_weapontop") && !partName.equals("z_body") ? new Fragment(partName) : new FrameImage(partName);
                        part.load(partStream, sprite.variant);
                        GameUtil.closeStream(partResource);
                        GameUtil.closeStream(partStream);
                     }
                  }
               } else {
                  part = new SimplePart(partName);
               }

               // A part whose file is missing is not stored, so getPart for its type returns null.
               if (part != null) {
                  sprite.parts.put(new Short(partType), part);
               }
            }
         }

         sprite.readFrames(inputStream);
         sprite.readAnimations(inputStream);
         return sprite;
      } catch (Exception e) {
         // Any failure, including a stream that ends early, discards the whole sprite; the finally
         // block closes both streams either way.
         return null;
      } finally {
         GameUtil.closeStream(dataStream);
         GameUtil.closeStream(inputStream);
      }
   }

   public final String getName() {
      // Rebuilds the requested name, so "orc_12" round-trips; a zero or negative variant gives the
      // bare name.
      return this.variant <= 0 ? this.name : (new StringBuffer(String.valueOf(this.name))).append("_").append(this.variant).toString();
   }

   public final byte getVariant() {
      return this.variant;
   }
}
