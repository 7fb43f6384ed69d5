/*
 * A one-line label that paints text over a coloured box and, when the text is wider than the box's
 * inner area, scrolls it back and forth by one pixel per paint call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** 滚动标签 */
public final class ScrollingLabel3 extends Widget2
{
	/** 文字 */
	private String text = null;
	/** 是否显示 */
	private boolean showing = false;
	/** 文字缓动(true: <--; false:-->) */
	private boolean scrollForward = true;
	/** 文字是否溢出窗口 */
	private boolean overflows = false;

	/** 滚动偏移 */
	private int scrollOffset = 0;
	/** 文字宽度 */
	private int textWidth = 0;
	
	public ScrollingLabel3()
	{
		super(4);
	}
	
	/** 设置文字 */
	public final void setText(String str)
	{
		this.overflows = false;
		this.scrollOffset = 0;
		this.text = str;
		if(this.text == null)
		{
			return;
		}
		
		/* 检测窗口空间画不下时, 自动缓动 */
		this.textWidth = GameUtil.font.stringWidth(this.text);
		// The inner text area is width minus 6 pixels of padding on each side; the check uses the
		// width at the time of the call, and scrollForward keeps its old value.
		this.overflows = this.textWidth > super.width - 12;
	}
	
	public final String getText()
	{
		return text;
	}

	/** 设置为显示或隐藏 */
	public final void setShowing(boolean show)
	{
		this.showing = show;
	}

	@Override
	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		if(!this.showing || this.text == null)
		{
			return;
		}

		final int boxX = this.posX;
		final int boxY = super.posY;
		final int oldClipX = g.getClipX();
		final int oldClipY = g.getClipY();
		final int oldClipWidth = g.getClipWidth();
		final int oldClipHeight = g.getClipHeight();
		g.setClip(boxX, boxY, super.width, super.height);

		/* 画背景 */
		GameUtil.fillRectColor(g, 0x3D8073, boxX, boxY, super.width, super.height);

		/* 文字剪裁区域 */
		int clipStartX = boxX + 6;
		g.setClip(clipStartX, boxY, super.width - 12, super.height);

		if(this.overflows)
		{
			/* 缓动 */
			if(this.scrollForward)
			{
				// Moves left until the offset passes -(textWidth - width + 22), then right until
				// it passes 10: with width 100 and textWidth 150 the offset swings between -73 and
				// 11.
				if(this.scrollOffset < -(this.textWidth - super.width + 10 + 12))
				{
					this.scrollForward = false;
				}
			}
			else
			{
				/* 拉回头部 */
				if(this.scrollOffset > 10)
				{
					this.scrollForward = true;
				}
			}

			// Each paint changes the offset by exactly one in the current direction.
			this.scrollOffset = this.scrollForward ? --this.scrollOffset : ++this.scrollOffset;
		}

		/* 绘制文字 */
		GameUtil.drawOutlinedText(g, Palette.paletteLabel[0], Palette.paletteLabel[1], this.text, clipStartX + this.scrollOffset, boxY + 4, Graphics.TOP | Graphics.LEFT);

		g.setClip(boxX, boxY, super.width, super.height);
		/* 画背景边框 */
		FramedWidget.paintInset(g, boxX, boxY, super.width, super.height);
		
		// Restores the caller's clip so later drawing is not confined to this label.
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	/** 重置对话框 */
	public final void reset()
	{
		super.reset();
		
		this.text = null;
	}
}
