/*
 * Describes a consumable item whose effect restores HP or MP in proportion to a player stat. load
 * reads the base fields and then this class's fields in a fixed order, while save writes only the
 * kind and the sprite index. applyEffect takes the amount from computeEffect, adds any player
 * bonus, stores it through setStat and can announce the use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Item extends Item2 implements Drawable {
  private short baseValue = 0;
  private byte useMode = 0;
  private byte effectType = 0;
  private byte percent = 0;
  private short bonus = 0;

  public Item() {
    super((byte) 1);
  }

  /**
   * The read order must match the stream exactly, since a mismatch shifts every later field.
   */
  public final void load(DataInputStream stream) throws IOException {
    this.readBase(stream);
    this.useMode = stream.readByte();
    this.effectType = stream.readByte();
    this.percent = stream.readByte();
    this.bonus = stream.readShort();
    this.baseValue = stream.readShort();
  }

  public final void save(DataOutputStream stream) throws IOException {
    stream.writeByte(this.kind);
    stream.writeShort(this.spriteIndex);
  }

  public final boolean takesEffectOnPickup() {
    return this.useMode == 2;
  }

  public final boolean restoresHp() {
    return this.effectType == 4;
  }

  public final boolean restoresMp() {
    return this.effectType == 5;
  }

  /**
   * Scales stat 6 for effect type 4, or stat 7 for type 5, by percent and adds bonus: stat 200,
   * percent 25 and bonus 10 give 60. Any other type gives 0.
   */
  public final int computeEffect(PlayerCharacter player) {
    int amount = 0;
    switch(this.effectType) {
    case 4:
      amount = player.getStat(6) * this.percent / 100 + this.bonus;
      break;
    case 5:
      amount = player.getStat(7) * this.percent / 100 + this.bonus;
    }

    return amount;
  }

  public final byte getPercent() {
    return this.percent;
  }

  public final short getBonus() {
    return this.bonus;
  }

  public final void applyEffect(PlayerCharacter player, boolean announce) {
    int amount = this.computeEffect(player);
    // With flag bit 59 set, bonusPercent adds a share of the amount: 60 at 50 percent becomes 90.
    if(player.hasFlagBit(59) && player.bonusPercent > 0) {
      amount += amount * player.bonusPercent / 100;
    }

    amount = GameUtil.clamp(amount, 9999, amount);
    player.setStat(this.effectType, amount);
    if(announce) {
      // The buffer is shared, so it is emptied before the message is built.
      GameUtil.buffer.delete(0, GameUtil.buffer.length());
      GameUtil.buffer.append(TextTable.getText(0));
      GameUtil.buffer.append(this.name);
      GameUtil.buffer.append("!");
      Game.showMessage(GameUtil.buffer.toString());
    }
  }

  public final boolean isEquippable() {
    return true;
  }

  public final boolean isSellable() {
    return true;
  }

  public final int getBaseValue() {
    return this.baseValue;
  }

  public final int getPrice() {
    // With reducedValues the price is 60 percent, truncated: a base of 25 gives 15.
    return Settings.reducedValues?this.baseValue * 6 / 10:this.baseValue;
  }

  public final void draw(Graphics g, int x, int y, int size, int unused) {
    // Centres a 14-pixel sprite in a cell of size pixels: size 20 offsets it 3 pixels each way.
    IconCell.drawSprite(g, this, x + (size - 14 >> 1), y + (size - 14 >> 1), 20);
  }
}
