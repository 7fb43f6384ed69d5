package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Inventory item with an id, amount and extra parameters read from data.
 */
public final class Pickup
  extends Item2
  implements Drawable
{
  private short itemId = -1;
  private short amount = 0;
  private byte kind = 0;
  private byte param = 0;
  private byte extra = 0;
  private byte extra2 = 0;

  public Pickup() {
    super((byte)10);
  }

  /**
   * Base fields come first, then id, amount, param, kind and the two extras, in this order.
   */
  public final void load(DataInputStream in)
    throws IOException
  {
    readBase(in);

    this.itemId = in.readShort();

    this.amount = in.readShort();

    this.param = in.readByte();

    this.kind = in.readByte();

    this.extra = in.readByte();
    this.extra2 = in.readByte();
  }

  /**
   * Saves only the kind and id, not the fields load reads.
   */
  public final void save(DataOutputStream out) throws IOException
  {
    out.writeByte(((IconCell) this).kind);

    out.writeShort(this.spriteIndex);
  }

  public final short getAmount() { return this.amount; }

  public final byte getParam() { return this.param; }

  public final byte getExtra() { return this.extra; }

  public final byte getExtra2() { return this.extra2; }

  public final byte getKind() { return this.kind; }

  public final short getItemId() { return this.itemId; }

  public final void draw(Graphics graphics, int x, int y, int width, int height) {
    // Centers the 14-pixel icon; the vertical offset also uses width, so it is centered only in
    // square cells.
    IconCell.drawSprite(graphics, this, x + (width - 14 >> 1), y + (width - 14 >> 1), 20);
  }
}
