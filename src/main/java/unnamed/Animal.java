/*
 * Turns an ArmorType template into an inventory item with its own quality, two accumulated bonus
 * totals and a use count. Template data such as name, sprite, cost and use limit is read through
 * on each call, while setMission updates the per-instance values and save and read carry them
 * through a data stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** 召唤物 */
public final class Animal extends Item2 implements Interactable, Drawable
{
	/**
	 * While this is null every template-backed getter returns a fallback (-1, 0, 1 or an empty
	 * string); create refuses a null template.
	 */
	private ArmorType template = null;
	/** 精灵品质等级 */
	private byte quality = -1;
	/** 精灵能力加成（包括性格） */
	private short bonus = 0;
	/** 精灵永久加成（包括性格） */
	private short extraBonus = 0;
	/** 精灵出征次数 */
	private byte useCount = 0;

	private Animal(ArmorType template)
	{
		super((byte)22);
		this.template = template;
	}

	public static Animal create(ArmorType template)
	{
		if(template == null)
		{
			return null;
		}
		return new Animal(template);
	}

	public final void load(DataInputStream dis)
	{
	}
	
	public final void save(DataOutputStream dos) throws IOException
	{
		/* 保存宠物序列化信息 */
		dos.writeByte(kind);
		dos.writeShort(template.getSpriteIndex());
		dos.writeByte(quality);
		dos.writeShort(bonus);
		dos.writeShort(extraBonus);
		dos.writeByte(useCount);
	}
	
	/**
	 * Reads in save's order from the sprite index on, so the leading kind byte must already be
	 * consumed; every field is read before the lookup, keeping the stream aligned when an unknown
	 * sprite yields null.
	 */
	public static Animal read(DataInputStream dis) throws IOException
	{
		/* 读取宠物信息 */
		short spriteIndex = dis.readShort();
		byte quality = dis.readByte();
		short bonus = dis.readShort();
		short extraBonus = dis.readShort();
		byte useCount = dis.readByte();
		ArmorType template = GameResources.getSceneObject(spriteIndex);
		if(template == null)
		{
			return null;
		}
		Animal pet = Animal.create(template);
		
		/* 恢复初始化信息 */
		pet.quality = quality;
		pet.bonus = bonus;
		pet.extraBonus = extraBonus;
		pet.useCount = useCount;

		/* 返回序列化后的召唤物 */
		return pet;
	}
	
	public final ArmorType getItem()
	{
		return template;
	}
	
	public final byte getEffect()
	{
		return quality;
	}
	
	public final short getCurrent()
	{
		return bonus;
	}
	
	public final short getMax()
	{
		return extraBonus;
	}
	
	/** 复制相关累积数据 */
	public final void copyFrom(Animal pet)
	{
		// useCount is not copied, so the target keeps its own mission count.
		this.quality = pet.quality;
		this.bonus = pet.bonus;
		this.extraBonus = pet.extraBonus;
	}

	public final byte getItemType()
	{
		return template == null ? 1 : template.getEvadeRate();
	}
	
	@Override
	public final short getSpriteIndex()
	{
		return template == null ? -1 : template.getSpriteIndex();
	}
	
	@Override
	public final String getName()
	{
		return template == null ? "" : template.getName();
	}
	
	@Override
	public final byte getNumber()
	{
		return template == null ? -1 : template.getNumber();
	}
	
	public final byte getPower()
	{
		return template == null ? 0 : template.getRank();
	}
	
	public final short getWeight()
	{
		return template == null ? 0 : template.getDefense();
	}
	
	/** 召唤物可用 */
	@Override
	public final boolean canUse()
	{
		return true;
	}
	
	/** 召唤物是消耗品 */
	@Override
	public final boolean isSellable()
	{
		return true;
	}
	
	@Override
	public final int getBaseValue()
	{
		return template == null ? 0 : template.getCost();
	}
	
	@Override
	public final int getPrice()
	{
		if(template == null)
		{
			return 0;
		}
		// Multiplying first keeps precision in int arithmetic: cost 125 gives 750/10 = 75, cost 7
		// gives 42/10 = 4.
		int max = template.getCost();
		if(Settings.reducedLimit)
		{
			return max * 6/10;
		}
		return max;
	}
	
	@Override
	public final void draw(Graphics g, int x, int y, int width, int height)
	{
		if(template != null)
		{
			template.draw(g, x, y, width, height);
			/* 标记召唤物是否被禁用 */
			if(!super.enabled)
			{
				// Both offsets are (width - 14) >> 1, derived from width even for y; width 30 puts
				// the mark 8 pixels right of and below the corner.
				Item2.drawDisabledMark(g, x + (width - 14>>1),
						y + (width - 14>>1));
			}
		}
	}
	
	@Override
	public final boolean isEnabled()
	{
		return super.enabled;
	}
	
	@Override
	public final void setEnabled(boolean flag)
	{
		super.enabled = flag;
	}
	
	/** 获取召唤物的最大驱动次数 */
	public final byte getKind()
	{
		return template == null ? 0 : template.getMaxUses();
	}
	
	/** 获取召唤物使用次数 */
	public final byte getDirection()
	{
		return useCount;
	}
	
	/** 召唤物是否具有能力值 */
	public final boolean hasEffect()
	{
		return quality != -1;
	}

	/** 召唤物使用次数是否已达上限 */
	public final boolean isActive()
	{
		// With no template the limit is 0, so this reports true.
		return useCount >= (template == null ? 0 : template.getMaxUses());
	}
	
	/** 完成任务之后: 更新能力值，次数 */
	public final void setMission(Creature creature)
	{
		// Increments then clamps to the template's max uses, so with max 3 a count of 3 stays 3;
		// quality is replaced while both bonus totals keep adding.
		this.useCount = (byte)Math.min(++this.useCount, getKind());
		this.quality = creature.getVariant();
		this.bonus += creature.getPower();
		if(creature.hasBonus())
		{
			this.extraBonus += creature.getBonus();
		}
	}
}
