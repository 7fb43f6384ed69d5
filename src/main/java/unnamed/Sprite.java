/*
 * A save-slot card holding a 50x50 thumbnail, a level, a save time down to the minute and a lock
 * flag. toBytes and readFrom share one big-endian layout, and paint draws the thumbnail with three
 * rows of digits beside it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 存档卡：存档时的缩略图、主角等级和存档时间 */
public final class Sprite implements Tables
{
	/** 存档时的缩略图 */
	private Image image = null;

	/** 等级 */
	private int level = 0;
	/** 存档年份 */
	private int year;
	/** 存档月份 */
	private int month;
	/** 存档日期 */
	private int day;
	/** 存档小时 */
	private int hour;
	/** 存档分钟 */
	private int minute;

	/** 是否锁定 */
	private boolean locked = false;
	
	public Sprite()
	{
	}
	
	/** 存档卡，包含缩略图、等级和存档时间 */
	public Sprite(Image icon, int level, int[] data, boolean locked)
	{
		this.image = icon;
		this.level = level;
		// data must hold at least five values in the order year, month, day, hour, minute.
		this.year = data[0];
		this.month = data[1];
		this.day = data[2];
		this.hour = data[3];
		this.minute = data[4];
		this.locked = locked;
	}
	
	/** 序列化存档卡 */
	public final byte[] toBytes()
	{
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int colorCount = 0;
		int[] colors = null;
		try
		{
			/* 缩略图 */
			if(image != null)
			{
				// The pixel block is fixed at 2500 ints read as 50 rows with scan length 50, so
				// the record is 4 + 10000 + 24 + 1 = 10029 bytes with a thumbnail and 29 without;
				// a smaller image makes getRGB throw and the method return null.
				colorCount = 2500;
				colors = new int[2500];
				image.getRGB(colors, 0, 50, 0, 0, 50, 50);
			}
			/* 图标色彩数 */
			dos.writeInt(colorCount);
			if(colorCount > 0)
			{
				/* 图标色彩空间 */
				for(int i=0; i<2500; i++)
				{
					dos.writeInt(colors[i]);
				}
			}

			/* 等级 */
			dos.writeInt(level);
			/* 年 */
			dos.writeInt(year);
			/* 月 */
			dos.writeInt(month);
			/* 日 */
			dos.writeInt(day);
			/* 时 */
			dos.writeInt(hour);
			/* 分 */
			dos.writeInt(minute);

			/* 是否锁定 */
			dos.writeBoolean(locked);
			
			/* 获得存档卡数据 */
			data = baos.toByteArray();
		}
		catch(Exception e)
		{
			return data;
		}
		finally
		{
			GameUtil.closeStream(baos);
			GameUtil.closeStream(dos);
		}
		return data;
	}

	/** 读取存档卡 */
	public final boolean readFrom(DataInputStream dis)
	{
		try
		{
			/* 读取图标 */
			/* 图标色彩数 */
			int colorCount = dis.readInt();
			// The count sets the array size, but the image is always built as 50x50, so
			// createRGBImage needs at least 2500 values; any failure, including a short stream,
			// returns false with fields possibly half updated.
			if(colorCount > 0)
			{
				/* 图标色彩空间 */
				int[] iconColors = new int[colorCount];
				for(int i=0; i<iconColors.length; i++)
				{
					iconColors[i] = dis.readInt();
				}
				this.image = Image.createRGBImage(iconColors, 50, 50, false);
			}
			/* 读取等级和存档时间 */
			/* 等级 */
			this.level = dis.readInt();
			/* 年 */
			this.year = dis.readInt();
			/* 月 */
			this.month = dis.readInt();
			/* 日 */
			this.day = dis.readInt();
			/* 时 */
			this.hour = dis.readInt();
			/* 分 */
			this.minute = dis.readInt();

			/* 是否锁定 */
			this.locked = dis.readBoolean();
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}

	/** 绘制存档卡 */
	public final void paint(Graphics g, int offsetX, int offsetY, boolean isSelected)
	{
		/* 图标位置 */
		int iconX = offsetX + 4;
		int iconY = offsetY;
		
		/* 缩略图底框 */
		if(this.image != null)
		{
			if(isSelected)
			{
				// The 52x52 box sits one pixel outside a 50x50 thumbnail, giving a one-pixel
				// border: black when selected, the button palette colour otherwise.
				GameUtil.fillRectColor(g, 0x000000, iconX-1, iconY-1, 52, 52);
			}
			else
			{
				GameUtil.fillRectColor(g, Palette.paletteButton[0], iconX-1, iconY-1, 52, 52);
			}
		}

		/* 绘制缩略图, 右侧为等级和时间的起点 */
		int infoX = iconX + GameUtil.drawImageWidth(g, this.image, iconX, iconY, 20) + 2;
		
		/* 星级图标 */
		int levelX = infoX + GameUtil.drawImageWidth(g, GameResources.hudImage, infoX, iconY, 20);
		/* 数字相对图标行的垂直居中偏移 */
		int numberOffsetY = GameResources.hudImage.getHeight() - GameResources.bgImage.getHeight() >> 1;
		// numberOffsetY is (hudImage height - bgImage height) >> 1, since subtraction binds
		// tighter than the shift; heights 16 and 8 give 4, centring the digits on the icon row.
		levelX += 2;
		/* 绘制等级 */
		GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, this.level, levelX, iconY + numberOffsetY, 20);
		
		/* 换行 */
		int rowY = iconY + (GameResources.hudImage.getHeight() + 2);
		// Each draw call returns the width it used, which advances x; row two shows year, month
		// and day with frame 14 between them, and row three shows hour and minute with frame 16.
		int x = infoX + GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, this.year, infoX, rowY + numberOffsetY, 20);
		x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, rowY + numberOffsetY, 20);
		x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, this.month, x, rowY + numberOffsetY, 20);
		x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, rowY + numberOffsetY, 20);
		GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, this.day, x, rowY + numberOffsetY, 20);
		
		/* 换行 */
		rowY += GameResources.hudImage.getHeight() + 2;
		x = infoX + GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, this.hour, infoX, rowY + numberOffsetY, 20);
		x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 16, x, rowY + numberOffsetY, 20);
		GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, this.minute, x, rowY + numberOffsetY, 20);
	}

	/** 图片资源清空 */
	public final void clearImage()
	{
		// Afterwards toBytes writes a zero colour count and paint skips the thumbnail frame.
		this.image = null;
	}
}
