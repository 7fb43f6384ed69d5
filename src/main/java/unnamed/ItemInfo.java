package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** item record read from data (name/desc/power/defense/gold/gems). */
public final class ItemInfo {

	private byte type = -1;
	private String name;
	private String description;
	private short gold;
	private short defense;
	private short power;
	private byte gems;

	/**
	 * Field order on disk is type, gems, name, description, power, defense, gold; reading must
	 * keep this order.
	 */
	public final void read(DataInputStream in) throws IOException {
		type = in.readByte();
		gems = in.readByte();
		name = in.readUTF();
		description = in.readUTF();
		power = in.readShort();
		defense = in.readShort();
		gold = in.readShort();
	}

	// getters
	public final byte getType() { return type; }
	public final String getName() { return name; }
	public final String getDescription() { return description; }
	public final short getPower() { return power; }
	public final short getDefense() { return defense; }

	public final void applyToPlayer() {
		Game.instance.addGold(gold);
		Game.instance.addGems(gems);
	}

	/**
	 * Returns null when there is neither gold nor gems to give. Builds into the shared
	 * GameUtil.buffer, so the result must be turned into a string before the buffer is used again.
	 */
	public final String describe() {
		if (gold <= 0 && gems <= 0) {
			return null;
		}
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		GameUtil.buffer.append(TextTable.getText(44));
		if (gold > 0) {
			GameUtil.buffer.append(gold);
			GameUtil.buffer.append(TextTable.getText(38));
		}
		if (gems > 0) {
			GameUtil.buffer.append(gems);
			GameUtil.buffer.append(TextTable.getText(22));
		}
		return GameUtil.buffer.toString();
	}
}
