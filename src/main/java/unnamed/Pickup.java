/*
 * An item record read from a stream. load fills the base fields and then the pickup values, the
 * getters expose those values, and draw paints the icon through IconCell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Pickup
  extends Item2
  implements Drawable
{
  /**
   * Starts at -1 and is set only by load.
   */
  private short itemId = -1;
  private short amount = 0;
  private byte duration = 0;
  private byte cooldown = 0;
  private byte flagBit = 0;
  private byte effectAmount = 0;

  public Pickup() {
    super((byte)10);
  }

  /**
   * Base fields come first, then id, amount, cooldown, duration, flag bit and effect amount, in this order.
   */
  public final void load(DataInputStream in)
    throws IOException
  {
    readBase(in);

    this.itemId = in.readShort();

    this.amount = in.readShort();

    this.cooldown = in.readByte();

    this.duration = in.readByte();

    this.flagBit = in.readByte();
    this.effectAmount = in.readByte();
  }

  /**
   * Saves only the kind and id, not the fields load reads.
   */
  public final void save(DataOutputStream out) throws IOException
  {
    out.writeByte(this.kind);

    out.writeShort(this.spriteIndex);
  }

  public final short getAmount() { return this.amount; }

  public final byte getCooldown() { return this.cooldown; }

  public final byte getFlagBit() { return this.flagBit; }

  public final byte getEffectAmount() { return this.effectAmount; }

  public final byte getDuration() { return this.duration; }

  public final short getItemId() { return this.itemId; }

  public final void draw(Graphics graphics, int x, int y, int width, int height) {
    // Places the 14-pixel icon using half of the leftover width as the inset. A 30-pixel width
    // gives an 8-pixel inset on both axes.
    IconCell.drawSprite(graphics, this, x + (width - 14 >> 1), y + (width - 14 >> 1), Graphics.TOP | Graphics.LEFT);
  }
}
