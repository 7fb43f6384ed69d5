/*
 * Animates a dropped item. State 1 is its flight from near the drop spot until advance reports
 * done. State 0 waits for the player to come within reach or for the lifetime to run out. State 2
 * glides the item into the collector, then applies it or adds it to the inventory. Every exit from
 * the waiting and gliding states ends with notifyOwner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster
  extends FloatingEffect
{
  private Item2 item = null;
  private byte state = 1;
  private Actor collector = null;

  private int timer = 0;

  public Monster(Item2 item, int x, int y, int towardX, int towardY)
  {
    super((byte)8);

    this.item = item;
    // The start point is jittered around x and y by signed random offsets. stopY keeps the
    // starting row for the passability checks in update.
    this.posX = (x + GameUtil.randomIntSigned(12));
    this.posY = (y + GameUtil.randomIntSigned(24));
    this.speed = (-GameUtil.randomRange(4, 8));
    this.stopY = this.posY;
    this.direction = (-GameUtil.randomRange(1, 3));

    // The sign ends up positive when towardX is greater than x, and negative otherwise.
    this.direction = (towardX > x ? -this.direction : this.direction);

    // A 14 by 14 extent, used to find this drop's center.
    this.targetX = 14;
    this.targetY = 14;
  }

  public final void paint(Graphics graphics, int x, int y)
  {
    if ((this.item == null) || (this.item.getNumber() == -1)) {
      return;
    }

    // blink during the last part of the lifetime
    if ((this.state == 0) && (this.timer > 144) &&
      (this.timer % 4 == 0)) {
      return;
    }

    IconCell.drawSprite(graphics, this.item, x, y, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public final void update(int x, int y)
  {
    switch (this.state) {
    case 1:
      if (advance()) {
        this.state = 0;
      } else {
        // The tile row comes from the fixed stopY divided by 24. A tile that is not passable
        // reverses the horizontal direction.
        if (!Game.instance.stage.isPassable(getTileX(), this.stopY / 24)) {
          this.direction = (-this.direction);
        }
      }
      break;
    case 0:
      if (!ScriptNode.hasScriptOwner())
      {
        Actor player = Game.instance.player;
        if (player != null)
        {
          int centerX = player.posX + player.targetX / 2;
          int centerY = player.posY + player.targetY / 2;

          int distance = GameUtil.squaredDistance(this.posX + this.targetX / 2, this.posY + this.targetY / 2, centerX, centerY);
          // This is a squared distance, so 3600 means the two centers are under 60 pixels apart.
          if (distance < 3600)
          {
            this.collector = player;
            this.state = 2;
          }
        }
        if (this.state == 0)
        {
          this.timer += 1;
          // After 216 waiting ticks the drop expires. The blink in paint starts after tick 144.
          if (this.timer >= 216) {
            notifyOwner();
          }
        }
      }
      break;

    case 2:
      if (this.collector == null) {
        return;
      }
      int destX = this.collector.posX + (this.collector.targetX - this.targetX) / 2;
      int destY = this.collector.posY + (this.collector.targetY - this.targetY) / 2;

      this.posX = GameUtil.easeStep(this.posX, destX, 5, 2);
      this.posY = GameUtil.easeStep(this.posY, destY, 5, 2);
      // easeStep runs once per tick. The item is handed over only when both coordinates equal the
      // destination exactly.
      if ((this.posX != destX) || (this.posY != destY)) {
        return;
      }
      if ((this.item instanceof Item)) {
        Item usable = (Item)this.item;
        if (usable.takesEffectOnPickup())
        {
          usable.applyEffect(Game.instance.player, true);

          notifyOwner();
          return;
        }
      }
      if (Game.instance.isFull(this.item))
      {
        StringBuffer message;
        (message = new StringBuffer()).append(TextTable.getText(34));
        message.append(TextTable.getText(35));
        message.append('!');

        Game.showMessage(message.toString());

        notifyOwner();
        return;
      }
      int result;
      // A negative result is an error code, turned into text by Game.errorText.
      if ((result = Game.instance.addItem(this.item, 1)) < 0) {
        Game.showMessage(this.item.getName() + Game.errorText(result), true);
      } else {
        Game.showMessage(this.item.getName() + " +" + 1);
      }
      notifyOwner();
    }
  }
}
