/*
 * Base for objects placed on the map; it reads their shared fields from a stream, while subclasses
 * handle serialization and extra data. Positions are stored in tiles and kept in pixels.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class MapObject extends AnimatedSprite {
	public int tileX = 0;
	public int tileY = 0;
	public int spriteIndex = -1;
	public byte kind = -1;
	public boolean passable = false;
	public boolean enabled = true;
	public int power = 0;
	// Saved animation (id, frame, loop limit, mirroring) that the map re-applies after a restore.
	public int direction = -1;
	public int animFrame = 0;
	public int animSpeed = -1;
	public boolean flipped = false;

	public MapObject(byte type) {
		super(type);
	}

    public abstract byte[] serialize();

	public abstract void parseExtra( DataInputStream in );

	public void load(DataInputStream in) throws IOException {
        targetId = in.readShort();
        label = in.readUTF();
        // Stored tile coordinates are multiplied by TileMap.TILE, so a stored 3 becomes 3 * TILE
        // pixels.
        posX = in.readShort() * TileMap.TILE;
        posY = in.readShort() * TileMap.TILE;
        visible = in.readByte() == 1;
        enabled = in.readByte() == 1;
		setLevel(in.readByte());
		// An object starts active only when its level is 0.
		active = level == 0;
		// One byte and two shorts are read and discarded so the stream stays aligned for whatever
		// reads next.
		in.readByte(); // Skip
		in.readShort();
		in.readShort();
		// Tile coordinates are computed again from the pixel position just set.
		tileX = getTileX();
		tileY = getTileY();
	}
}
