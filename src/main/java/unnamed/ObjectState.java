package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ObjectState extends Item2 implements Drawable {

    private short type;
    private byte row;
    private byte col;
    private String description;
    private short posX;   private short posY;
    private short[] slots;
    private byte direction;
    private byte status;
    private boolean selected;

    public ObjectState() {
        super((byte) 12);

        type         = -1;
        row          = -1;
        col          = -1;
        description  = "";
        posX         = -1;
        slots        = null;
        direction    = 0;
        status       = 0;
        selected     = false;
    }

    public void save(DataOutputStream os) {}
    /**
     * Fields are read in a fixed order: id, type, posX, posY, direction, status, level, kind, one
     * skipped byte, row, col, name, description, then the optional slot block. Any reordering
     * desynchronises every later field.
     */
    public void load(DataInputStream is) throws IOException {
        super.spriteIndex = is.readShort();

        type = is.readShort();
        posX = is.readShort();   posY = is.readShort();
        direction = is.readByte();
        status = is.readByte();

        super.number = is.readByte();   super.kind = is.readByte();
        // This byte is read only to advance the stream; its value is discarded.
        is.readByte();   row = is.readByte();
        col = is.readByte();

        name = is.readUTF();   description = is.readUTF();

        // When the flag is false, slots stays null and the slot getters return -1.
        if ( is.readBoolean() ) {   // "has slots?" option
            slots = new short[3];

            slots[0] = is.readShort();
            slots[1] = is.readShort();
            // The third slot is stored as one byte on the stream, so it only ranges from -128 to
            // 127.
            slots[2] = (short)is.readByte();
        }

        // Called last, once every field including slots has been read.
        resolveDrawMode();
    }

    public short getId()          { return super.spriteIndex; }
    public short getType()        { return type; }
    public byte  getLevel()       { return super.number; }
    public byte  getRow()         { return row; }
    public byte  getCol()         { return col; }
    public String getName()       { return name; }
    public short getPosX()        { return posX; }   public short getPosY() { return posY; }
    public String getDescription(){ return description; }
    public byte  getDirection()   { return direction; }
    public byte  getStatus()      { return status; }

    /**
     * Returns -1 when no slot block was present in the stream.
     */
    public short getSlotX() { return slots != null ? slots[0] : -1; }
    public short getSlotY() { return slots != null ? slots[1] : -1; }
    public short getSlotZ() { return slots != null ? slots[2] : -1; }
    public boolean isSelected() { return selected; }
    public boolean hasSlots()   { return slots != null; }
    public void setSelected(boolean s) { selected = s; }

    /**
     * Active means kind equals 4, the value read from the stream in load.
     */
    public boolean isActive() { return super.kind == 4; }
    public boolean isEnabled() { return super.enabled; }
    public void setEnabled(boolean e) { super.enabled = e; }

    /**
     * Drawing uses the selected sprite or a fixed cell, and adds the disabled overlay on top.
     */
    public void draw(Graphics g, int x, int y, int cellSize, int halfCell) {
        // centre the 14px icon inside the cell
        x += (cellSize - 14) >> 1;
        y += (cellSize - 14) >> 1;

        if (selected)
            IconCell.drawSprite(g, this, x, y, 20);
        else
            IconCell.drawCellAt(g, 1, 9, x, y, 20);
        if (!super.enabled)
            Item2.drawIcon(g, x, y);
    }

} // ObjectState
