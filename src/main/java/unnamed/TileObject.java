/*
 * Holds a placed map object read from a binary stream and draws it as a sprite centred in a grid
 * cell. load first reads the shared base fields, then type, row, column, a skipped byte, posX,
 * direction and status in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TileObject extends Item2 implements Drawable {

    private short type;
    private byte row;
    private byte col;
    private short posX;
    private byte direction;
    private byte status;

    // constructor
    public TileObject() {
        super((byte) 7);

        type      = 0;
        row       = 0;
        col       = 0;
        // posX stays -1 until load reads it.
        posX      = -1;
        direction = 0;
        status    = 0;
    }

    // methods
    public void load(DataInputStream is) throws IOException {
        readBase(is);

        type = is.readShort();
        row  = is.readByte();   col = is.readByte();
        // The discarded byte must be read so that posX lines up with its two bytes in the stream.
        is.readByte();   posX = is.readShort();
        direction = is.readByte();   status = is.readByte();
    }

    /**
     * Writes only kind and id, which is not the layout load consumes.
     */
    public void save(DataOutputStream os) throws IOException {
        os.writeByte(super.kind);
        os.writeShort(super.spriteIndex);
    }

    public short	getType()  { return type; }
    public byte 	getRow() { return row; }   
	public byte 	getCol() { return col; }
    public short 	getPosX() { return posX; }
    public byte 	getDirection() { return direction; }
    public byte 	getStatus() { return status; }

    public void draw(Graphics g, int x, int y, int cellSize, int halfCell) {
        // centre the 14px icon inside the cell
        x += (cellSize - 14) >> 1;
        // For a 24px cell the offset is (24-14)>>1 = 5 on each axis.
        y += (cellSize - 14) >> 1;

        IconCell.drawSprite(g, this, x, y, 20);
    }

} // TileObject
