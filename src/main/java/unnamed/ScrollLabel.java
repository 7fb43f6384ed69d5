/*
 * Shows text scrolling upward over the full screen, below an optional still image or animated
 * sprite. Each onKey call ticks the sprite and moves the text up by scrollStep pixels. It returns
 * true once the text has passed the top of the text area, or on key -7. render draws the same
 * scrollOffset, so the two methods share the scroll position.
 */
package unnamed;

import game.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollLabel extends FramedWidget
{
	private String text = null;
	private int lineCount = 0;
	private int scrollOffset = 0;
	private int scrollStep = 1;
	private byte pictureKind = -1;
	private Animation sprite = null;
	private Image image = null;
	private int pictureHeight = 0;
	private int frameCounter = 0;
	private boolean wide = false;

	public ScrollLabel(String text, Animation sprite, boolean wide)
	{
		this(text);
		if (sprite != null)
		{
			pictureKind = 1;
			this.sprite = sprite;
			// Sprite pictures reserve 138 pixels by default; wide ones use 158 on screens larger
			// than 176x220, otherwise 96.
			pictureHeight = 138;
			this.wide = wide;
			if (wide)
				if ((GameScreen.fullWidth > 176) && (GameScreen.fullHeight > 220))
				{
					pictureHeight = 158;
					return;
				} else
				{
					pictureHeight = 96;
					return;
				}
		}
	}

	public ScrollLabel(String text, Image image)
	{
		this(text);
		if (image != null)
		{
			pictureKind = 0;
			this.image = image;
			pictureHeight = image.getHeight() + 2 + 10;
		}
	}

	private ScrollLabel(String text)
	{
		posX = 0;
		posY = 0;
		width = GameScreen.screenWidth;
		height = GameScreen.screenHeight;
		// Starting the offset at the screen height places the first line just below the bottom
		// edge.
		scrollOffset = height;
		this.text = text;
		// Wrapping to width minus 20 matches the 10-pixel left margin used in render.
		lineCount = GameUtil.countLines(text, width - 20);
	}

	public final boolean onKey(int key, int heldKey)
	{
		if (text == null) return true;

		switch (key)
		{
			case '8':
				scrollStep = GameUtil.clamp(--scrollStep, 4, 1);
				break;
			case '2':
				scrollStep = GameUtil.clamp(++scrollStep, 4, 1);
				break;
			case -7:
				return true;
		}

		if (pictureKind == 1) sprite.update();

		// finished once every line has scrolled above the top of the text area
		if (posY + scrollOffset < posY + pictureHeight - GameUtil.fontHeight * lineCount)
		{
			if (pictureKind == 1) return true;
			return true;
		} else
		{
			// Example: with pictureHeight 138 and 10 lines of a 12-pixel font, scrolling stops
			// once scrollOffset drops below 18.
			scrollOffset -= scrollStep;
			return false;
		}
	}

	public final void render(Graphics g, int offsetX, int offsetY)
	{
		if (text == null) return;
		GameScreen.fillRect(g, 0, offsetX, offsetY, width, height);
		switch (pictureKind)
		{
			case 0:
				image.getHeight();
				g.drawImage(image, width >> 1, 10, 17);
				break;
			case 1:
				if (wide) sprite.draw(g, 10, pictureHeight - 5);
				else sprite.draw(g, width >> 1, 128);
		}
		final int textTop = offsetY + pictureHeight;
		GameUtil.drawColorCodedText(g, text, 0x00FFFFFF, offsetY + scrollOffset, 10, textTop, width - 20, height - textTop);
		// blinking prompt in the top right corner
		frameCounter = (frameCounter + 1) % 20;
		if ((frameCounter & 0x8) == 0) GameUtil.drawColoredText(g, 0x00FFFFFF, TextTable.getText(145), width - GameUtil.font.stringWidth(TextTable.getText(145)) - 2, 4, 20);
	}
}
