package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An item of kind 21 that wraps a Consumable type with its own slot, ammo, charge and uses.
 */
public final class Weapon extends Item2 implements Interactable, Drawable
{
	private Consumable type = null;
	private byte slot = -1;
	private short ammo = 0;
	private short charge = 0;
	private byte uses = 0;
	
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
		// Field order is kind, sprite index, slot, ammo, charge, uses. read expects the same
		// fields after the kind byte.
		out.writeByte(kind);
		out.writeShort(type.getSpriteIndex());
		out.writeByte(slot);
		out.writeShort(ammo);
		out.writeShort(charge);
		out.writeByte(uses);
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
		byte groupId = in.readByte();
		short ammo = in.readShort();
		short charge = in.readShort();
		byte uses = in.readByte();
		
		// Every field is read before the lookup, so an unknown type still consumes its whole
		// record and the stream stays aligned.
		Consumable type = GameResources.getConsumable(typeId);
		if (type == null)
			return null;
		Weapon instance = new Weapon(type);
		instance.slot = groupId;
		instance.ammo = ammo;
		instance.charge = charge;
		instance.uses = uses;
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

	public final short getMaxCharge()
	{
		if (type == null)
			return 0;
		return type.getValue();
	}

	public final byte getMaxAmmo()
	{
		if (type == null)
			return 0;
		return type.getStack();
	}
	
	public final byte getMaxLevel()
	{
		if (type == null)
			return 0;
		return type.getCooldown();
	}
	
	public final byte getEffect()
	{
		return slot;
	}
	
	public final short getCurrent()
	{
		return ammo;
	}
	
	public final short getMax()
	{
		return charge;
	}
	
	public final void copyFrom(Weapon byteX)
	{
		// uses and type are not copied.
		slot = byteX.slot;
		ammo = byteX.ammo;
		charge = byteX.charge;
	}
	
	public final byte getStackSize()
	{
		if (type == null)
			return 1;
		return type.getRange();
	}
	
	//== Interface implementation ============================================//
	
	/**
	 * Determines if the consumable type has been assigned to a slot.
	 */
	public final boolean hasEffect()
	{
		// A slot of -1 means unassigned.
		if (slot != -1)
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
		return type.getQuantity();
	}
	
	public final int getPrice()
	{
		if (type == null)
			return 0;
		int stack = type.getQuantity();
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
				Item2.drawIcon(g, x + ((width - 14) >> 1), y + ((width - 14) >> 1));
		}
	}
	
	//== Uses ================================================================//
	
	public final byte getKind()
	{
		if (type == null)
			return 0;
		return type.getBonus();
	}
	
	public final byte getDirection()
	{
		return uses;
	}
	
	public final boolean isActive()
	{
		// With a bonus of 0, this is true from the start.
		if (uses >= (type == null ? 0 : type.getBonus()))
			return true;
		return false;
	}
	
	public final void setMission(Creature unit)
	{
		// Uses are capped at getKind(), so bonus 3 counts 1, 2, 3, 3.
		uses = (byte)Math.min(uses + 1, getKind());
		slot = unit.getVariant();
		ammo += unit.getPower();
		if (unit.hasBonus())
			charge += unit.getBonus();
	}
}
