package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Equipment item whose fields are only filled from a stream; save stores only the kind and
 * reference id, not these stats.
 */
public final class Equipment extends Item2 implements Drawable {

    private short id = -1;

    public final short getId() {
        return this.id;
    }

    private byte level = 0;

    public final byte getLevel() {
        return this.level;
    }

    private short value = 0;

    public final short getValue() {
        return this.value;
    }

    private short power = 0;

    public final short getPower() {
        return this.power;
    }

    private byte rarity = 0;

    public final byte getRarity() {
        return this.rarity;
    }

    private byte slot = 0;

    public final byte getSlot() {
        return this.slot;
    }

    private byte attackBonus = 0;

    public final byte getAttackBonus() {
        return this.attackBonus;
    }

    private byte defenseBonus = 0;

    public final byte getDefenseBonus() {
        return this.defenseBonus;
    }

    private byte type = -1;

    public final byte getType() {
        return this.type;
    }

    private byte tier = 0;

    public final byte getTier() {
        return this.tier;
    }

    private byte durability = 0;

    public final byte getDurability() {
        return this.durability;
    }

    private byte weight = 0;

    public final byte getWeight() {
        return this.weight;
    }

    private byte rank = 0;

    public final byte getRank() {
        return this.rank;
    }

    @Override
    public final void draw(final Graphics graphics, final int x, final int y, final int width, final int height) {
        // Centres a 14 pixel icon inside the cell using the cell width for both axes, so the
        // cell is treated as square.
        IconCell.drawSprite(graphics, this, x + (width - 14 >> 1), y + (width - 14 >> 1), 20);
    }

    public Equipment() {
        super((byte) 9);
    }

    @Override
    public final void load(final DataInputStream dataInputStream) throws IOException {
        this.readBase(dataInputStream);
        this.id = dataInputStream.readShort();
        this.level = dataInputStream.readByte();
        this.slot = dataInputStream.readByte();
        this.attackBonus = dataInputStream.readByte();
        this.defenseBonus = dataInputStream.readByte();
        this.type = dataInputStream.readByte();
        this.tier = dataInputStream.readByte();
        this.durability = dataInputStream.readByte();
        this.weight = dataInputStream.readByte();
        this.rank = dataInputStream.readByte();
        this.rarity = dataInputStream.readByte();
        this.power = dataInputStream.readShort();
        this.value = dataInputStream.readShort();
    }

    @Override
    public final void save(final DataOutputStream dataOutputStream) throws IOException {
        // Only the kind byte and id are written, so load cannot read back what this
        // writes.
        dataOutputStream.writeByte(super.kind);
        dataOutputStream.writeShort(super.spriteIndex);
    }
}
