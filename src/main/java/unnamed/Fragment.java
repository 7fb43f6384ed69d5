/*
 * Holds one image and a table of rectangular frames read from a stream, and draws a frame by its
 * id. load fills the table through readFrames and then builds the image, either directly or from
 * one stored palette; draw finds the frame with indexOf and copies its region. Frame values are
 * stored as signed bytes and widened with GameUtil.toUnsignedByte, so each ranges from 0 to 255.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fragment
{
  public Fragment(String s)
  {
    name = null;
    image = null;
    ids = null;
    xs = null;
    ys = null;
    widths = null;
    heights = null;
    paletteCount = 0;
    currentPalette = -1;
    name = s;
  }

  public void draw(Graphics graphics, byte id, int x, int y, boolean mirrored, byte transform)
  {
    // An unknown id, or no frames loaded yet, draws nothing.
    int n = indexOf(id);
    if(n < 0)
    {
      return;
    }
    int srcX = GameUtil.toUnsignedByte(xs[n]);
    int srcY = GameUtil.toUnsignedByte(ys[n]);
    int width = GameUtil.toUnsignedByte(widths[n]);
    int height = GameUtil.toUnsignedByte(heights[n]);
    if(mirrored)
    {
      GameUtil.drawImageRegion(graphics, image, srcX, srcY, width, height, GameUtil.mirrorDirection(transform), x, y, 20);
    } else
    {
      GameUtil.drawImageRegion(graphics, image, srcX, srcY, width, height, transform, x, y, 20);
    }
  }

  /**
   * Returns the first slot whose id matches; that slot indexes all five frame arrays.
   */
  public int indexOf(byte id)
  {
    if(ids == null)
    {
      return -1;
    }
    for(int i = 0; i < ids.length; i++)
    {
      if(ids[i] == id)
      {
        return i;
      }
    }

    return -1;
  }

  public void load(DataInputStream stream, byte palette)
  {
    try
    {
      readFrames(stream);
      paletteCount = stream.readByte();
      if(paletteCount == 0)
      {
        image = Image.createImage(stream);
      } else
      {
        // Palette variants: palette 0 uses the built-in PNG, palette n the stored palette n-1; a
        // palette that is out of range or already loaded leaves the image unchanged.
        if(palette > paletteCount || palette == currentPalette)
        {
          return;
        }
        // The stream holds, from here, the image length, the palette length, paletteCount
        // palettes, then the image bytes. With 3 palettes of 48 bytes, palette 2 is index 1, so
        // the code skips 48, reads 48 and skips 48 before the image.
        byte paletteIndex = (byte)(palette - 1);
        int imageLength = stream.readInt();
        int paletteLength = stream.readUnsignedByte();
        if(paletteIndex == -1)
        {
          stream.skipBytes(paletteCount * paletteLength);
          image = Image.createImage(stream);
        } else
        {
          stream.skipBytes(paletteIndex * paletteLength);
          byte paletteData[] = new byte[paletteLength];
          stream.readFully(paletteData);
          stream.skipBytes((paletteCount - 1 - paletteIndex) * paletteLength);
          byte imageData[] = new byte[imageLength];
          stream.readFully(imageData);
          image = PngPaletteLoader.loadWithPalette(imageData, paletteData);
        }
        // Only the palette path records the loaded palette, so asking again for the same palette
        // returns early.
        currentPalette = palette;
      }
    }
    catch(IOException e)
    {
      String s = new StringBuffer().append("Fragment.java.fromBytes() ").append(e).toString();
    }
  }

  protected final void readFrames(DataInputStream stream)
    throws IOException
  {
    // Each frame is a five-byte record: id, x, y, width, height. A count of zero keeps the earlier
    // arrays.
    int count = stream.readUnsignedByte();
    if(count <= 0)
    {
      return;
    }
    ids = new byte[count];
    xs = new byte[count];
    ys = new byte[count];
    widths = new byte[count];
    heights = new byte[count];
    for(int index = 0; index < count; index++)
    {
      ids[index] = stream.readByte();
      xs[index] = stream.readByte();
      ys[index] = stream.readByte();
      widths[index] = stream.readByte();
      heights[index] = stream.readByte();
    }

  }

  /**
   * Takes a slot, not an id. Transform codes 4 to 7 return the stored height, and an out-of-range
   * slot gives 0.
   */
  public int getDrawnWidth(int index, int transform)
  {
    if(widths == null || index < 0 || index >= widths.length)
    {
      return 0;
    } else if(transform == 5 || transform == 6 || transform == 4 || transform == 7)
    {
      return GameUtil.toUnsignedByte(heights[index]);
    } else
    {
      return GameUtil.toUnsignedByte(widths[index]);
    }
  }

  /**
   * Returns the live array, not a copy.
   */
  public final byte[] getWidths()
  {
    return widths;
  }

  public String name;
  protected Image image;
  private byte ids[];
  private byte xs[];
  private byte ys[];
  private byte widths[];
  private byte heights[];
  private byte paletteCount;
  /**
   * Stays -1 until a palette variant is loaded.
   */
  private byte currentPalette;
}
