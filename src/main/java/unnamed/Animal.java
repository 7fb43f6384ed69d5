package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** 召唤物 */
public final class Animal extends Item2 implements Interactable, Drawable
{
	private ArmorType slot = null;
	/** 精灵品质等级 */
	private byte quality = -1;
	/** 精灵能力加成（包括性格） */
	private short bonus = 0;
	/** 精灵永久加成（包括性格） */
	private short extraBonus = 0;
	/** 精灵出征次数 */
	private byte useCount = 0;

	private Animal(ArmorType slot)
	{
		super((byte)22);
		this.slot = slot;
	}

	public static Animal create(ArmorType slot)
	{
		if(slot == null)
		{
			return null;
		}
		return new Animal(slot);
	}

	public final void load(DataInputStream dis)
	{
	}
	
	public final void save(DataOutputStream dos) throws IOException
	{
		/* 保存宠物序列化信息 */
		dos.writeByte(kind);
		dos.writeShort(slot.getSpriteIndex());
		dos.writeByte(quality);
		dos.writeShort(bonus);
		dos.writeShort(extraBonus);
		dos.writeByte(useCount);
	}
	
	public static Animal read(DataInputStream dis) throws IOException
	{
		/* 读取宠物信息 */
		short spriteIndex = dis.readShort();
		byte quality = dis.readByte();
		short bonus = dis.readShort();
		short extraBonus = dis.readShort();
		byte useCount = dis.readByte();
		ArmorType slot = GameResources.getSceneObject(spriteIndex);
		if(slot == null)
		{
			return null;
		}
		Animal pet = Animal.create(slot);
		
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
		return slot;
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
		this.quality = pet.quality;
		this.bonus = pet.bonus;
		this.extraBonus = pet.extraBonus;
	}

	public final byte getItemType()
	{
		return slot == null ? 1 : slot.getEvadeRate();
	}
	
	@Override
	public final short getSpriteIndex()
	{
		return slot == null ? -1 : slot.getSpriteIndex();
	}
	
	@Override
	public final String getName()
	{
		return slot == null ? "" : slot.getName();
	}
	
	@Override
	public final byte getNumber()
	{
		return slot == null ? -1 : slot.getNumber();
	}
	
	public final byte getPower()
	{
		return slot == null ? 0 : slot.getRank();
	}
	
	public final short getWeight()
	{
		return slot == null ? 0 : slot.getDefense();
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
		return slot == null ? 0 : slot.getCost();
	}
	
	@Override
	public final int getPrice()
	{
		if(slot == null)
		{
			return 0;
		}
		int missionMax = slot.getCost();
		if(Settings.reducedLimit)
		{
			return missionMax * 6/10;
		}
		return missionMax;
	}
	
	@Override
	public final void draw(Graphics g, int x, int y, int width, int height)
	{
		if(slot != null)
		{
			slot.draw(g, x, y, width, height);
			/* 标记召唤物是否被禁用 */
			if(!super.enabled)
			{
				Item2.drawIcon(g, x + (width - 14>>1),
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
		return slot == null ? 0 : slot.getMaxUses();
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
		return useCount >= (slot == null ? 0 : slot.getMaxUses());
	}
	
	/** 完成任务之后: 更新能力值，次数 */
	public final void setMission(Creature charecter)
	{
		this.useCount = (byte)Math.min(++this.useCount, getKind());
		this.quality = charecter.getVariant();
		this.bonus += charecter.getPower();
		if(charecter.hasBonus())
		{
			this.extraBonus += charecter.getBonus();
		}
	}
}
