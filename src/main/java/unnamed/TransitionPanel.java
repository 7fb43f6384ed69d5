/*
 * Animates a framed panel from a small centred box out to its laid-out bounds, then holds it until
 * a key ends it. phase runs 1 while growing, 2 while holding and 3 when finished. startTransition
 * must run after the final bounds are set, because it saves them as targets. The growth advances
 * inside onKey, not render, so onKey must be called every frame during phase 1. Subclasses can
 * override beginHold, onKeyInput and the paint methods to change each phase.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TransitionPanel extends FramedWidget {
  protected int phase = 1;
  protected int targetX = 0;
  protected int targetY = 0;
  protected int targetWidth = 0;
  protected int targetHeight = 0;
  private long lastTickMillis = 0L;

  public final void startTransition() {
    this.targetX = this.posX;
    this.targetY = this.posY;
    this.targetWidth = this.width;
    this.targetHeight = this.height;
    // start as a small box centred on the screen and grow towards the target bounds
    int startWidth = GameUtil.fontHeight << 1;
    int startHeight = GameUtil.fontHeight;
    this.posX = game.GameScreen.screenWidth - startWidth >> 1;
    this.posY = game.GameScreen.screenHeight - startHeight >> 1;
    this.width = startWidth;
    this.height = startHeight;
    this.lastTickMillis = System.currentTimeMillis();
  }

  public boolean onKey(int key, int heldKey) {
    switch(this.phase) {
    case 1:
      long now;
      // Steps at most once per 12 milliseconds of wall time, however often onKey is called.
      if((now = System.currentTimeMillis()) - this.lastTickMillis >= 12L) {
        this.width = GameUtil.easeToward(this.width, this.targetWidth);
        this.height = GameUtil.easeToward(this.height, this.targetHeight);
        this.posX = GameUtil.easeToward(this.posX, this.targetX);
        this.posY = GameUtil.easeToward(this.posY, this.targetY);
        this.lastTickMillis = now;
      }

      // All four values must reach their targets before the hold begins, so the slowest dimension
      // sets the timing.
      if(this.width == this.targetWidth && this.posX == this.targetX && this.posY == this.targetY && this.height == this.targetHeight) {
        this.beginHold();
      }
      break;
    case 2:
      this.onKeyInput(key, heldKey);
      break;
    case 3:
      // true reports the transition finished; a phase outside 1 to 3 gives false.
      return true;
    default:
      return false;
    }

    return false;
  }

  protected void onKeyInput(int key, int heldKey) {
    // Any key pressed, or 0 held, ends the hold phase.
    if(key != 0 || heldKey == Canvas.KEY_NUM0) {
      this.phase = 3;
    }

  }

  protected void beginHold() {
    this.phase = 2;
  }

  protected final void finish() {
    this.phase = 3;
  }

  public final void render(Graphics g, int left, int top) {
    // A phase outside 1 to 3 draws nothing.
    if(this.phase == 1) {
      this.paintMoving(g);
    } else if(this.phase == 2) {
      this.paintHold(g, left, top);
    } else if(this.phase == 3) {
      this.paintFinal(g, left, top);
    }

  }

  public void paintMoving(Graphics g) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    // clipRect intersects the caller's clip, which is restored afterwards so later drawing is
    // unaffected.
    g.clipRect(this.posX, this.posY, this.width, this.height);
    this.paintFrame(g);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public void paintHold(Graphics g, int left, int top) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.clipRect(this.posX, this.posY, this.width, this.height);
    FramedWidget.paintBox(g, 4030579, this.posX, this.posY, this.width, this.height);
    this.paintFrame(g);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public void paintFinal(Graphics g, int left, int top) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.clipRect(this.posX, this.posY, this.width, this.height);
    this.paintFrame(g);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
