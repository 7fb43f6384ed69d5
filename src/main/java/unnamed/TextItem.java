/*
 * An Item2 of kind 2 carrying a string that load reads with readUTF after the base fields. save
 * writes only the kind and sprite index, so the text is not saved.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends Item2 implements Drawable
{

	/**	文本內容	*/
	public String		text;

	public TextItem()
	{
		super((byte) 2);
		text = "";
	}

	public final void load(DataInputStream dis) throws IOException
	{
		readBase(dis);
		text = dis.readUTF();
	}

	public final void save(DataOutputStream dos) throws IOException
	{
		// 寫出類別
		dos.writeByte(kind);
		// 寫出ID
		dos.writeShort(spriteIndex);
	}

  public final void draw(Graphics g, int x, int y, int w, int h)
	{
		IconCell.drawSprite(g, this,
			x + ((w - 14) >> 1),
			y + ((w - 14) >> 1),
			20);
	}

}
