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
  public final void load(DataInputStream paramDataInputStream)
    throws IOException
  {
    readBase(paramDataInputStream);
    paramDataInputStream.readShort();
    text = paramDataInputStream.readUTF();
  }
  
  public final void save(DataOutputStream paramDataOutputStream)
    throws IOException
  {
	// Only kind and id are written. The text is not saved.
	paramDataOutputStream.writeByte(kind);
	paramDataOutputStream.writeShort(spriteIndex);
  }
  
  public final void draw(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
	// Centres a 14-pixel sprite inside a square cell whose side is paramInt3. For example, a
	// 20-pixel cell gives an inset of 3 on both axes.
	IconCell.drawSprite(paramGraphics, this, paramInt1 + (paramInt3 - 14 >> 1), paramInt2 + (paramInt3 - 14 >> 1), 20);
  }
}
