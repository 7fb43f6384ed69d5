package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Stackable consumable item read from a stream; only kind and id are written back.
 */
public final class Consumable extends Item2 implements Drawable {

    private short id = -1;

	public final boolean isUsable() {
        // Ids of 0 and below, including the default -1, count as not usable.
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

    private short quantity = 0;

	public final int getQuantity() {
        return this.quantity;
    }

    private short price = 0;

    public final short getValue() {
        return this.price;
    }

    private byte stack = 0;

    public final byte getStack() {
        return this.stack;
    }

    private byte bonus = 0;

    public final byte getBonus() {
        return this.bonus;
    }

    private byte range = 0;

    public final byte getRange() {
        return this.range;
    }

    private byte cooldown = 0;

    public final byte getCooldown() {
        return this.cooldown;
    }

    private byte element = 0;

    public final byte getLevel() {
        return this.element;
    }

    private byte effect = -1;

    public final byte getEffect() {
        return this.effect;
    }

    private byte duration = -1;

    public final byte getDuration() {
        return this.duration;
    }

    @Override
    public final void draw(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        // Centres a 14 pixel icon in the cell, using the cell width for both offsets.
        IconCell.drawSprite(graphics, this, n + (n3 - 14 >> 1), n2 + (n3 - 14 >> 1), 20);
    }

    public Consumable() {
        super((byte) 4);
    }

    @Override
    public final void load(final DataInputStream dataInputStream) throws IOException {
        // Read order must match the stream: base, then id, quantity and price as shorts, then
        // seven bytes from effect to stack.
        this.readBase(dataInputStream);
        this.id = dataInputStream.readShort();
        this.quantity = dataInputStream.readShort();
        this.price = dataInputStream.readShort();
        this.effect = dataInputStream.readByte();
        this.duration = dataInputStream.readByte();
        this.bonus = dataInputStream.readByte();
        this.range = dataInputStream.readByte();
        this.cooldown = dataInputStream.readByte();
        this.element = dataInputStream.readByte();
        this.stack = dataInputStream.readByte();
    }

    @Override
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        // Only the reference is written; quantity and other stats are not saved here.
        dataOutputStream.writeByte(super.kind);
        dataOutputStream.writeShort(super.spriteIndex);
    }
}
