package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An item of kind 21 that wraps a Consumable type with its own bonus stat, bonuses and uses.
 */
public final class Weapon extends Item2 implements Interactable, Drawable
{
	private Consumable type = null;
	private byte bonusStat = -1;
	private short bonus = 0;
	private short extraBonus = 0;
	private byte useCount = 0;
	
	private Weapon(Consumable t)
	{
		super((byte) 21);
		type = t;
	}

	public static Weapon create(Consumable t)
	{
		if (t == null)
			return null;
		return new Weapon(t);
	}
	
	public final void load(DataInputStream in)
	{
	}
	
	public final void save(DataOutputStream out) throws IOException
	{
		// Field order is kind, sprite index, bonus stat, bonus, extra bonus, uses. read expects the same
		// fields after the kind byte.
		out.writeByte(kind);
		out.writeShort(type.getSpriteIndex());
		out.writeByte(bonusStat);
		out.writeShort(bonus);
		out.writeShort(extraBonus);
		out.writeByte(useCount);
	}
	
	/**
	 * Reads a consumable written by save, without its kind byte.
	 * @param in The stream to read from.
	 * @return The consumable, or null if its type is unknown.
	 * @throws IOException
	 */
	public static Weapon read(DataInputStream in) throws IOException
	{
		short typeId = in.readShort();
		byte bonusStat = in.readByte();
		short bonus = in.readShort();
		short extraBonus = in.readShort();
		byte useCount = in.readByte();
		
		// Every field is read before the lookup, so an unknown type still consumes its whole
		// record and the stream stays aligned.
		Consumable type = GameResources.getConsumable(typeId);
		if (type == null)
			return null;
		Weapon instance = new Weapon(type);
		instance.bonusStat = bonusStat;
		instance.bonus = bonus;
		instance.extraBonus = extraBonus;
		instance.useCount = useCount;
		return instance;
	}
	
	//=== Methods specific to consumable =====================================//
	
	public final Consumable getItem()
	{
		return type;
	}

	public final short getSpriteIndex()
	{
		if (type == null)
			return -1;
		return type.getSpriteIndex();
	}

	public final String getName()
	{
		if (type == null)
			return "";
		return type.getName();
	}

	public final byte getNumber()
	{
		if (type == null)
			return -1;
		return type.getNumber();
	}

	public final short getAttack()
	{
		if (type == null)
			return 0;
		return type.getAttack();
	}

	public final byte getCritChance()
	{
		if (type == null)
			return 0;
		return type.getCritChance();
	}
	
	public final byte getRank()
	{
		if (type == null)
			return 0;
		return type.getRank();
	}
	
	public final byte getEffect()
	{
		return bonusStat;
	}
	
	public final short getCurrent()
	{
		return bonus;
	}
	
	public final short getMax()
	{
		return extraBonus;
	}
	
	public final void copyFrom(Weapon other)
	{
		// useCount and type are not copied.
		bonusStat = other.bonusStat;
		bonus = other.bonus;
		extraBonus = other.extraBonus;
	}
	
	public final byte getHitRate()
	{
		if (type == null)
			return 1;
		return type.getHitRate();
	}
	
	//== Interface implementation ============================================//
	
	/**
	 * Determines if the weapon has been given a stat to raise.
	 */
	public final boolean hasEffect()
	{
		// A bonusStat of -1 means unassigned.
		if (bonusStat != -1)
			return true;
		return false;
	}

	public final boolean canUse()
	{
		return true;
	}
	
	public final boolean isSellable()
	{
		return true;
	}
	
	public final int getBaseValue()
	{
		if (type == null)
			return 0;
		return type.getCost();
	}
	
	public final int getPrice()
	{
		if (type == null)
			return 0;
		int stack = type.getCost();
		// Compact mode keeps 60% rounded down, so 25 becomes 15.
		if (Settings.compactMode)
			stack = (stack * 6) / 10;
		return stack;
	}
	
	//== Drawable ============================================================//

	public final boolean isEnabled()
	{
		return enabled;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final void draw(Graphics g, int x, int y, int width, int height)
	{
		if (type != null)
		{
			// The disabled icon is 14 pixels, offset by half the spare width.
			type.draw(g, x, y, width, height);
			// Mark as disabled
			if (!enabled)
				Item2.drawDisabledMark(g, x + ((width - 14) >> 1), y + ((width - 14) >> 1));
		}
	}
	
	//== Uses ================================================================//
	
	public final byte getKind()
	{
		if (type == null)
			return 0;
		return type.getMaxUses();
	}
	
	public final byte getDirection()
	{
		return useCount;
	}
	
	public final boolean isActive()
	{
		// With a bonus of 0, this is true from the start.
		if (useCount >= (type == null ? 0 : type.getMaxUses()))
			return true;
		return false;
	}
	
	public final void setMission(Creature unit)
	{
		// Uses are capped at getKind(), so bonus 3 counts 1, 2, 3, 3.
		useCount = (byte)Math.min(useCount + 1, getKind());
		bonusStat = unit.getVariant();
		bonus += unit.getPower();
		if (unit.hasBonus())
			extraBonus += unit.getBonus();
	}
}
