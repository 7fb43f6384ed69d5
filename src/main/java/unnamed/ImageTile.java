package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile sheet that draws one frame, remapping the frame index for the sprite transform used when
 * drawing.
 */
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
    
    public final void draw(final Graphics graphics, final int n, final int n2, final int x, final int y) {
        if (this.image == null) {
            return;
        }
        final int toUnsignedByte = GameUtil.toUnsignedByte(n);
        // Frame 255 means no tile and draws nothing, as do frames beyond frameCount.
        if (toUnsignedByte == 255 || toUnsignedByte >= this.frameCount) {
            return;
        }
        // map the frame index into the transformed tile sheet
        int n3 = 0;
        switch (this.transform) {
            default: {
                n3 = toUnsignedByte;
                break;
            }
            case 0: {
                n3 = toUnsignedByte;
                break;
            }
            case 1: {
                // Transforms 1, 2 and 3 mirror the row, the column or both. Example: 4 columns, 3
                // rows, frame 5 under transform 1 gives (3 - 1 - 1) * 4 + 1 = 5.
                n3 = (this.rows - 1 - toUnsignedByte / this.columns) * this.columns + toUnsignedByte % this.columns;
                break;
            }
            case 2: {
                n3 = toUnsignedByte / this.columns * this.columns + (this.columns - 1 - toUnsignedByte % this.columns);
                break;
            }
            case 3: {
                n3 = (this.rows - toUnsignedByte / this.columns - 1) * this.columns + (this.columns - 1 - toUnsignedByte % this.columns);
                break;
            }
            case 6: {
                n3 = toUnsignedByte % this.columns * this.rows + (this.rows - 1 - toUnsignedByte / this.columns);
                break;
            }
            case 7: {
                n3 = (this.columns - 1 - toUnsignedByte % this.columns) * this.rows + (this.rows - 1 - toUnsignedByte / this.columns);
                break;
            }
            case 4:
            case 5: {
                // Transforms 4 to 7 swap axes, so rows become the row length of the index, as
                // selected below.
                n3 = toUnsignedByte % this.columns * this.rows + toUnsignedByte / this.columns;
                break;
            }
        }
        final int rowLength;
        if (this.transform == 5 || this.transform == 6 || this.transform == 7 || this.transform == 4) {
            rowLength = this.rows;
        }
        else {
            rowLength = this.columns;
        }
        int n4 = n3 % rowLength * this.tileWidth;
        if (this.transform == 2 || this.transform == 6 || this.transform == 7 || this.transform == 3) {
            final int tileWidth2 = this.tileWidth;
            n4 -= 0;
        }
        final int n5 = n3 / rowLength * this.tileHeight;
        final int tileWidth = this.tileWidth;
        final int tileHeight = this.tileHeight;
        try {
            // Anchor 36 is bottom and left, so x and y give the tile's lower left corner; drawing
            // errors are swallowed so a bad region skips the tile.
            GameUtil.drawImageRegion(graphics, this.image, n4, n5, tileWidth, tileHeight, this.transform, x, y, 36);
        }
        catch (Exception ex) {}
    }
    
    public final byte lookupMapped(final int n) {
        // colorMap holds triples: the match key at position 0 and the result at position 2. A key
        // that is not found, or a map shorter than one triple, yields 0.
        if (this.colorMap == null || this.colorMap.length < 3) {
            return 0;
        }
        byte b = 0;
        int i = 0;
        while (i < this.colorMap.length) {
            if (this.colorMap[i] == n) {
                // A trailing incomplete triple whose key matches would read past the array and
                // throw.
                b = this.colorMap[i + 2];
                break;
            }
            i += 3;
        }
        final byte b2 = b;
        return b2;
    }
}
