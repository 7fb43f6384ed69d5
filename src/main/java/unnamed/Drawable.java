/*
 * Contract for painting into a rectangle given by x, y, width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {

   void draw(Graphics graphics, int x, int y, int width, int height);
}
