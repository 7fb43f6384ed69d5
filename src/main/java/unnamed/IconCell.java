/*
 * Draws a 14x14 icon cell chosen by number from one of three icon sheets. Sheets 113, 114 and 115
 * are picked by looking up kind in the Tables arrays. resolveDrawMode runs lazily from draw, and
 * the cell coordinates are cached after first use. drawCellAt draws a given cell number from sheet
 * 113 without an instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class IconCell implements Tables {
    protected short spriteIndex = -1;
    public byte kind = -1;
    protected String name = "";
    public byte number = -1;
    /**
     * 1, 2 or 3 select images 113, 114 or 115. A value of 0 or less means not yet resolved.
     */
    private byte drawMode = (byte)-1;
    private int cellXCache = -1;
    private int cellYCache = -1;

    public short getSpriteIndex() {
        return this.spriteIndex;
    }

    public String getName() {
        return this.name;
    }

    public byte getNumber() {
        return this.number;
    }

    // icon sheets hold 10 cells of 14x14 pixels per row
    private int cellX() {
        // Cached on first call. For example, number 23 gives (22 % 10) * 14 = 28, and cellY gives
        // (22 / 10) * 14 = 28. A later change to number is not reflected.
        if(this.cellXCache == -1) {
            this.cellXCache = (this.getNumber() - 1) % 10 * 14;
        }
        return this.cellXCache;
    }

    private int cellY() {
        if(this.cellYCache == -1) {
            this.cellYCache = (this.getNumber() - 1) / 10 * 14;
        }
        return this.cellYCache;
    }

    public final void resolveDrawMode() {
        boolean found = false;
        if(Tables.values != null) {
            int index;
            for(index = Tables.values.length - 1; index >= 0; index--) {
                if(this.kind == Tables.values[index]) {
                    found = true;
                    break;
                }
            }
        }
        // Tables.values is searched first, then indexB, then indexC, and the first match decides
        // the mode.
        if(found) {
            this.drawMode = 1;
        } else {
            
            if(Tables.indexB != null) {
                int index;
                for(index = Tables.indexB.length - 1; index >= 0; index--) {
                    if(this.kind == Tables.indexB[index]) {
                        found = true;
                        break;
                    }
                }
            }
            if(found) {
                this.drawMode = 2;
            } else {
                found = false;
                if(Tables.indexC != null) {
                    int index;
                    for(index = Tables.indexC.length - 1; index >= 0; index--) {
                        if(this.kind == Tables.indexC[index]) {
                            found = true;
                            break;
                        }
                    }
                }
                if(found) {
                    // When kind is in none of the arrays, drawMode stays -1. draw then retries the
                    // lookup on every call and uses the default sheet.
                    this.drawMode = 3;
                }
            }
        }
    }

    public void draw(Graphics graphics, int x, int y, int anchor) {
        // Numbers below 1 have no cell and draw nothing.
        if(-1 + this.getNumber() < 0) {
            return;
        }
        if(this.drawMode <= 0) {
            this.resolveDrawMode();
        }
        switch(this.drawMode) {
            case 1:
                GameUtil.drawImageRegion(graphics, Game.getImage(113), this.cellX(), this.cellY(), 14, 14, 0, x, y, anchor);
                break;
            case 2:
                GameUtil.drawImageRegion(graphics, Game.getImage(114), this.cellX(), this.cellY(), 14, 14, 0, x, y, anchor);
                break;
            case 3:
                GameUtil.drawImageRegion(graphics, Game.getImage(115), this.cellX(), this.cellY(), 14, 14, 0, x, y, anchor);
                break;
            default:
                GameUtil.drawImageRegion(graphics, Game.getImage(113), this.cellX(), this.cellY(), 14, 14, 0, x, y, anchor);
        }
    }

    public static void drawSprite(Graphics graphics, IconCell cell, int x, int y, int anchor) {
        if(cell == null) {
            return;
        }
        cell.draw(graphics, x, y, anchor);
    }

    public static void drawCellAt(Graphics graphics, int unused, int cellNumber, int x, int y, int anchor) {
        if(-1 + cellNumber < 0) {
            return;
        }
        int sourceX = (-1 + cellNumber) % 10 * 14;
        int sourceY = (-1 + cellNumber) / 10 * 14;
        // Always draws from sheet 113 with anchor 0x14 (Graphics TOP | LEFT).
        GameUtil.drawImageRegion(graphics, Game.getImage(113), sourceX, sourceY, 14, 14, 0, x, y, 0x14);
    }
}
