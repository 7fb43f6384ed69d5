package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Kind 8 item whose position, item id, count and level come from the stream.
 */
public final class ItemSlot extends Item2 implements Drawable
{
    private byte	slotX		= 0;
    private byte	slotY		= 0;
    private short	itemId		= -1;
    private byte	count		= 0;
    private byte	level		= 0;

    public ItemSlot()
    {
        super((byte) 8);
    }

    public final void load(DataInputStream dis) throws IOException
    {
        readBase(dis);

        slotX = dis.readByte();
        slotY = dis.readByte();
        itemId = dis.readShort();
        count = dis.readByte();
        level = dis.readByte();
    }

    /**
     * Only kind and id are written, so the slot fields are not round-tripped by load.
     */
    public final void save(DataOutputStream dos) throws IOException
    {
        dos.writeByte(kind);
        dos.writeShort(spriteIndex);
    }

    public final byte getSlotX() { return slotX; }
    public final byte getSlotY() { return slotY; }
    public final short getItemId() { return itemId; }
    public final byte getCount() { return count; }
    public final byte getLevel() { return level; }

    public final void draw(Graphics g, int x, int y, int size, int highlight)
    {
        drawSprite(g,
            this,
            x + ((size - 14) >> 1),
            y + ((size - 14) >> 1),
            20);
    }
}
