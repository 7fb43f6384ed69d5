/*
 * A tile sheet bound to a TileMap: an image cut into a grid of equal tiles, a frame count, and a
 * transform code that sets how the grid is laid out in the image. draw turns a frame index into a
 * grid position under that transform and copies one tile from the image. lookupMapped reads
 * colorMap as groups of three bytes and returns the third byte of the first group whose first byte
 * matches.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTile
{
    public TileMap info;
    public String name;
    public Image image;
    public int frame;
    public int frameCount;
    public int tileWidth;
    public int tileHeight;
    public int transform;
    public int flags;
    public int columns;
    public int rows;
    public String label;
    public byte[] colorMap;
    
    /**
     * Every field is reset to its default before info is stored, so the tile starts with no image
     * and zero frames, and draw does nothing until the image and grid are filled in.
     */
    public ImageTile(final TileMap info) {
        this.info = null;
        this.name = null;
        this.image = null;
        this.frame = 0;
        this.frameCount = 0;
        this.tileWidth = 0;
        this.tileHeight = 0;
        this.transform = 0;
        this.flags = 0;
        this.columns = 0;
        this.rows = 0;
        this.label = "";
        this.colorMap = null;
        this.info = info;
    }
    
    public final void draw(final Graphics graphics, final int frame, final int unused, final int x, final int y) {
        if (this.image == null) {
            return;
        }
        // The frame is read as an unsigned byte, so -1 becomes 255, which is treated as an empty
        // tile and skips drawing.
        final int index = GameUtil.toUnsignedByte(frame);
        if (index == 255 || index >= this.frameCount) {
            return;
        }
        // map the frame index into the transformed tile sheet
        int mapped = 0;
        // Example with 4 columns and 3 rows, frame 5 (row 1, column 1): transform 1 gives
        // (3-1-1)*4+1 = 5, transform 2 gives 4+(3-1) = 6, and transforms 4 and 5 give 1*3+1 = 4.
        // Unknown codes fall back to the plain index.
        switch (this.transform) {
            default: {
                mapped = index;
                break;
            }
            case 0: {
                mapped = index;
                break;
            }
            case 1: {
                mapped = (this.rows - 1 - index / this.columns) * this.columns + index % this.columns;
                break;
            }
            case 2: {
                mapped = index / this.columns * this.columns + (this.columns - 1 - index % this.columns);
                break;
            }
            case 3: {
                mapped = (this.rows - index / this.columns - 1) * this.columns + (this.columns - 1 - index % this.columns);
                break;
            }
            case 6: {
                mapped = index % this.columns * this.rows + (this.rows - 1 - index / this.columns);
                break;
            }
            case 7: {
                mapped = (this.columns - 1 - index % this.columns) * this.rows + (this.rows - 1 - index / this.columns);
                break;
            }
            case 4:
            case 5: {
                mapped = index % this.columns * this.rows + index / this.columns;
                break;
            }
        }
        final int rowLength;
        // Transforms 4 to 7 use a transposed layout, so a row of the source sheet holds rows tiles
        // instead of columns.
        if (this.transform == 5 || this.transform == 6 || this.transform == 7 || this.transform == 4) {
            rowLength = this.rows;
        }
        else {
            rowLength = this.columns;
        }
        int srcX = mapped % rowLength * this.tileWidth;
        if (this.transform == 2 || this.transform == 6 || this.transform == 7 || this.transform == 3) {
            srcX -= 0;
        }
        // The source rectangle is the mapped grid cell multiplied by the tile size; for example,
        // mapped 6 with a row length of 4 and 16 pixel tiles gives x 32, y 16.
        final int srcY = mapped / rowLength * this.tileHeight;
        try {
            GameUtil.drawImageRegion(graphics, this.image, srcX, srcY, this.tileWidth, this.tileHeight, this.transform, x, y, 36);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns 0 when there is no map, when the map is shorter than one group, or when no key
     * matches; for example, a map of {5, a, 9} with frame 5 returns 9. Keys are signed bytes, so
     * only frames from -128 to 127 can match.
     */
    public final byte lookupMapped(final int frame) {
        if (this.colorMap == null || this.colorMap.length < 3) {
            return 0;
        }
        byte result = 0;
        int i = 0;
        while (i < this.colorMap.length) {
            if (this.colorMap[i] == frame) {
                result = this.colorMap[i + 2];
                break;
            }
            i += 3;
        }
        return result;
    }
}
