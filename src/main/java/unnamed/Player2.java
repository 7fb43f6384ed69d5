/*
 * A stat-bearing map character loaded from stage data. load copies base stats from a route
 * template and attaches a script. getStat and setStat read and write stats by numeric code. update
 * ticks the timers and runs the script while cooldown is positive. The invulnerability timer,
 * tested through canFly, blocks hits and attacks and hides the health bar. parseExtra and
 * serialize share one byte layout, with positions stored as tiles.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Player2
  extends Combatant
{
  /**
   * Filled by load only when templateId is above zero; left null otherwise.
   */
  public StageInfo template = null;

  private short templateId = -1;
  /**
   * Read from both the stage stream and the saved record, and written back by serialize.
   */
  private int sourceIndex = -1;
  private ScriptNode script = null;
  /**
   * markSwing stores its mark here when the swing did not land, and in landedSwing when it did.
   */
  public int swingTaken = -1;
  public int landedSwing = -1;
  private int cooldown = 0;
  private int invulnTimer = 0;
  private int rechargeTimer = 0;
  private int bonusTimer = 0;

  private int fireResist = 0;

  private int iceResist = 0;

  private int poisonResist = 0;

  private int shockResist = 0;

  private int holyResist = 0;

  private int darkResist = 0;

  public Player2() {
    super((byte)99);
  }

  /**
   * Unlisted codes return 0. This includes 1, 6 and 19 to 23, which setStat does accept.
   */
  public final int getStat(int stat)
  {
    switch (stat) {
    case 4:
      return this.hp;
    case 8:
      // Health as a percent; a maxHp of 0 gives 0 rather than dividing by zero.
      return this.maxHp == 0 ? 0 : this.hp * 100 / this.maxHp;
    case 15:
      return this.attack;
    case 16:
      return this.defense;
    case 17:
      return this.precision;
    case 18:
      return this.reflex;
    case 24:
      return this.speed;
    case 25:
      return this.hitRate;
    case 26:
      return this.evadeRate;
    case 29:
      return this.cooldown;
    case 30:
      return this.invulnTimer;
    case 31:
      return this.rechargeTimer;
    case 32:
      return this.bonusTimer;
    case 33:
      return this.fireResist;
    case 34:
      return this.iceResist;
    case 35:
      return this.poisonResist;
    case 36:
      return this.shockResist;
    case 37:
      return this.holyResist;
    case 38:
      return this.darkResist;
    }
    return 0;
  }

  /**
   * Negative and unlisted codes change nothing. clamp takes the value, then the upper bound, then
   * the lower bound. hp is capped by the current maxHp, so when raising both, set maxHp first.
   */
  public final void setStat(int stat, int value)
  {
    if (stat < 0) {
      return;
    }
    switch (stat) {
    case 1:
      this.exp = GameUtil.clamp(value, 2147483647, 0);
      break;
    case 4:
      this.hp = GameUtil.clamp(value, this.maxHp, 0);
      break;
    case 6:
      this.maxHp = GameUtil.clamp(value, 99999, 0);
      break;
    case 15:
      this.attack = ((short)GameUtil.clamp(value, 9999, 0));
      break;
    case 16:
      this.defense = ((short)GameUtil.clamp(value, 9999, 0));
      break;
    case 17:
      this.precision = ((short)GameUtil.clamp(value, 9999, 0));
      break;
    case 18:
      this.reflex = ((short)GameUtil.clamp(value, 9999, 0));
      break;
    case 19:
      this.aim = ((short)GameUtil.clamp(value, 999, 0));
      break;
    case 20:
      this.dodge = ((short)GameUtil.clamp(value, 999, 0));
      break;
    case 21:
      this.critChance = ((byte)GameUtil.clamp(value, 99, 0));
      break;
    case 22:
      this.money = GameUtil.clamp(value, 2147483647, 0);
      break;
    case 23:
      this.status = GameUtil.clamp(value, 2147483647, 0);
      break;
    case 24:
      this.speed = ((byte)GameUtil.clamp(value, 99, 0));
      break;
    case 25:
      this.hitRate = ((byte)GameUtil.clamp(value, 99, 0));
      break;
    case 26:
      this.evadeRate = ((byte)GameUtil.clamp(value, 99, 0));
      break;
    case 29:
      this.cooldown = GameUtil.clamp(value, 2147483647, 0);
      // A positive cooldown rewinds the attached script so that update runs it from the start.
      if (!hasCooldown()) break;
      resetScript(); break;

    case 30:
      this.invulnTimer = GameUtil.clamp(value, 2147483647, 0);
      break;
    case 31:
      // The input is scaled by 12 before it is stored, so setting 5 gives 60, which onTick counts
      // down by one per update. getStat returns the scaled count.
      this.rechargeTimer = GameUtil.clamp(value * 12, 2147483647, 0);
      break;
    case 32:
      this.bonusTimer = GameUtil.clamp(value, 2147483647, 0);
      break;
    case 33:
      // Only the upper bound is capped before the narrowing cast to byte.
      this.fireResist = ((byte)Math.min(value, 127));
      break;
    case 34:
      this.iceResist = ((byte)Math.min(value, 127));
      break;
    case 35:
      this.poisonResist = ((byte)Math.min(value, 127));
      break;
    case 36:
      this.shockResist = ((byte)Math.min(value, 127));
      break;
    case 37:
      this.holyResist = ((byte)Math.min(value, 127));
      break;
    case 38:
      this.darkResist = ((byte)Math.min(value, 127));
      break;
    }
  }

  public final void addStat(int stat, int value) {}

  /**
   * Attacking is refused while the invulnerability timer is running.
   */
  public final boolean canAttack()
  {
    if (canFly()) {
      return false;
    }

    return true;
  }

  /**
   * Counts the recharge timer down by one per call and holds it at zero once it runs out.
   */
  public final void onTick() {
    if (this.rechargeTimer > 0) {
      this.rechargeTimer -= 1;
    } else
      this.rechargeTimer = 0;
  }

  /**
   * Returns true while invulnTimer is positive. takeHit, canAttack and paint all depend on it.
   */
  public final boolean canFly()
  {
    if (this.invulnTimer > 0) {
      return true;
    }

    return false;
  }

  private boolean hasCooldown()
  {
    if (this.cooldown > 0) {
      return true;
    }

    return false;
  }

  /**
   * A disabled character skips timers, script and animation. While cooldown is positive the script
   * runs on each update and is rewound right after, so it starts from the top on the next tick.
   */
  public final void update(int x, int y)
  {
    if (!this.enabled) {
      return;
    }
    onTick();
    if ((Game.instance != null) && (this.script != null) &&
      (hasCooldown()))
    {
      Game.instance.runScript(this.script, true, false);

      resetScript();
    }
    advanceAnimation();
  }

  public final void moveTo(int x, int y) {}

  /**
   * Does nothing without an attacker or while invulnerable. Damage is passed negated to
   * takeDamage. A critical hit shows the number with the banner image and shakes the stage.
   * Otherwise hitType 1, hitType 2 and any other value each pick their own image.
   */
  public final void takeHit(AnimatedSprite attacker, int damage, boolean critical, int hitType)
  {
    if ((attacker == null) || (canFly())) {
      return;
    }
    GameResources.playSound(11, GameResources.musicVolume);

    takeDamage(-damage);

    if (critical) {
      FloatingEffect effect = AnimatedSprite.createEffect(damage, GameResources.bannerImage, GameResources.bannerGlyphWidth, this.posX, this.posY);

      Game.instance.addEffect(effect);

      Game.instance.stage.shake(4, 8);
    } else if (hitType == 1) {
      FloatingEffect effect = AnimatedSprite.createEffect(damage, GameResources.shadowImage, GameResources.cursorGlyphWidth, this.posX, this.posY);

      Game.instance.addEffect(effect);
    } else if (hitType == 2) {
      FloatingEffect effect = AnimatedSprite.createEffect(damage, GameResources.borderImage, GameResources.cursorGlyphWidth, this.posX, this.posY);

      Game.instance.addEffect(effect);
    } else {
      FloatingEffect effect = AnimatedSprite.createEffect(damage, GameResources.cursorImage, GameResources.cursorGlyphWidth, this.posX, this.posY);

      Game.instance.addEffect(effect);
    }
    // While bonusTimer is running, a hit that leaves the character standing sends it back to idle.
    if (!isDepleted() && this.bonusTimer > 0)
    {
      idle();
    }
    // A hit from an attacker of type 2 also increments waitTicks and tells the player to register
    // the hit.
    if (attacker.type == 2)
    {
      this.waitTicks += 1;
      Game.instance.player.registerHit();
    }
  }

  protected final void onDefeat() {}

  protected final void markSwing(int mark, boolean landed)
  {
    if (landed)
    {
      this.landedSwing = mark;
    }
    else {
      this.swingTaken = mark;
    }
  }

  public final void paint(Graphics graphics, int x, int y)
  {
    if (!this.visible) {
      return;
    }
    super.paint(graphics, x, y);
    // The bar is hidden at full health and while invulnerable.
    if ((this.hp == this.maxHp) ||
      (canFly())) {
      return;
    }
    // The bar is 48 by 6 and drawn from x minus 24, so it is centered on x, 96 pixels above y. The
    // percent sets the fill and is also the blend weight out of 100 passed to lerpColor.
    int percent = getStat(8);

    // health bar above the sprite
    GameUtil.drawProgressBar(graphics, 48, 6, x - 24, y - 96, percent, 0, 16777215, GameUtil.lerpColor(16711680, 16756912, 100, percent));
  }

  private void resetScript()
  {
    if (this.script == null) {
      return;
    }
    this.script.reset();
  }

  /**
   * Positions arrive as tile counts and are scaled to pixels by TileMap.TILE. In the flag byte,
   * bit 2 is visible, bit 1 passable and bit 0 enabled, so 5 means visible and enabled but not
   * passable. An IO error is printed, and the fields read before it keep their new values.
   */
  public final void parseExtra(DataInputStream in)
  {
    try {
      this.posX = in.readShort() * TileMap.TILE;
      this.posY = in.readShort() * TileMap.TILE;

      byte b = in.readByte();

      this.visible = ((b & 0x4) != 0);
      this.passable = ((b & 0x2) != 0);
      this.enabled = ((b & 0x1) != 0);
      setLevel(in.readByte());
      this.direction = in.readByte();
      this.sourceIndex = in.readByte();
      setText(in.readUTF());
      this.animFrame = in.readByte();
      this.flipped = in.readBoolean();
      this.spriteIndex = in.readByte();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null on an IO error. Closing a ByteArrayOutputStream has no effect, so toByteArray
   * still works after the finally block.
   */
  public final byte[] serialize()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      // Writes tile coordinates, the scale that parseExtra multiplies back to pixels.
      out.writeShort(getTileX());
      out.writeShort(getTileY());
      // visible, active and enabled packed into bits 2, 1 and 0
      byte b = (byte)((this.visible ? 1 : 0) << 2 | (this.passable ? 1 : 0) << 1 | (this.enabled ? 1 : 0));
      out.writeByte(b);
      out.writeByte(this.level);
      // -1 is written for both the animation id and the frame when no animation is attached.
      out.writeByte(this.animation == null ? -1 : this.animId);
      out.writeByte(this.sourceIndex);

      String str = getText();
      out.writeUTF(str == null ? "" : str);
      out.writeByte(this.animation == null ? -1 : this.animation.getFrameIndex());
      out.writeBoolean(this.animation == null ? false : this.animation.isFlipped());
      out.writeByte(this.spriteIndex);
      out.writeByte(this.kind);
    } catch (IOException e) {
      e.printStackTrace();

      return null;
    }
    finally
    {
      GameUtil.closeStream(bytes);
      GameUtil.closeStream(out);
    }
    return bytes.toByteArray();
  }

  /**
   * After the base record, reads in order: text, passable flag (1 means true), sprite index, kind,
   * source index and template id.
   */
  public final void load(DataInputStream in)
    throws IOException {
    super.load(in);

    setText(in.readUTF());

    this.passable = (in.readByte() == 1);

    this.spriteIndex = in.readByte();

    this.kind = in.readByte();

    this.sourceIndex = in.readByte();

    this.templateId = in.readShort();

    // Needs Game.instance.stage to be set to this map already.
    this.script = Game.instance.stage.loadScript(this.targetId);
    if (this.templateId > 0) {
      this.template = GameResources.getRouteObject(this.templateId);
    }
    // take base stats from the template
    if (this.template != null)
    {
      // maxHp and hp both start at the template's max. hitRate and evadeRate both take its speed
      // value.
      this.exp = this.template.getOffsetY();

      this.maxHp = (this.hp = this.template.getMaxHp());
      this.attack = this.template.getBoundsX();
      this.defense = this.template.getBoundsY();
      this.precision = this.template.getBoundsW();
      this.reflex = this.template.getBoundsH();
      this.aim = this.template.getExtra();

      this.dodge = this.template.getTail();
      this.hitRate = (this.evadeRate = this.template.getSpeed());
    }
  }
}
