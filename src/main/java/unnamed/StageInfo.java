/*
 * Record created with kind 11 that holds numeric stats, bounds, linked ids, a small table and a
 * byte array, filled from a binary stream and read back through getters. load calls readBase and
 * then reads each field in a fixed order, so the stream must follow that order exactly. save
 * writes only the base kind and spriteIndex. Drawing is passed to IconCell.drawSprite with this
 * record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class StageInfo extends Item2 implements Drawable {

   private byte state = 1;
   private byte mode = 0;
   private byte variant = 0;
   private byte level;
   private byte tier = 0;
   private short seed = -1;
   private short collectionId = -1;
   private byte delay = 1;
   private short offsetY = 0;
   private short offsetX = 0;
   private byte speed = 1;
   private byte frames = 0;
   private byte width = 1;
   private byte height = 0;
   private byte cols = 0;
   private byte strengthPercent = 0;
   private byte agilityPercent = 0;
   private byte intellectPercent = 0;
   public short scale = 0;
   private short maxHp = 0;
   private short minHp = 0;
   private byte cooldown = 0;
   private byte cost = 0;
   /**
    * -1 marks an unset id until load overwrites it; hasSpellsId, hasWeaponId and hasCollectionId
    * treat it, like 0, as absent.
    */
   private short spellsId = -1;
   private short weaponId = -1;
   private int stamp = 0;
   private short boundsX = 0;
   private short boundsY = 0;
   private short boundsW = 0;
   private short boundsH = 0;
   private short extra = 0;
   private byte tail = 0;
   private int checksum = 0;
   /**
    * Each row holds a short followed by a byte widened to short; the array stays null when the
    * stream's count is not positive.
    */
   private short[][] table = null;
   private byte[] data = null;


   public StageInfo() {
      super((byte)11);
   }

   public final void load(DataInputStream stream) throws IOException {
      // Fields arrive in an order different from their declarations; this read sequence, not the
      // field list, defines the format.
      this.readBase(stream);
      this.seed = stream.readShort();
      this.stamp = stream.readInt();
      this.checksum = stream.readInt();
      this.collectionId = stream.readShort();
      this.offsetY = stream.readShort();
      this.offsetX = stream.readShort();
      this.spellsId = stream.readShort();
      this.weaponId = stream.readShort();
      this.boundsX = stream.readShort();
      this.boundsY = stream.readShort();
      this.boundsW = stream.readShort();
      this.boundsH = stream.readShort();
      this.extra = stream.readShort();
      this.maxHp = stream.readShort();
      this.minHp = stream.readShort();
      this.scale = stream.readShort();
      this.tail = stream.readByte();
      this.strengthPercent = stream.readByte();
      this.agilityPercent = stream.readByte();
      this.intellectPercent = stream.readByte();
      this.level = stream.readByte();
      this.state = stream.readByte();
      this.mode = stream.readByte();
      this.variant = stream.readByte();
      this.tier = stream.readByte();
      // One byte between tier and delay is read and discarded to keep the later reads aligned with
      // the stream.
      stream.readByte();
      this.delay = stream.readByte();
      this.speed = stream.readByte();
      this.frames = stream.readByte();
      this.width = stream.readByte();
      this.height = stream.readByte();
      this.cols = stream.readByte();
      this.cooldown = stream.readByte();
      this.cost = stream.readByte();
      byte size;
      // The count is a signed byte, so a stored count above 127 reads as negative and, like 0,
      // leaves table null with no entries read.
      if((size = stream.readByte()) > 0) {
         this.table = new short[size][];

         for(int i = 0; i < size; ++i) {
            this.table[i] = new short[2];
            this.table[i][0] = stream.readShort();
            this.table[i][1] = (short)stream.readByte();
         }
      }

      if((size = stream.readByte()) > 0) {
         this.data = new byte[size];

         // size is reused here as the loop index, counting up to data.length.
         for(size = 0; size < this.data.length; ++size) {
            this.data[size] = stream.readByte();
         }
      }

   }

   public final void save(DataOutputStream stream) throws IOException {
      // Only the base kind and spriteIndex are written; none of the fields load fills are saved.
      stream.writeByte(this.kind);
      stream.writeShort(this.spriteIndex);
   }

   public final byte getState() {
      return this.state;
   }

   /**
    * state starts at 1 and counts as active only when load sets it to 2.
    */
   public final boolean isActive() {
      return this.state == 2;
   }

   public final boolean isIdle() {
      return this.mode == 0;
   }

   public final short getSeed() {
      return this.seed;
   }

   public final byte getDelay() {
      return this.delay;
   }

   public final short getOffsetY() {
      return this.offsetY;
   }

   public final short getOffsetX() {
      return this.offsetX;
   }

   public final byte getSpeed() {
      return this.speed;
   }

   public final byte getFrames() {
      return this.frames;
   }

   public final byte getWidth() {
      return this.width;
   }

   public final byte getHeight() {
      return this.height;
   }

   public final byte getCols() {
      return this.cols;
   }

   public final int getStamp() {
      return this.stamp;
   }

   public final byte getStrengthPercent() {
      return this.strengthPercent;
   }

   public final byte getIntellectPercent() {
      return this.intellectPercent;
   }

   public final byte getAgilityPercent() {
      return this.agilityPercent;
   }

   public final short getMaxHp() {
      return this.maxHp;
   }

   public final byte getCooldown() {
      return this.cooldown;
   }

   public final byte getCost() {
      return this.cost;
   }

   public final short getSpellsId() {
      return this.spellsId;
   }

   public final short getWeaponId() {
      return this.weaponId;
   }

   public final short getCollectionId() {
      return this.collectionId;
   }

   public final byte getTier() {
      return this.tier;
   }

   public final short getBoundsX() {
      return this.boundsX;
   }

   public final short getBoundsY() {
      return this.boundsY;
   }

   public final short getBoundsW() {
      return this.boundsW;
   }

   public final short getBoundsH() {
      return this.boundsH;
   }

   public final short getExtra() {
      return this.extra;
   }

   /**
    * The byte field is widened to short on return.
    */
   public final short getTail() {
      return this.tail;
   }

   public final int getChecksum() {
      return this.checksum;
   }

   /**
    * Returns the array itself, so callers see and can change the loaded rows; null when load read
    * none.
    */
   public final short[][] getTable() {
      return this.table;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final short getMinHp() {
      return this.minHp;
   }

   public final byte getLevel() {
      return this.level;
   }

   public final byte getVariant() {
      return this.variant;
   }

   /**
    * Only positive ids count, so the default -1 and 0 both report false.
    */
   public final boolean hasSpellsId() {
      return this.spellsId > 0;
   }

   public final boolean hasWeaponId() {
      return this.weaponId > 0;
   }

   public final boolean hasCollectionId() {
      return this.collectionId > 0;
   }

   public final void draw(Graphics graphics, int x, int y, int w, int h) {
      // Both axes are offset by (w - 14) >> 1, computed from w, with a top-left anchor; for w = 30
      // the sprite is drawn 8 pixels right of and below (x, y).
      IconCell.drawSprite(graphics, this, x + (w - 14 >> 1), y + (w - 14 >> 1), 20);
   }
}
