/*
 * Holds an armor item's stats read from a binary stream. load() reads the base fields through
 * readBase() and then this type's own fields in a fixed order, and the getters expose them. save()
 * writes back only the kind and the sprite index.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Item read from a stream. Its fields exist only after load() has been called.
 */
public final class ArmorType extends Item2 implements Drawable {
	/**
	 * Until load() runs, itemId stays -1, so isValid() returns false.
	 */
	private short itemId = -1, price = 0, defense = 0;
	private byte bodyFrame = -1, maxUses = 0, evadeRate = 0, rank = 0, level = 0;

	public ArmorType() {
		super((byte) 5);
	}

	/**
	 * The read order must match the stream exactly: base fields, then three shorts, then five
	 * bytes. Reordering any read would shift every later value.
	 */
	public final void load(DataInputStream ds) throws IOException {
		readBase(ds);
		itemId = ds.readShort();
		price = ds.readShort();
		defense = ds.readShort();
		bodyFrame = ds.readByte();
		maxUses = ds.readByte();
		evadeRate = ds.readByte();
		rank = ds.readByte();
		level = ds.readByte();
	}

	/**
	 * Only the kind and the sprite index are written. The stats filled in by load() are not
	 * serialized here.
	 */
	public final void save(DataOutputStream output) throws IOException {
		output.writeByte(kind);
		output.writeShort(spriteIndex);
	}

	public final boolean isValid() {
		if (itemId > 0)
			return true;
		return false;
	}

	public final short getItemId() {
		return itemId;
	}

	public final boolean isTargetable() {
		return true;
	}

	public final boolean isMovable() {
		return true;
	}

	public final int getCost() {
		return price;
	}

	public final short getDefense() {
		return defense;
	}

	public final byte getMaxUses() {
		return maxUses;
	}

	public final byte getEvadeRate() {
		return evadeRate;
	}

	public final byte getRank() {
		return rank;
	}

	public final byte getLevel() {
		return level;
	}

	public final byte getBodyFrame() {
		return bodyFrame;
	}

	public final void draw(Graphics g, int x, int y, int width, int height) {
		// Centers a 14-pixel sprite by halving the spare space. With width 30, (30 - 14) >> 1 = 8,
		// because subtraction binds tighter than the shift. Anchor 20 is TOP|LEFT.
		drawSprite(g, this, x + (width - 14 >> 1), y + (width - 14 >> 1), 20);
	}
}
