/*
 * Draws a one-line text box at its own position over a background image filled with one colour,
 * with updates throttled by a time check. Callers test isDue against the current time and call
 * setLastTime to restart the delay. loadIcon must run after width and height are set, because the
 * background is created at that size. paint ignores the origin it is given.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tooltip extends Widget2 {

	private String text=null;
	private Image icon=null;
	private boolean visible=false;
	
	private long lastTime=0;
	/**
	 * minimum time in milliseconds between two tooltip updates
	 */
	private int delay=300;
	
	public Tooltip()
	{
		super(4);
	}
	
	public final boolean isDue(long time)
	{
		// The comparison is strict: with the 300 ms delay, a gap of exactly 300 ms is not yet due.
		if (time-lastTime>delay)
		{
			return true;
		}
		return false;
	}
	
	public final void setLastTime(long time)
	{
		lastTime=time;
	}
	
	public final void loadIcon()
	{
		icon=ListNode.createColorImage(width,height,0x3d8073);
	}
	
	public final void setText(String text)
	{
		this.text=text;
	}
	
	public final void setPosition(int x, int y)
	{
		posX=x;
		posY=y;
	}
	
	public final void setVisible(boolean visible)
	{
		this.visible=visible;
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		if (!visible||text==null)
		{
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Pads the text by 6 pixels on each side, which matches the text drawn at posX+6.
		int boxWidth = GameUtil.font.stringWidth(text)+12;
		// The caller's clip is saved and restored afterwards, so the narrowed clip does not affect
		// later painting.
		g.setClip(posX, posY, boxWidth, height);
		GameUtil.drawImageWidth(g, icon, posX, posY, 20);
		GameUtil.drawOutlinedText(g,Palette.paletteText[1],Palette.paletteText[2],text,posX+6,posY+4,20);
		FramedWidget.paintInset(g, posX, posY, boxWidth, height);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public final void reset()
	{
		super.reset();
		text=null;
		icon=null;
	}
	
}
