package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RecordItem extends Item2 implements Drawable
{

	/**	數據類別	*/
	private short			category;

	/**	數值 	*/
	private short			value;

	/**	等級 	*/
	private byte			level;

	/**	標誌 	*/
	private byte			flags;

	/**	數據表 	*/
	private short[][]		entries;

	public RecordItem()
	{
		// Kind code 6 marks a record item.
		super((byte) 6);

		category = 0;
		// -1 here means that no value has been loaded.
		value = -1;
		level = -1;
		flags = 0;

		entries = null;
	}

	public final void load(DataInputStream dis) throws IOException
	{
		readBase(dis);

		// 讀取類別
		category = dis.readShort();

		// 讀取數值
		value = dis.readShort();

		// 讀取等級
		level = dis.readByte();

        // 讀取標誌
        flags = dis.readByte();

		byte len;

        // 讀取數據表 ----------------------------------------------------------------------------
        if ((len = (byte) dis.readByte()) > 0)
		{
			entries = new short[len][];
			for (byte i = 0; i < len; i ++)
			{
			    entries[i] = new short[2];
				entries[i][0] = dis.readShort();
				// The second field is stored as one byte on the wire and widened to short here.
				entries[i][1] = dis.readByte();
			}
		}
	}

	/**
	 * Saves only the kind and id; category, value, level, flags and entries are not written.
	 */
	public final void save(DataOutputStream dos) throws IOException
	{
		// 寫出類別
		dos.writeByte(kind);
		// 寫出ID
		dos.writeShort(spriteIndex);
	}

	public final boolean isBlocking(){	return false;	}
	public final boolean isVisible(){	return false;	}

    /**
     * Returns the category, not the base kind byte.
     */
    public final int getKind()	{	return category;	}
	public final short getValue()	{	return value;	}
	public final byte getLevel()	{	return level;	}
    public final byte getFlags()	{	return flags;	}

	public final short[][] getEntries()
	{
		return entries;
	}

	public final void draw(Graphics g, int x, int y, int w, int h)
	{
		IconCell.drawSprite(g, this,
			x + ((w - 14) >> 1),
			y + ((w - 14) >> 1),
			20);
	}

}
