package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** item record read from data (name/desc/power/defense/count/level). */
public final class ItemInfo {

	private byte type = -1;
	private String name;
	private String description;
	private short count;
	private short defense;
	private short power;
	private byte level;

	/**
	 * Field order on disk is type, level, name, description, power, defense, count; reading must
	 * keep this order.
	 */
	public final void read(DataInputStream in) throws IOException {
		type = in.readByte();
		level = in.readByte();
		name = in.readUTF();
		description = in.readUTF();
		power = in.readShort();
		defense = in.readShort();
		count = in.readShort();
	}

	// getters
	public final byte getType() { return type; }
	public final String getName() { return name; }
	public final String getDescription() { return description; }
	public final short getPower() { return power; }
	public final short getDefense() { return defense; }

	public final void applyToPlayer() {
		Game.instance.addGold(count);
		Game.instance.addGems(level);
	}

	/**
	 * Returns null when there is neither a count nor a level to show. Builds into the shared
	 * GameUtil.buffer, so the result must be turned into a string before the buffer is used again.
	 */
	public final String describe() {
		if (count <= 0 && level <= 0) {
			return null;
		}
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		GameUtil.buffer.append(TextTable.getText(44));
		if (count > 0) {
			GameUtil.buffer.append(count);
			GameUtil.buffer.append(TextTable.getText(38));
		}
		if (level > 0) {
			GameUtil.buffer.append(level);
			GameUtil.buffer.append(TextTable.getText(22));
		}
		return GameUtil.buffer.toString();
	}
}
