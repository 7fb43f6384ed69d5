/*
 * Base for widgets holding a position and size; subclasses supply paint and may override reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget2 implements Tables {
	public int posX = 0;
	public int posY = 0;
	public int width = 0;
	public int height = 0;

	public abstract void paint(Graphics g, int x, int y);

	public Widget2(int kind)
	{
	}

	public void reset()
	{
	}
}
