package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel extends Widget2
{

	/**	
	 * The vertical offset that is used to scroll large Labels. The value of this attribute gets decremented every frame and causes the Label to cycle when its value drops below the maximum
	 * 	text height.
	 */
	private int   scrollOffset = 0;

	/**	LABEL的文本	*/
	private String	text = null;

	/**	行數	*/
	private int		lineCount = 0;

	/**	滾動標誌	*/
	private boolean	scrolling = false;

	/**	背景色	*/
	public int	backgroundColor = -1;

	public ScrollingLabel()
	{
		//	文本框類型
		super(3);
	}

	public final void setText(String text)
	{
		this.text = text;
		// Text is wrapped to width minus the 4 px left inset.
		lineCount = GameUtil.countLines(text, this.width - 4);

		// 高度溢出
		if ((scrolling = lineCount * GameUtil.fontHeight > height))
		scrollOffset = height >> 1;
		else scrollOffset = 0;
	}

	public final void paint(Graphics g, int x, int y)
	{
		if (backgroundColor != -1)
		GameUtil.fillRectColor(g, backgroundColor, x, y, width, height);

		if (text != null && scrolling)
		{
			// 滚屏溢出
			if (--scrollOffset < -GameUtil.fontHeight * lineCount)
			scrollOffset = height;
		}

		GameUtil.drawColorCodedText(g, text,
		0xfaffa8, y + scrollOffset, x + 4, y, width - 4, height);
	}

}
