package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Kind 8 flask whose hp and mp percentages, upgrade id, upgrade cost and upgrade level come from
 * the stream.
 */
public final class ItemSlot extends Item2 implements Drawable
{
    private byte	hpPercent		= 0;
    private byte	mpPercent		= 0;
    private short	upgradeId		= -1;
    private byte	upgradeCost		= 0;
    private byte	upgradeLevel		= 0;

    public ItemSlot()
    {
        super((byte) 8);
    }

    public final void load(DataInputStream dis) throws IOException
    {
        readBase(dis);

        hpPercent = dis.readByte();
        mpPercent = dis.readByte();
        upgradeId = dis.readShort();
        upgradeCost = dis.readByte();
        upgradeLevel = dis.readByte();
    }

    /**
     * Only kind and id are written, so the flask fields are not round-tripped by load.
     */
    public final void save(DataOutputStream dos) throws IOException
    {
        dos.writeByte(kind);
        dos.writeShort(spriteIndex);
    }

    public final byte getHpPercent() { return hpPercent; }
    public final byte getMpPercent() { return mpPercent; }
    public final short getUpgradeId() { return upgradeId; }
    public final byte getUpgradeCost() { return upgradeCost; }
    public final byte getUpgradeLevel() { return upgradeLevel; }

    public final void draw(Graphics g, int x, int y, int size, int highlight)
    {
        drawSprite(g,
            this,
            x + ((size - 14) >> 1),
            y + ((size - 14) >> 1),
            20);
    }
}
