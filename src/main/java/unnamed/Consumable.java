/*
 * Holds a consumable item's stats, fills them from a data stream and draws it as a 14 pixel icon
 * centred in a cell. load reads the base fields and then the item's own fields in one fixed order.
 * save writes back far less than load reads, so the stats come from the data stream rather than
 * from saved state. The item reports itself as always stackable and always sellable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A kind of weapon read from a stream; only kind and id are written back.
 */
public final class Consumable extends Item2 implements Drawable {

    private short id = -1;

	/**
	 * id starts at -1, so a fresh item is unusable until load reads an id of 1 or more; an id of 0
	 * also counts as unusable.
	 */
	public final boolean isUsable() {
        return this.id > 0;
    }

	public final short getId() {
        return this.id;
    }

	public final boolean isStackable() {
        return true;
    }

    @Override
	public final boolean isSellable() {
        return true;
    }

    private short price = 0;

	/**
	 * Widens the stored short price to int.
	 */
	public final int getCost() {
        return this.price;
    }

    private short attack = 0;

    public final short getAttack() {
        return this.attack;
    }

    private byte critChance = 0;

    public final byte getCritChance() {
        return this.critChance;
    }

    private byte maxUses = 0;

    public final byte getMaxUses() {
        return this.maxUses;
    }

    private byte hitRate = 0;

    public final byte getHitRate() {
        return this.hitRate;
    }

    private byte rank = 0;

    public final byte getRank() {
        return this.rank;
    }

    private byte level = 0;

    public final byte getLevel() {
        return this.level;
    }

    private byte weaponTopFrame = -1;

    public final byte getWeaponTopFrame() {
        return this.weaponTopFrame;
    }

    private byte weaponFrame = -1;

    public final byte getWeaponFrame() {
        return this.weaponFrame;
    }

    @Override
    public final void draw(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // The offset (width - 14) >> 1 is applied to both axes, so the icon is centred as if the
        // cell were square; for example, width 30 gives an offset of 8 on x and y.
        IconCell.drawSprite(graphics, this, x + (width - 14 >> 1), y + (width - 14 >> 1), 20);
    }

    public Consumable() {
        // Passes the constant 4 to the base constructor, which tells this item apart from other
        // Item2 subclasses such as Equipment, which passes 9.
        super((byte) 4);
    }

    @Override
    public final void load(final DataInputStream dataInputStream) throws IOException {
        // Read order must match the stream: base, then id, price and attack as shorts, then
        // seven bytes from weaponTopFrame to critChance.
        this.readBase(dataInputStream);
        this.id = dataInputStream.readShort();
        this.price = dataInputStream.readShort();
        this.attack = dataInputStream.readShort();
        this.weaponTopFrame = dataInputStream.readByte();
        this.weaponFrame = dataInputStream.readByte();
        this.maxUses = dataInputStream.readByte();
        this.hitRate = dataInputStream.readByte();
        this.rank = dataInputStream.readByte();
        this.level = dataInputStream.readByte();
        this.critChance = dataInputStream.readByte();
    }

    @Override
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        // Only the reference is written; price and other stats are not saved here.
        dataOutputStream.writeByte(super.kind);
        dataOutputStream.writeShort(super.spriteIndex);
    }
}
