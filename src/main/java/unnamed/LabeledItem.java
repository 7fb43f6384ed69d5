package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LabeledItem
  extends Item2
  implements Drawable
{
  public String text = "";
  
  public LabeledItem()
  {
    super((byte)3);
  }
  
  /**
   * Reads the header, skips one short, then reads the text. This is not the layout that save
   * writes.
   */
  public final void load(DataInputStream dis)
    throws IOException
  {
    readBase(dis);
    dis.readShort();
    text = dis.readUTF();
  }
  
  public final void save(DataOutputStream dos)
    throws IOException
  {
	// Only kind and id are written. The text is not saved.
	dos.writeByte(kind);
	dos.writeShort(spriteIndex);
  }
  
  public final void draw(Graphics g, int x, int y, int size, int mode)
  {
	// Centres a 14-pixel sprite inside a square cell whose side is size. For example, a
	// 20-pixel cell gives an inset of 3 on both axes.
	IconCell.drawSprite(g, this, x + (size - 14 >> 1), y + (size - 14 >> 1), 20);
  }
}
