/*
 * Abstract base for inventory items: it holds an on/off flag, requires subclasses to load and save
 * their own state, and supplies defaults (not usable, not sellable, zero price and value) that
 * subclasses override.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/** 道具物品属性基类 */
public abstract class Item2 extends IconCell
{
	/** 是否启用效果 */
	protected boolean enabled = true;

	/** 道具基类，定义道具的基本属性和接口 */
	public Item2(byte type)
	{
		kind = type;
	}

	/** 读取道具状态数据 */
	public abstract void load(DataInputStream dis) throws IOException;
	/** 保存道具状态数据 */
	public abstract void save(DataOutputStream dos) throws IOException;

	/* 用于子类调用, 读取道具基本属性 */
	protected final void readBase(DataInputStream dis) throws IOException
	{
		// Reads sprite index, name and number in this fixed order; resolveDrawMode runs only after
		// all three are set.
		this.spriteIndex = dis.readShort();
		this.name = dis.readUTF();
		this.number = dis.readByte();
		
		this.resolveDrawMode();
	}

	/** 道具(工具等)是否被启用(开关) */
	public boolean isEnabled()
	{
		return enabled;
	}

	/** 设置道具是否启用(开关) */
	public void setEnabled(boolean flag)
	{
		this.enabled = flag;
	}
	
	/** 道具是否可用 */
	public boolean canUse()
	{
		return false;
	}
	
	/** 道具是否可叠加 */
	public boolean isSellable()
	{
		return false;
	}
	
	/** 道具购买价格(商店按此出售) */
	public int getPrice()
	{
		return 0;
	}
	
	public int getBaseValue()
	{
		return 0;
	}
	
	/** 道具禁用标记 */
	public static void drawDisabledMark(Graphics g, int x, int y)
	{
		IconCell.drawCellAt(g, 1, 7, x, y, 20);
	}
}
