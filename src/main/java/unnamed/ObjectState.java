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
    private short animationId;   private short goldCost;
    private short[] recipe;
    private byte direction;
    private byte status;
    private boolean collected;

    public ObjectState() {
        super((byte) 12);

        type         = -1;
        row          = -1;
        col          = -1;
        description  = "";
        animationId  = -1;
        recipe       = null;
        direction    = 0;
        status       = 0;
        collected    = false;
    }

    public void save(DataOutputStream os) {}
    /**
     * Fields are read in a fixed order: id, type, animation id, gold cost, direction, status, level,
     * kind, one skipped byte, row, col, name, description, then the optional recipe block. Any reordering
     * desynchronises every later field.
     */
    public void load(DataInputStream is) throws IOException {
        super.spriteIndex = is.readShort();

        type = is.readShort();
        animationId = is.readShort();   goldCost = is.readShort();
        direction = is.readByte();
        status = is.readByte();

        super.number = is.readByte();   super.kind = is.readByte();
        // This byte is read only to advance the stream; its value is discarded.
        is.readByte();   row = is.readByte();
        col = is.readByte();

        name = is.readUTF();   description = is.readUTF();

        // When the flag is false, recipe stays null and the recipe getters return -1.
        if ( is.readBoolean() ) {   // "has recipe?" option
            recipe = new short[3];

            recipe[0] = is.readShort();
            recipe[1] = is.readShort();
            // The third slot is stored as one byte on the stream, so it only ranges from -128 to
            // 127.
            recipe[2] = (short)is.readByte();
        }

        // Called last, once every field including recipe has been read.
        resolveDrawMode();
    }

    public short getId()          { return super.spriteIndex; }
    public short getType()        { return type; }
    public byte  getLevel()       { return super.number; }
    public byte  getRow()         { return row; }
    public byte  getCol()         { return col; }
    public String getName()       { return name; }
    public short getAnimationId()        { return animationId; }   public short getGoldCost() { return goldCost; }
    public String getDescription(){ return description; }
    public byte  getDirection()   { return direction; }
    public byte  getStatus()      { return status; }

    /**
     * Returns -1 when no recipe block was present in the stream.
     */
    public short getFirstIngredient() { return recipe != null ? recipe[0] : -1; }
    public short getSecondIngredient() { return recipe != null ? recipe[1] : -1; }
    public short getGemCost() { return recipe != null ? recipe[2] : -1; }
    public boolean isCollected() { return collected; }
    public boolean hasRecipe()   { return recipe != null; }
    public void setCollected(boolean s) { collected = s; }

    /**
     * Active means kind equals 4, the value read from the stream in load.
     */
    public boolean isActive() { return super.kind == 4; }
    public boolean isEnabled() { return super.enabled; }
    public void setEnabled(boolean e) { super.enabled = e; }

    /**
     * Drawing uses its own sprite once collected, or a fixed cell otherwise, and adds the disabled
     * overlay on top.
     */
    public void draw(Graphics g, int x, int y, int cellSize, int halfCell) {
        // centre the 14px icon inside the cell
        x += (cellSize - 14) >> 1;
        y += (cellSize - 14) >> 1;

        if (collected)
            IconCell.drawSprite(g, this, x, y, 20);
        else
            IconCell.drawCellAt(g, 1, 9, x, y, 20);
        if (!super.enabled)
            Item2.drawDisabledMark(g, x, y);
    }

} // ObjectState
