/*
 * A map object that can carry an extra animated overlay chosen by its kind byte. parseExtra and
 * load both end by calling setOverlay with the kind they read. paint then draws and advances that
 * overlay over the base sprite. parseExtra and serialize share one record layout, with positions
 * stored as 24-pixel tiles.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SceneObject
  extends MapObject {
  /**
   * Read and written as a single byte, so only values from -128 to 127 survive a round trip.
   */
  public int index = -1;
  private AnimatedSprite overlaySprite = null;

  public SceneObject() {
    super((byte)10);
  }

  /**
   * A kind of -1 clears the overlay; any other value lazily loads the shared animation resource
   * once and selects that animation id.
   */
  public final void setOverlay(byte kind) {
    if (kind == -1) {
      this.kind = -1;
      this.overlaySprite = null;
      return;
    }
    // Created only on first use and kept afterwards; later calls just switch the animation id.
    if (this.overlaySprite == null) {
      this.overlaySprite = new AnimatedSprite("r135");
      this.overlaySprite.loadResource();
    }
    if (this.overlaySprite == null) {
      return;
    }
    this.kind = kind;
    this.overlaySprite.setAnimIdWithFrame(kind, -1);
  }

  public final void paint(Graphics graphics, int x, int y) {
    super.paint(graphics, x, y);
    // The overlay is skipped while Game.overlay is set. Its animation advances only on frames
    // where it is drawn.
    if ((this.kind != -1) && (this.overlaySprite != null) && (Game.overlay == null)) {
      this.overlaySprite.advanceAnimation();
      this.overlaySprite.paint(graphics, x, y);
    }
  }

  public final void parseExtra(DataInputStream in) {
    try {
      // Tile counts are scaled to pixels, so tile 3 becomes 72.
      this.posX = in.readShort() * 24;
      this.posY = in.readShort() * 24;
      byte b = in.readByte();
      this.visible = ((b & 0x4) != 0);
      this.passable = ((b & 0x2) != 0);
      this.enabled = ((b & 0x1) != 0);
      setLevel(in.readByte());
      this.direction = in.readByte();
      this.index = in.readByte();
      setText(in.readUTF());
      this.animFrame = in.readByte();
      this.flipped = in.readBoolean();
      this.spriteIndex = in.readByte();
      this.kind = in.readByte();
      // kind is the last field. Passing -1 to setOverlay clears the overlay; any other value loads
      // it.
      setOverlay(this.kind);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Field order here must match parseExtra exactly; an animation id and frame of -1 mean no animation.
   */
  public final byte[] serialize() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeShort(getTileX());
      out.writeShort(getTileY());
      // visible, active and enabled packed into bits 2, 1 and 0
      byte b = (byte)((this.visible ? 1 : 0) << 2 | (this.passable ? 1 : 0) << 1 | (this.enabled ? 1 : 0));
      out.writeByte(b);
      out.writeByte(this.level);
      out.writeByte(this.animation == null ? -1 : this.animId);
      out.writeByte(this.index);

      String str = getText();
      out.writeUTF(str == null ? "" : str);
      out.writeByte(this.animation == null ? -1 : this.animation.getFrameIndex());
      out.writeBoolean(this.animation == null ? false : this.animation.isFlipped());
      out.writeByte(this.spriteIndex);
      out.writeByte(this.kind);
    } catch (IOException e) {
      e.printStackTrace();

      return null;
    }
    finally
    {
      GameUtil.closeStream(bytes);
      GameUtil.closeStream(out);
    }
    return bytes.toByteArray();
  }

  public final void load(DataInputStream in)
    throws IOException {
    // Reads the base record first, then text, passable (a byte of 1 means true), sprite index,
    // kind and index. It then sets the overlay for the kind read.
    super.load(in);
    setText(in.readUTF());
    this.passable = (in.readByte() == 1);
    this.spriteIndex = in.readByte();
    this.kind = in.readByte();
    this.index = in.readByte();

    setOverlay(this.kind);
  }
}
