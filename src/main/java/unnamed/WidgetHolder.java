/*
 * Wraps one Widget as an active screen element. The constructor hands the widget this holder's
 * geometry and makes the holder its owner. show initializes it, render and onKey forward to it,
 * and hide resets and drops it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WidgetHolder
  extends ActiveWidget
{
  private Widget panel = null;

  public WidgetHolder(Widget widget, int x, int y, int width, int height)
  {
    this.posX = x;
    this.posY = y;
    this.width = width;
    this.height = height;
    if ((this.panel = widget) != null)
    {
      widget.offsetX = x;
      widget.offsetY = y;
      widget.width = width;
      widget.height = height;
      widget.owner = this;
    }
    this.mode = 1;
  }

  public final void render(Graphics graphics, int x, int y)
  {
    if (this.panel != null) {
      this.panel.paint(graphics, x, y);
    }
  }

  public final boolean onKey(int key, int heldKey)
  {
    if (this.panel == null) {
      return true;
    }
    return this.panel.onKey(key, heldKey);
  }

  public final void show()
  {
    super.show();
    if (this.panel != null) {
      this.panel.init();
    }
  }

  public final void hide()
  {
    super.hide();
    // After hide the panel is gone, so render draws nothing and onKey returns true.
    if (this.panel != null) {
      this.panel.reset();
    }
    this.panel = null;
  }
}
