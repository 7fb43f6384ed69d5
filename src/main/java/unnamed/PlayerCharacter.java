/*
 * Models the player's character: its base and derived stats, six item slots, an array of equipped
 * creatures, achievement and effect bit masks, and the input and animation callbacks that drive
 * walking, charged attacks, combos, captures and companion abilities. Base stats and slot items
 * feed recalculate, which rebuilds derived stats and sets effect bits; getStat then raises a stat
 * by bonusPercent when its effect bit is on. readTemplate builds a fresh character and parseExtra
 * restores one from the record that serialize writes, so those two must stay in step field by
 * field. Input enters through handleDirection and moveTo, while onAttackHit, onSkill, onExit and
 * onStateChanged react to animation and state changes and share the charge and combo fields.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter extends Combatant {

    /**
     * Base values that recalculate adds the strength and agility terms to when it rebuilds maxHp
     * and maxMp.
     */
    private int baseHp;
    private int baseMp;
    private short baseStr;
    private short baseAgi;
    private short baseInt;
    private int mp;
    private int maxMp;
    /**
     * Unspent stat points. Each levelUp adds pointsPerLevel, and the total is capped at 9999.
     */
    private short statPoints;
    private byte pointsPerLevel;
    /**
     * Potion charges. hasPotion needs this above zero and an item in slot 4, and onHpChanged sets
     * it to zero after the potion fires.
     */
    private int charges;
    private int invCount;
    /**
     * onTick counts buffTick up to 12 and then takes one from buffTimer, so buffTimer counts in
     * units of 12 ticks.
     */
    private int buffTick;
    private int buffTimer;
    /**
     * One bit per achievement id, set by setFlag and tested by hasFlag.
     */
    private long achievementFlags;
    private byte stamina;
    private byte will;
    private byte luck;
    private byte hunger;
    private byte thirst;

    private byte fatigue;
    private short templateId;

    // 变身前数据
    private int savedMap;
    /**
     * Tile position saved by beginTransform; endTransform sends the player back to savedMap at
     * this tile.
     */
    private int savedX;
    private int savedY;

    // 变身状态
    private boolean transformed;
    /**
     * Restored by endTransform only if hp has fallen to zero during the transformation.
     */
    private int savedHp;
    private int savedMp;

    // 属性
    public short feedCount;
    public short saveCount;

    private short bestCombo;
    public short deliveryCount;
    private short potionUses;
    public short monsterKills;
    public byte bossKills;
    public byte openedCount;
    public byte sideQuestCount;
    public byte elemShock;
    public byte targetId;
    /**
     * Effect bits for ids from 50 upward, stored at bit (id - 50). Ids 66 to 70 are set by
     * recalculate from slots 2 to 5, and the active creature's id is set by moveTo.
     */
    private long effectFlags;
    /**
     * Percentage taken from the active creature's movement rule source in moveTo. Every boosted
     * stat and effect reads this one value, and releaseCreature sets it back to zero.
     */
    public int bonusPercent;
    /**
     * Game.tick of the last periodic bonus step. Both the attack doubling in getStat and the heal
     * in lateUpdate wait until more than 12 ticks have passed since it.
     */
    private int lastBonusTick;
    // 自动技能
    private int statusReduction;
    private int hpRegenLimit;
    /**
     * Zero while no regeneration is pending. Otherwise it holds the tick when the last point was
     * regenerated or when regeneration started.
     */
    private int hpRegenTick;
    private int mpRegenLimit;
    private int mpRegenTick;
    // 物品栏与宠物栏
    private Slot[] slots;
    private Slot[] equipment;
    // 连招系统
    private int walkDistance;
    /**
     * Key remembered by onAttackHit between combo steps. A 53 here lets the next step fire.
     */
    private int pendingKey;
    /**
     * Tick when the current charge began and tick of the latest press. paint and moveTo both turn
     * their difference into charge progress.
     */
    private int chargeStart;
    private int chargeNow;
    /**
     * Tick of the last key 53 press. moveTo starts a charge only once more than 6 ticks have
     * passed since this.
     */
    private int lastKeyTick;

    /**
     * Combo step from 0 to 2. fireSkill uses it to choose the attack animation.
     */
    private byte comboCount;

    private boolean showingLevelUp;
    private boolean pendingCancel;
    private boolean charging;
    private boolean attackHeld;
    /**
     * Set by onSkill once the aim animation reaches frame 15. attackMonster does nothing until
     * then.
     */
    private boolean aimReady;

    /**
     * Side length of the square, centered on the player's drawing position, inside which paint
     * marks monsters as capturable.
     */
    private int captureRadius;
    public boolean boostActive;
    public boolean boostShown;
    public boolean chargeVisible;

    /**
     * Creature whose movement rule is currently boosting the player. boostActive and creatureAnim
     * belong with it, and releaseCreature clears all three together.
     */
    private Creature activeCreature;
    private Animation creatureAnim;
    private Creature equippedCreature;

    private Animation levelUpAnim;
    private Animation chargeAnim;
    // 装备部件
    public int weaponFrame;
    public int weaponTopFrame;
    public int bodyFrame;
    /**
     * Parts looked up in loadResource. They stay null until a resource is loaded, so the frame
     * setters store the frame number first and apply it only when the part exists.
     */
    private FrameImage weaponImage;
    private FrameImage weaponTopImage;
    private FrameImage bodyImage;

    /**
     * Slots hold, in order, a Weapon, an Animal, two RecordItem accessories, an ItemSlot potion
     * and a TileObject capture tool, because recalculate, onHpChanged and captureNearest cast each
     * position to that type. mp and maxMp start at 1, so percentages that divide by maxMp are
     * defined before any stats are loaded.
     */
    public PlayerCharacter() {
        super((byte) 2);
        mp = 1;
        maxMp = 1;
        slots = new Slot[6];
        equipment = new Slot[Tables.indexA.length];
        buffTick = 0;
        buffTimer = 0;
        achievementFlags = 0;
        bonusPercent = 0;
        statusReduction = 0;
        hpRegenLimit = 0;
        mpRegenLimit = 0;
        walkDistance = 0;
        pendingKey = 0;
        chargeNow = 0;
        lastKeyTick = 0;
        comboCount = 0;
        showingLevelUp = false;
        pendingCancel = false;
        charging = false;
        attackHeld = false;
        aimReady = false;
        captureRadius = 250;
        boostActive = false;
        boostShown = false;
        chargeVisible = false;
        activeCreature = null;
        creatureAnim = null;
        equippedCreature = null;
        levelUpAnim = null;
        chargeAnim = null;
        weaponFrame = 0;
        weaponTopFrame = 0;
        bodyFrame = 0;
        weaponImage = null;
        weaponTopImage = null;
        bodyImage = null;
        transformed = false;
        savedHp = 0;
        savedMp = 0;
    }

    /**
     * Both load paths call this at their end. levelUp restarts levelUpAnim, and paint and moveTo
     * use chargeAnim, so neither may run before it.
     */
    private void initAnimations() {
        // A loop limit of 0 makes the level-up effect play once. The charge effect uses -1 and
        // keeps cycling while the charge animation is shown.
        levelUpAnim = SpriteAnimation.load("r123").selectAnimation(0, false);
        levelUpAnim.setLoopLimit(0);
        // 蓄力条
        chargeAnim = SpriteAnimation.load("r124").selectAnimation(0, false);
        chargeAnim.setLoopLimit(-1);
    }

    /**
     * Builds a new character from a template stream: name and text, level and threshold, one
     * ignored byte, points per level, starting hp, mp, speed and the three base stats, then three
     * starting item ids for slots 0 to 2. The sprite index of the starting weapon and armour items
     * is added to the game's collected ids.
     */
    public final void readTemplate(DataInputStream dis) throws IOException {
        // super.targetId is the superclass field, separate from the byte targetId declared here.
        // serialize writes the superclass value first, and parseExtra reads it back into both it
        // and templateId.
        super.targetId = 0;
        templateId = 0;

        label = dis.readUTF();
        setText(dis.readUTF());

        baseStat = dis.readByte();
        expToNext = dis.readByte();
        // This byte is read only to keep the stream aligned with the fields that follow.
        dis.readByte();
        pointsPerLevel = dis.readByte();
        byte hpValue = dis.readByte();
        maxHp = hpValue;
        baseHp = hpValue;
        hp = hpValue;
        byte mpValue = dis.readByte();
        maxMp = mpValue;
        baseMp = mpValue;
        mp = mpValue;

        speed = dis.readByte();

        baseStr = dis.readByte();
        strength = baseStr;
        baseAgi = dis.readByte();
        agility = baseAgi;
        baseInt = dis.readByte();
        intellect = baseInt;

        for (int i = 0; i < 3; i++) {
            // An id that resolves to null leaves the slot empty. Ids 0 and 1 must resolve to a
            // Weapon and an Animal, because of the casts just below.
            Item2 template = GameResources.resolveObject(dis.readShort());
            if (template != null)
                slots[i] = new Slot(template, 1);

            if (i == 0)
                Game.instance.collectedIds
                        .addLast(new Short(((Weapon) template).getItem().getSpriteIndex()));
            if (i == 1)
                Game.instance.collectedIds.addLast(new Short(((Animal) template).getItem()
                        .getSpriteIndex()));
        }

        // The derived stats are computed here from the bare base stats. The stat ids given to
        // deriveStat are the same ids getStat uses for hp, attack, mp, precision, reflex, aim and
        // dodge.
        strength = baseStr;
        agility = baseAgi;
        intellect = baseInt;
        maxHp = hp = baseHp + Combatant.deriveStat(4, strength);
        attack = Combatant.deriveStat(15, strength);
        maxMp = mp = baseMp + Combatant.deriveStat(5, agility);
        precision = Combatant.deriveStat(17, agility);
        reflex = Combatant.deriveStat(18, agility);
        aim = Combatant.deriveStat(19, intellect);
        dodge = Combatant.deriveStat(20, intellect);

        // recalculate(true) adds what the starting items give and refills hp and mp. setLevel(2)
        // writes the same field that moveTo compares with a walk direction, so the character
        // starts facing the direction command 56 maps to.
        recalculate(true);
        reset();
        setLevel(2);
        initAnimations();
    }

    /**
     * Restores a character from a record written by serialize. Any exception is printed and
     * swallowed, so a truncated record leaves the fields read so far in place and skips
     * recalculate and initAnimations.
     */
    public final void parseExtra(DataInputStream dis) {
        try {
            templateId = super.targetId = dis.readShort();

            label = dis.readUTF();
            setText(dis.readUTF());

            exp = dis.readInt();
            expToNext = dis.readInt();
            status = dis.readInt();
            // Called straight after status is read, so the skill state follows the restored status
            // before any other fields are set.
            resetSkill();

            hp = dis.readInt();
            mp = dis.readInt();
            // maxHp and maxMp are also set from the base values here, but recalculate at the end
            // rebuilds both from the base stats and equipment.
            baseHp = maxHp = dis.readInt();
            baseMp = maxMp = dis.readInt();

            baseStr = dis.readShort();
            baseAgi = dis.readShort();
            baseInt = dis.readShort();
            statPoints = dis.readShort();
            baseStat = dis.readByte();
            pointsPerLevel = dis.readByte();
            speed = dis.readByte();
            // Restores the facing direction that serialize wrote from getLevel.
            setLevel(dis.readByte());
            charges = dis.readInt();
            invCount = dis.readInt();
            buffTimer = dis.readInt();
            achievementFlags = dis.readLong();
            stamina = dis.readByte();
            will = dis.readByte();
            luck = dis.readByte();
            hunger = dis.readByte();
            thirst = dis.readByte();
            fatigue = dis.readByte();
            bossKills = dis.readByte();
            openedCount = dis.readByte();
            sideQuestCount = dis.readByte();
            elemShock = dis.readByte();
            targetId = dis.readByte();
            monsterKills = dis.readShort();
            bestCombo = dis.readShort();
            deliveryCount = dis.readShort();
            potionUses = dis.readShort();
            feedCount = dis.readShort();
            saveCount = dis.readShort();
            // The global tick is restored from the save. Timers here that compare against
            // Game.tick, such as lastBonusTick, hpRegenTick and mpRegenTick, stay consistent after a load.
            Game.tick = dis.readInt();

            if (slots == null)
                slots = new Slot[6];
            // Slots 0 and 1 are read as full records, each after a leading kind byte. Slots 2 to 5
            // are read as a short item id. A negative id stands for an empty slot, which is how
            // serialize writes null entries; in slots 0 and 1 its first byte takes the place of
            // the kind byte, and its second is skipped.
            for (int i = 0; i < 6; i++) {
                Item2 template = null;
                // The && means the kind byte is read only for slots 0 and 1. Slots 2 to 5 go
                // straight to the short id.
                if (i < 2 && dis.readByte() < 0) {
                    dis.readByte();
                    continue;
                }
                if (i == 0) {
                    template = Weapon.read(dis);
                } else if (i == 1) {
                    template = Animal.read(dis);
                } else {
                    short itemId = dis.readShort();
                    if (itemId < 0) {
                        continue;
                    }
                    template = GameResources.resolveObject(itemId);
                }

                if (template != null)
                    slots[i] = new Slot(template, 1);
            }

            if (equipment == null)
                equipment = new Slot[Tables.indexA.length];
            // Each equipment entry starts with a presence flag. A present entry then has one byte
            // that is skipped before Creature.read parses the creature record.
            for (int i = 0; i < equipment.length; i++) {
                boolean have = dis.readBoolean();
                if (have) {
                    dis.readByte();
                    Creature creature = Creature.read(dis);
                    // setEquipment activates each creature's ability for its index, and once every
                    // index is filled it checks achievement 46, just as it does when a creature is
                    // equipped during play.
                    if (creature != null)
                        setEquipment(i, new Slot(creature, 1));
                }
            }

            // With refill false the saved hp and mp are kept, capped to the rebuilt maxima,
            // instead of being refilled to full.
            recalculate(false);
            initAnimations();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the save record that parseExtra reads. The two methods must list the same fields, in
     * the same order and with the same widths, or every later field is read wrongly. Returns null
     * if any write throws.
     */
    public final byte[] serialize() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // The fields follow the same order as parseExtra: identity and text, experience, hp
            // and mp, base stats and points, byte stats, counters and flags, the global tick, six
            // slots, then the equipment array.
            dos.writeShort(super.targetId);
            dos.writeUTF(label);

            dos.writeUTF(getText());
            dos.writeInt(exp);
            dos.writeInt(expToNext);
            dos.writeInt(status);
            dos.writeInt(hp);
            dos.writeInt(mp);
            dos.writeInt(baseHp);
            dos.writeInt(baseMp);
            dos.writeShort(baseStr);
            dos.writeShort(baseAgi);
            dos.writeShort(baseInt);
            dos.writeShort(statPoints);

            dos.writeByte(baseStat);
            dos.writeByte(pointsPerLevel);
            dos.writeByte(speed);

            // getLevel returns the facing value that parseExtra restores with setLevel, written
            // here as one byte.
            dos.writeByte(getLevel());
            dos.writeInt(charges);
            dos.writeInt(invCount);
            dos.writeInt(buffTimer);
            dos.writeLong(achievementFlags);
            dos.writeByte(stamina);
            dos.writeByte(will);
            dos.writeByte(luck);
            dos.writeByte(hunger);
            dos.writeByte(thirst);
            dos.writeByte(fatigue);
            dos.writeByte(bossKills);
            dos.writeByte(openedCount);
            dos.writeByte(sideQuestCount);
            dos.writeByte(elemShock);
            dos.writeByte(targetId);
            dos.writeShort(monsterKills);
            dos.writeShort(bestCombo);
            dos.writeShort(deliveryCount);
            dos.writeShort(potionUses);
            dos.writeShort(feedCount);
            dos.writeShort(saveCount);
            dos.writeInt(Game.tick);

            // A missing slot array is written as six empty markers, so parseExtra still finds the
            // six slot entries it expects.
            if (slots == null) {
                for (int i = 0; i < 6; i++) {
                    dos.writeShort(-1);
                }
            } else {
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] == null) {
                        dos.writeShort(-1);
                    } else {

                        // Slots 0 and 1 write their whole unit, so per-item state survives a save.
                        // The other slots write only the item id, and parseExtra rebuilds those
                        // from the item table.
                        if (i == 0 || i == 1) {
                            slots[i].unit.save(dos);
                        } else {
                            dos.writeShort(slots[i].unit.getSpriteIndex());
                        }

                    }
                }
            }

            // A missing equipment array is written as one false flag per entry of Tables.indexA,
            // the same length parseExtra gives the array it creates.
            if (equipment == null) {
                for (int i = 0; i < Tables.indexA.length; i++) {
                    dos.writeBoolean(false);
                }
            } else {
                for (int i = 0; i < equipment.length; i++) {
                    if (equipment[i] == null) {
                        dos.writeBoolean(false);
                    } else {
                        dos.writeBoolean(true);
                        // parseExtra skips one byte after the presence flag before calling
                        // Creature.read, so the unit's save output and that reader must agree on
                        // that leading byte.
                        equipment[i].unit.save(dos);
                    }
                }
            }

            // DataOutputStream passes each write straight on to the byte array stream, so
            // toByteArray sees every field before finally closes the streams.
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            GameUtil.closeStream(baos);
            GameUtil.closeStream(dos);
        }
    }

    /**
     * Maps a stat id to its value. Boostable stats add bonusPercent when their effect bit is set
     * and are then clamped between the base value and a cap. For example attack 200 with bit 55
     * and a 25 percent bonus gives 250. Unknown ids, 27 and 28 return 0.
     */
    public final int getStat(final int type) {
        switch (type) {
            case 12:
                return intellect;
            case 15: {
                int val = attack;
                if (hasFlagBit(55) && bonusPercent != 0) {
                    val = attack + attack * bonusPercent / 100;
                }
                // With bit 61 this branch changes state: a call that comes more than 12 ticks
                // after lastBonusTick doubles bonusPercent itself, so 25 becomes 50 and then 100
                // on later calls. The doubled value is shared, so every other boosted stat and
                // effect that reads bonusPercent grows too.
                if (hasFlagBit(61) && bonusPercent != 0) {
                    if (Game.tick
                            - lastBonusTick > 12) {
                        lastBonusTick = Game.tick;
                        bonusPercent += bonusPercent;
                    }
                    val = attack + attack * bonusPercent / 100;
                }
                // GameUtil.clamp takes the value, then the upper bound, then the lower bound. With the
                // base value as the lower bound, a bonus can only raise a stat, never lower it.
                return GameUtil.clamp(val, 9999, attack);
            }
            case 19:
                return aim;
            case 16: {
                int val = defense;
                if (hasFlagBit(56) && bonusPercent != 0) {
                    val = defense + defense * bonusPercent / 100;
                }
                return GameUtil.clamp(val, 9999, defense);
            }
            case 21: {
                int val = critChance;
                if (hasFlagBit(50) && bonusPercent != 0) {
                    val = critChance + critChance * bonusPercent / 100;
                }
                return GameUtil.clamp(val, 99, critChance);
            }
            case 20: {
                int val = dodge;
                if (hasFlagBit(51) && bonusPercent != 0) {
                    val = dodge + dodge * bonusPercent / 100;
                }
                return GameUtil.clamp(val, 999, dodge);
            }
            case 17: {
                int val = precision;
                if (hasFlagBit(65) && bonusPercent != 0) {
                    val = precision + precision * bonusPercent / 100;
                }
                return GameUtil.clamp(val, 9999, precision);
            }
            case 18: {
                int val = reflex;
                if (hasFlagBit(64) && bonusPercent != 0) {
                    val = reflex + reflex * bonusPercent / 100;
                }
                return GameUtil.clamp(val, 9999, reflex);
            }
            case 29:
                return charges;
            case 8:
                // recalculate, setStat and addStat keep maxHp at 1 or more, so the division is
                // defined. Hp 30 of 120 gives 25.
                return hp * 100 / maxHp;
            case 9:
                return mp * 100 / maxMp;
            case 0:
                return baseStat;
            case 1:
                return exp;
            case 2:
                return expToNext;
            case 3:
                return statPoints;
            case 4:
                return hp;
            case 5:
                return mp;
            case 6:
                return maxHp;
            case 7:
                return maxMp;
            case 33:
                return stamina;
            case 34:
                return will;
            case 35:
                return luck;
            case 36:
                return hunger;
            case 37:
                return thirst;
            case 38:
                return fatigue;
            case 22:
                return money;
            case 23:
                return status;
            case 10:
                return strength;
            case 11:
                return agility;
            case 24: {
                int val = speed;
                if (hasFlagBit(57) && bonusPercent != 0) {
                    val = speed + speed * bonusPercent / 100;
                }
                val = GameUtil.clamp(val, 99, speed);
                // The skill checks run after the clamp, in this order, so a later match overrides
                // an earlier one. Speed 8 with skill 91 gives 4, skill 92 forces 1 and skill 90
                // forces 0 and stops movement.
                if (isUsingSkill((byte) 91))
                    val >>= 1;
                if (isUsingSkill((byte) 92))
                    val = 1;
                if (isUsingSkill((byte) 90))
                    val = 0;
                return val;
            }
            case 27:
                return 0;
            case 28:
                return 0;
            case 30:
                // Recounts item category 11 from the game's inventory on every read and stores the
                // count, so any value written with setStat or addStat is replaced here.
                invCount = Game.instance.countItem(11);
                return invCount;
            case 31:
                return buffTimer;
            case 25:
                return hitRate;
            case 26:
                return evadeRate;
        }
        return 0;
    }

    /**
     * Sets a stat to an absolute value within its range. Base stat ids and ids 39 and 40 call
     * recalculate(true), which rebuilds the derived stats and refills hp and mp. Derived stats set
     * directly last only until the next recalculate overwrites them. Ids 8 and 9 are percentages
     * and are ignored.
     */
    public final void setStat(int type, int val) {

        if (type < 0)
            return;
        switch (type) {
            case 10:
                baseStr = (short) GameUtil.clamp(val, 999, 0);
                recalculate(true);
                break;
            case 11:
                baseAgi = (short) GameUtil.clamp(val, 999, 0);
                recalculate(true);
                break;
            case 12:
                baseInt = (short) GameUtil.clamp(val, 999, 0);
                recalculate(true);
                break;
            case 15:
                attack = (short) GameUtil.clamp(val, 9999, 0);
                break;
            case 19:
                aim = (short) GameUtil.clamp(val, 999, 0);
                break;
            case 21:
                critChance = (byte) GameUtil.clamp(val, 99, 0);
                break;
            case 20:
                dodge = (short) GameUtil.clamp(val, 999, 0);
                break;
            case 16:
                defense = (short) GameUtil.clamp(val, 9999, 0);
                break;
            case 17:
                precision = (short) GameUtil.clamp(val, 9999, 0);
                break;
            case 18:
                reflex = (short) GameUtil.clamp(val, 9999, 0);
                break;
            case 29:
                charges = GameUtil.clamp(val, Integer.MAX_VALUE,
                        0);
                break;
            case 8:
                break;
            case 9:
                break;
            case 39:
                baseHp = GameUtil.clamp(val, 9999, 0);
                recalculate(true);
                break;
            // Level can only be raised here. Each step runs levelUp, so thresholds, stat points and
            // achievements advance the same as during play.
            case 0:
                if (val > baseStat) {
                    for (int i = baseStat; i < val; i++)
                        levelUp();
                }
                break;
            case 1:
                exp = GameUtil.clamp(val, Integer.MAX_VALUE,
                        0);
                // An exp value at or above the threshold is converted into levels at once, and
                // only the remainder stays in exp.
                applyExpOverflow();
                break;
            case 2:
                expToNext = GameUtil.clamp(val, Integer.MAX_VALUE,
                        0);
                break;
            case 3:
                statPoints = (short) GameUtil.clamp(val, 9999, 0);
                break;
            case 4:
                // Current hp and mp are clamped to the current maxima. Setting a maximum below the
                // current value does not lower hp or mp here.
                hp = GameUtil.clamp(val, maxHp, 0);
                break;
            case 5:
                mp = GameUtil.clamp(val, maxMp, 0);
                break;
            case 6:
                maxHp = GameUtil.clamp(val, 99999, 1);
                break;
            case 7:
                maxMp = GameUtil.clamp(val, 99999, 1);
                break;
            case 32:
                break;
            case 33:
                // These six counters are capped at 127 before the byte cast. The Math.min gives
                // them no lower bound, unlike the addStat path, which clamps at zero.
                stamina = (byte) Math.min(val,
                        127);
                break;
            case 34:
                will = (byte) Math.min(val,
                        127);
                break;
            case 35:
                luck = (byte) Math.min(val,
                        127);
                break;
            case 36:
                // Hunger only rises through this path; a value at or below the current one is
                // ignored. Each of achievements 15, 16 and 17 unlocks once hunger reaches the
                // threshold that its getDefense value gives.
                if (val > hunger) {
                    hunger = (byte) Math.min(val,
                            127);
                    if (!hasFlag(15)) {
                        ItemInfo feat = GameResources.getCharacter(15);
                        if (feat != null
                                && hunger >= feat.getDefense())
                            Game.instance.unlockAchievement(feat);
                    }
                    if (!hasFlag(16)) {
                        ItemInfo feat = GameResources.getCharacter(16);
                        if (feat != null
                                && hunger >= feat.getDefense())
                            Game.instance.unlockAchievement(feat);
                    }
                    if (!hasFlag(17)) {
                        ItemInfo feat = GameResources.getCharacter(17);
                        if (feat != null
                                && hunger >= feat.getDefense())
                            Game.instance.unlockAchievement(feat);
                    }
                }
                break;
            case 37:
                thirst = (byte) Math.min(val,
                        127);
                break;
            case 38:
                fatigue = (byte) Math.min(val,
                        127);
                break;
            case 22:
                money = GameUtil.clamp(val, Integer.MAX_VALUE,
                        0);
                break;
            case 23:
                status = GameUtil.clamp(val, Integer.MAX_VALUE,
                        0);
                break;
            case 24:
                speed = (byte) GameUtil.clamp(val, 99, 0);
                break;
            case 25:
                hitRate = (byte) GameUtil.clamp(val, 99, 0);
                break;
            case 26:
                evadeRate = (byte) GameUtil.clamp(val, 99, 0);
                break;
            case 27:
                break;
            case 28:
                break;
            case 30:
                invCount = GameUtil.clamp(val, Integer.MAX_VALUE,
                        0);
                break;
            case 31:
                buffTimer = GameUtil.clamp(val, Integer.MAX_VALUE,
                        0);
                break;
            case 40:
                baseMp = GameUtil.clamp(val, 9999, 0);
                recalculate(true);
                break;
        }
    }

    /**
     * Adds a signed amount to a stat through clampOffset, which keeps the result inside the range
     * given by the last two arguments. Changes to hp, mp, their maxima or the base stats call
     * recalculate(false), which caps hp and mp to the rebuilt maxima without refilling them. Ids
     * 39 and 40 refill instead.
     */
    public final void addStat(int type, int val) {
        if (type < 0)
            return;
        switch (type) {
            case 8:
                break;
            case 9:
                break;
            case 0:
                for (int i = baseStat; i < val; i++)
                    levelUp();
                break;
            case 1:
                exp = GameUtil.clampOffset(exp, val, Integer.MAX_VALUE,
                        0);
                applyExpOverflow();
                break;
            case 2:
                expToNext = GameUtil.clampOffset(expToNext, val, Integer.MAX_VALUE,
                        0);
                break;
            case 3:
                statPoints = (short) GameUtil.clampOffset(statPoints, val, 9999, 0);
                break;
            case 4:
                // Hp is capped at maxHp before recalculate runs, so a heal larger than the missing
                // hp stops at full. lateUpdate, prepareUpdate, onDamageDealt and the potion code
                // all heal through here.
                hp = GameUtil.clampOffset(hp, val, maxHp, 0);
                recalculate(false);
                break;
            case 5:
                mp = GameUtil.clampOffset(mp, val, maxMp, 0);
                recalculate(false);
                break;
            case 6:
                maxHp = GameUtil.clampOffset(maxHp, val, 99999, 1);
                recalculate(false);
                break;
            case 7:
                maxMp = GameUtil.clampOffset(maxMp, val, 99999, 1);
                recalculate(false);
                break;
            case 32:
                break;
            case 33:
                stamina = (byte) GameUtil.clampOffset(stamina, val, 127, 0);
                break;
            case 34:
                will = (byte) GameUtil.clampOffset(will, val, 127, 0);
                break;
            case 35:
                luck = (byte) GameUtil.clampOffset(luck, val, 127, 0);
                break;
            case 36:
                hunger = (byte) GameUtil.clampOffset(hunger, val, 127, 0);
                break;
            case 37:
                thirst = (byte) GameUtil.clampOffset(thirst, val, 127, 0);
                break;
            case 38:
                fatigue = (byte) GameUtil.clampOffset(fatigue, val, 127, 0);
                break;
            case 22:
                money = GameUtil.clampOffset(money, val, Integer.MAX_VALUE,
                        0);
                break;
            case 23:
                // Id 23 does not add to status. The amount is passed to useSkill as a skill
                // number.
                useSkill((byte) val);
                break;
            case 24:
                speed = (byte) GameUtil.clampOffset(speed, val, 99, 0);
                break;
            case 25:
                hitRate = (byte) GameUtil.clampOffset(hitRate, val, 99, 0);
                break;
            case 26:
                evadeRate = (byte) GameUtil.clampOffset(evadeRate, val, 99, 0);
                break;
            case 27:
                break;
            case 28:
                break;
            case 10:
                baseStr = (short) GameUtil.clampOffset(baseStr, val, 999,
                        0);
                recalculate(false);
                break;
            case 11:
                baseAgi = (short) GameUtil.clampOffset(baseAgi, val, 999, 0);
                recalculate(false);
                break;
            case 12:
                baseInt = (short) GameUtil.clampOffset(baseInt, val, 999, 0);
                recalculate(false);
                break;
            case 15:
                attack = (short) GameUtil.clampOffset(attack, val, 9999, 0);
                break;
            case 19:
                aim = (short) GameUtil.clampOffset(aim, val, 999, 0);
                break;
            case 21:
                critChance = (byte) GameUtil.clampOffset(critChance, val, 99, 0);
                break;
            case 20:
                dodge = (short) GameUtil.clampOffset(dodge, val, 999, 0);
                break;
            case 16:
                defense = (short) GameUtil.clampOffset(defense, val, 9999, 0);
                break;
            case 17:
                precision = (short) GameUtil.clampOffset(precision, val, 9999, 0);
                break;
            case 18:
                reflex = (short) GameUtil.clampOffset(reflex, val, 9999, 0);
                break;
            case 29:
                charges = GameUtil.clampOffset(charges, val, Integer.MAX_VALUE,
                        0);
                break;
            case 30:
                invCount = GameUtil.clampOffset(invCount, val, Integer.MAX_VALUE,
                        0);
                break;
            case 31:
                buffTimer = GameUtil.clampOffset(buffTimer, val, Integer.MAX_VALUE,
                        0);
                break;
            case 39:
                baseHp = GameUtil.clampOffset(baseHp, val, 9999, 0);
                recalculate(true);
                break;
            case 40:
                baseMp = GameUtil.clampOffset(baseMp, val, 9999, 0);
                recalculate(true);
                break;
        }
    }

    /**
     * Each pass moves one threshold's worth of exp into a level. With exp 130 and expToNext 100 at
     * level 3, exp becomes 30 and levelUp raises the threshold by 4*11 to 144, which ends the
     * loop. At level 60 levelUp changes nothing, so any extra exp is drained in threshold-sized
     * steps.
     */
    private void applyExpOverflow() {
        while (exp >= expToNext) {
            exp -= expToNext;
            levelUp();
        }
    }

    public final Slot[] getSlots() {
        return slots;
    }

    /**
     * An index outside the six slots returns null instead of throwing.
     */
    public final Slot getSlot(final int index) {
        if (index < 0 || index >= slots.length)
            return null;
        return slots[index];
    }

    /**
     * Stores the slot but does not call recalculate, so derived stats and the slot effect bits
     * change only when recalculate runs next. An index out of range is ignored.
     */
    public final void setSlot(Slot slot, int index) {
        if (index < 0 || index >= slots.length)
            return;
        slots[index] = slot;
        // 所有栏位都装满时解锁成就
        if (!hasFlag(30)) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null)
                    return;
            }
            ItemInfo feat = GameResources.getCharacter(30);
            if (feat != null)
                Game.instance.unlockAchievement(feat);
        }
    }

    /**
     * Rebuilds the derived stats from the base stats plus equipment. Slot 0 is cast to
     * Weapon, slot 1 to Animal, and slots 2 and 3 to RecordItem, so only those types may sit
     * there. Current hp and mp are kept but capped to the new maxima. With refill set, reset()
     * then fills them.
     */
    public final void recalculate(boolean refill) {
        int oldHp = hp;
        int oldMp = mp;
        if (slots == null)
            return;
        short str = baseStr;
        short agi = baseAgi;
        short intl = baseInt;
        // The weapon's attack bonus is added only after the strength term, so it is not part of
        // the base that strength scales.
        short attackBonus = 0;
        if (slots[0] != null) {
            Weapon weapon = (Weapon) slots[0].unit;
            setWeaponTopFrame(weapon.getItem().getWeaponTopFrame());
            setWeaponFrame(weapon.getItem().getWeaponFrame());
            attackBonus = weapon.getAttack();
            hitRate = weapon.getHitRate();
            critChance = weapon.getCritChance();
            if (weapon.hasEffect()) {
                switch (weapon.getEffect()) {
                    case 10:
                        // Effect types 10, 11 and 12 are the stat ids of strength, agility and
                        // intellect. The bonus is current plus max, so a weapon with effect 10,
                        // current 3 and max 5 adds 8 to strength.
                        str += weapon.getCurrent() + weapon.getMax();
                        break;
                    case 11:
                        agi += weapon.getCurrent() + weapon.getMax();
                        break;
                    case 12:
                        intl += weapon.getCurrent() + weapon.getMax();
                        break;
                    default:
                        break;
                }
            }
        }
        if (slots[1] != null) {
            Animal armor = (Animal) slots[1].unit;
            setBodyFrame(armor.getItem().getBodyFrame());
            evadeRate = armor.getItemType();
            defense = armor.getWeight();
            if (armor.hasEffect()) {
                switch (armor.getEffect()) {
                    case 10:
                        str += armor.getCurrent() + armor.getMax();
                        break;
                    case 11:
                        agi += armor.getCurrent() + armor.getMax();
                        break;
                    case 12:
                        intl += armor.getCurrent() + armor.getMax();
                        break;
                    default:
                        break;
                }
            }
        }
        // The accessory bits and amounts are cleared before slots 2 and 3 are read again, so an
        // accessory that has been taken off stops its effect. If both accessories give the same
        // effect type, slot 3 overwrites the amount that slot 2 set.
        setFlagBit(66, false);
        setFlagBit(67, false);
        setFlagBit(68, false);
        statusReduction = 0;
        hpRegenLimit = 0;
        mpRegenLimit = 0;
        if (slots[2] != null) {
            RecordItem accessory = (RecordItem) slots[2].unit;
            switch (accessory.getEffectType()) {
                case 10:
                    str += accessory.getEffectAmount();
                    break;
                case 11:
                    agi += accessory.getEffectAmount();
                    break;
                case 12:
                    intl += accessory.getEffectAmount();
                    break;
                case 66:
                    statusReduction = accessory.getEffectAmount();
                    setFlagBit(66, true);
                    break;
                case 67:
                    hpRegenLimit = accessory.getEffectAmount();
                    setFlagBit(67, true);
                    break;
                case 68:
                    mpRegenLimit = accessory.getEffectAmount();
                    setFlagBit(68, true);
                    break;
                default:
                    break;
            }
        }
        if (slots[3] != null) {
            RecordItem accessory = (RecordItem) slots[3].unit;
            switch (accessory.getEffectType()) {
                case 10:
                    str += accessory.getEffectAmount();
                    break;
                case 11:
                    agi += accessory.getEffectAmount();
                    break;
                case 12:
                    intl += accessory.getEffectAmount();
                    break;
                case 66:
                    statusReduction = accessory.getEffectAmount();
                    setFlagBit(66, true);
                    break;
                case 67:
                    hpRegenLimit = accessory.getEffectAmount();
                    setFlagBit(67, true);
                    break;
                case 68:
                    mpRegenLimit = accessory.getEffectAmount();
                    setFlagBit(68, true);
                    break;
                default:
                    break;
            }
        }
        // Bits 69 and 70 follow slots 4 and 5, so taking the tool off clears its bit.
        setFlagBit(69, false);
        setFlagBit(70, false);
        if (slots[4] != null) {
            setFlagBit(69, true);
        }
        if (slots[5] != null) {
            setFlagBit(70, true);
        }
        // The derived stats are computed from the uncapped totals, and the caps are applied
        // afterwards. A strength total of 1200 therefore feeds deriveStat in full even though
        // strength itself is then stored as 999.
        strength = str;
        agility = agi;
        intellect = intl;
        maxHp = baseHp + Combatant.deriveStat(4, strength);
        attack = (short) (Combatant.deriveStat(15, strength) + attackBonus);
        maxMp = baseMp + Combatant.deriveStat(5, agility);
        precision = Combatant.deriveStat(17, agility);
        reflex = Combatant.deriveStat(18, agility);
        aim = Combatant.deriveStat(19, intellect);
        dodge = Combatant.deriveStat(20, intellect);
        strength = (short) Math.min(strength, 999);
        agility = (short) Math.min(agility, 999);
        intellect = (short) Math.min(intellect, 999);
        attack = (short) Math.min(attack, 9999);
        defense = (short) Math.min(defense, 9999);
        precision = (short) Math.min(precision, 9999);
        reflex = (short) Math.min(reflex, 9999);
        aim = (short) Math.min(aim, 999);
        dodge = (short) Math.min(dodge, 999);
        critChance = (byte) Math.min(critChance, 99);
        // maxHp and maxMp are kept between 1 and 9999. That lower bound is what lets getStat
        // divide by them for ids 8 and 9.
        maxHp = GameUtil.clamp(maxHp, 9999, 1);
        maxMp = GameUtil.clamp(maxMp, 9999, 1);
        hp = Math.min(oldHp, maxHp);
        mp = Math.min(oldMp, maxMp);
        clearFlags();
        if (refill) {
            reset();
        }
    }

    /**
     * Exp 30 toward a threshold of 144 gives 20.
     */
    public final int getExpPercent() {
        return exp * 100 / expToNext;
    }

    public final boolean hasPotion() {
        return charges > 0 && slots[4] != null;
    }

    /**
     * Undoes the setup from moveTo's companion branch: the rule's mark, its effect bit and the
     * shared bonus. It returns early unless a boost is active, so calling it with no boost does
     * nothing.
     */
    private void releaseCreature() {
        if (!boostActive || activeCreature == null)
            return;
        activeCreature.getMovementRule().clearMark();
        setFlagBit(activeCreature.getMovementRule().getSource().getFlagBit(), false);
        boostActive = false;
        boostShown = false;
        activeCreature = null;
        creatureAnim = null;
        bonusPercent = 0;
        lastBonusTick = 0;
    }

    /**
     * Levels stop at 60. Each level adds level*11 to the threshold, so reaching level 4 adds 44.
     * Each level also grants pointsPerLevel stat points and refills hp and mp through recalculate(true).
     */
    public final void levelUp() {
        if (baseStat >= 60)
            return;

        // The level is raised before the threshold grows, so the new level is the multiplier.
        // Going from level 3 to 4 adds 44.
        baseStat = (byte) Math.min(++baseStat,
                60);
        expToNext += baseStat * 11;
        statPoints = (short) GameUtil.clampOffset(statPoints, pointsPerLevel,
                9999, 0);
        // Achievements 2, 1 and 0 each unlock once the level reaches the threshold that their
        // getDefense value gives. Each is checked only while its flag is still clear.
        if (!hasFlag(2)) {
            ItemInfo feat = GameResources.getCharacter(2);
            if (feat != null && baseStat >= feat.getDefense())
                Game.instance.unlockAchievement(feat);
        }
        if (!hasFlag(1)) {
            ItemInfo f = GameResources.getCharacter(1);
            if (f != null && baseStat >= f.getDefense())
                Game.instance.unlockAchievement(f);
        }
        if (!hasFlag(0)) {
            ItemInfo f = GameResources.getCharacter(0);
            if (f != null && baseStat >= f.getDefense())
                Game.instance.unlockAchievement(f);
        }

        recalculate(true);
        // GameUtil.buffer is shared with the other message builders in this class, so it is
        // cleared before each use.
        StringBuffer sb = GameUtil.buffer;
        sb.delete(0, sb.length());
        sb.append(TextTable.getText(76));
        sb.append(TextTable.getText(77));
        sb.append(",");
        sb.append(TextTable.getText(78));
        sb.append("!");
        Game.showMessage(sb.toString());
        // paint then plays levelUpAnim from frame 0 and clears showingLevelUp when it finishes.
        showingLevelUp = true;
        levelUpAnim.setFrameIndex(0);
    }

    /**
     * Runs only while a companion boost is active. With bit 62 it heals maxHp times bonusPercent /
     * 100 at most once every 13 ticks: maxHp 200 and a 10 percent bonus heal 20. It releases the
     * boost once the movement rule's mark has expired.
     */
    public final void lateUpdate() {
        if (!boostActive || activeCreature == null || creatureAnim == null)
            return;
        if (!isDead() && hasFlagBit(62) && bonusPercent != 0) {
            if (Game.tick
                    - lastBonusTick > 12) {
                lastBonusTick = Game.tick;
                // getStat(6) is maxHp. addStat caps the heal so hp stops at the maximum.
                int heal = getStat(6) * bonusPercent / 100;
                FloatingEffect fe = AnimatedSprite.createEffect(heal, GameResources.healImage,
                        GameResources.cursorGlyphWidth, posX, posY);
                Game.instance.addEffect(fe);
                addStat(4, heal);
            }
        }
        if (activeCreature.getMovementRule().isMarkExpired()) {
            releaseCreature();
        }
    }

    /**
     * Regenerates from accessory bits 67 and 68. Each timer has three cases: at or above the limit
     * it is zeroed; while it is running it adds one point once more than 12 ticks (hp) or 24 ticks
     * (mp) have passed; otherwise it starts the timer. The first point therefore comes at least 13
     * or 25 ticks after the value drops below the limit.
     */
    public final void prepareUpdate() {
        if (hasFlagBit(67)) {
            // The limit is a target level. An accessory amount of 50 regenerates hp up to 50, not
            // to maxHp.
            if (getStat(4) >= hpRegenLimit) {
                hpRegenTick = 0;
            } else if (hpRegenTick != 0) {
                if (Game.tick
                        - hpRegenTick > 12) {
                    hpRegenTick = Game.tick;
                    FloatingEffect fe = AnimatedSprite.createEffect(1,
                            GameResources.healImage,
                            GameResources.cursorGlyphWidth, posX, posY);
                    Game.instance.addEffect(fe);
                    addStat(4, 1);
                }
            } else if (getStat(4) < hpRegenLimit) {
                hpRegenTick = Game.tick;
            }
        }
        if (hasFlagBit(68)) {
            if (getStat(5) >= mpRegenLimit) {
                mpRegenTick = 0;
                // The returns end the method; nothing follows the mp block, so they only skip the
                // remaining branch.
                return;
            }
            if (mpRegenTick != 0) {
                if (Game.tick
                        - mpRegenTick > 24) {
                    mpRegenTick = Game.tick;
                    FloatingEffect fe = AnimatedSprite.createEffect(1, GameResources.manaImage,
                            GameResources.cursorGlyphWidth, posX, posY);
                    Game.instance.addEffect(fe);
                    addStat(5, 1);
                }
            } else {
                if (getStat(5) < mpRegenLimit) {
                    mpRegenTick = Game.tick;
                }
                return;
            }
        }
    }

    /**
     * The base delay comes from the status. Effect bit 66 then subtracts statusReduction*12/10, so a
     * bonus of 5 removes 6, and the result can go negative.
     */
    public final int getSkillDuration() {
        int delay = 0;
        switch (currentSkill) {
            case 90:
                delay = Tables.skillDurations[0];
                break;
            case 91:
                delay = Tables.skillDurations[1];
                break;
            case 92:
                delay = Tables.skillDurations[2];
                break;
            default:
                break;
        }
        if (hasFlagBit(66)) {
            // Integer division rounds toward zero: a statusReduction of 3 removes 3, since 36 / 10
            // is 3.
            delay -= statusReduction * 12 / 10;
        }
        return delay;
    }

    public final void advanceAnimation() {
        super.advanceAnimation();
    }

    /**
     * Drawing order is: companion effect, level-up effect, charge effect 15 pixels above, the
     * character itself, then the charge bar and the capture markers on top. Animation ids 30 to 32
     * are the charge animations that moveTo starts.
     */
    public final void paint(final Graphics g, final int xOffset, final int yOffset) {
        if (creatureAnim != null && boostActive && boostShown) {
            creatureAnim.draw(g, xOffset, yOffset);
            creatureAnim.update();
        }
        if (showingLevelUp) {
            if (!levelUpAnim.isFinished()) {
                levelUpAnim.draw(g, xOffset, yOffset);
                levelUpAnim.update();
            } else {
                showingLevelUp = false;
            }
        }
        if (animId >= 30 && animId <= 32) {
            chargeAnim.draw(g, xOffset, yOffset - 15);
            chargeAnim.update();
        }
        super.paint(g, xOffset, yOffset);

        if ((animId >= 30 && animId <= 32) && chargeVisible) {
            int limit = 18;
            if (hasFlagBit(60) && bonusPercent != 0)
                limit = 18 - 18 * bonusPercent / 100;
            // Divides by limit, so the clamp keeps it at 1 or more.
            limit = GameUtil
                    .clamp(limit, 18, 1);
            // With a limit of 18 and 9 ticks held, percent is 50. Bit 60 with a 50 percent bonus
            // halves the limit to 9, so the bar fills twice as fast. drawBar caps anything past
            // 100.
            int elapsed = chargeNow - chargeStart;
            int percent = elapsed * 100 / limit;

            drawBar(g, xOffset - 20, yOffset, 40, 6, percent,
                    Palette.paletteScore);
        }
        // 标记范围内血量足够低、可以收取的目标
        if (hasFlagBit(70) && slots[5] != null && Game.instance.stage.monsters != null) {
            TileMap map = Game.instance.stage;
            Monster2[] gates = map.monsters;
            // The capture tool gives a percentage in getRow and a flat amount in getType. A
            // monster with maxHp 200 against row 20 and type 5 can be taken at 45 hp or less.
            // showIcon is later read by captureNearest.
            byte hpPercent = ((TileObject) slots[5].unit).getRow();
            short hpFlat = ((TileObject) slots[5].unit).getType();
            for (int i = 0; i < gates.length; i++) {
                if (gates[i] != null && gates[i].visible && !gates[i].isDead() && gates[i].isRanged()) {
                    // Monster positions are moved into screen space with the map scroll and
                    // offset, then tested as a 24 by 24 box against the capture square centered on
                    // the drawing position.
                    int xPos = gates[i].posX - map.scrollX + 12 + map.offsetX;
                    int yPos = gates[i].posY - map.scrollY + 24 + map.offsetY;
                    if (GameUtil.rectsOverlap(xOffset - (captureRadius >> 1), yOffset - (captureRadius >> 1),
                            captureRadius, captureRadius, xPos - 12, yPos - 12, 24, 24)
                            && gates[i].getStat(4) <= gates[i].getStat(6) * hpPercent / 100 + hpFlat) {
                        gates[i].showIcon = true;
                    } else {
                        gates[i].showIcon = false;
                    }
                }
            }
        }
    }

    /**
     * Draws a bordered horizontal bar. colors[3] is the empty background; colors[0] and colors[1]
     * are the first two rows of the fill, and colors[2] is the rest. The fill width is width *
     * percent / 100 - 2 with a minimum of 1, so width 40 at 50 percent fills 18 pixels.
     */
    public static void drawBar(Graphics g, int x, int y,
            int width, int height, int percent, int[] colors) {

        GameUtil.fillRectColor(g, 0, x, y, width, height);
        GameUtil.fillRectColor(g, colors[3], x + 1, y + 1, width - 2,
                height - 2);

        if ((colors != null) && (percent > 0)) {
            if (percent > 100)
                percent = 100;
            int fill = Math.max(
                    1, width * percent / 100 - 2);

            GameUtil.drawLine(g, colors[0], x + 1, y + 1,
                    x + fill, y + 1);
            GameUtil.drawLine(g, colors[1], x + 1, y + 2,
                    x + fill, y + 2);

            GameUtil.fillRectColor(g, colors[2], x + 1,
                    y + 3, fill, height - 4);
        }
    }

    /**
     * Draws the creature in the equipment entry at a 24 pixel size. An empty or out-of-range entry
     * draws nothing.
     */
    public final void paintSlot(final Graphics g, final int x, final int y,
            final int index, final int selectedSlot) {

        if (equipment == null || index < 0 || index >= equipment.length)
            return;
        Slot slot = equipment[index];
        if (slot == null)
            return;
        slot.draw(g, x, y, 24, 0);
    }

    /**
     * Picks the same task for each equipment index as moveTo and updateTimers do: the active
     * ability for 0, the movement rule for 1 and the passive for 2 and 3. The pie angle is the
     * task's getIndex value, which tickTask resets once it reaches 100.
     */
    public final void paintEquipSlot(final Graphics g, final int x, final int y,
            final int sel, final int index) {
        if (equipment == null || index < 0 || index >= equipment.length)
            return;
        Slot slot = equipment[index];
        if (slot == null)
            return;
        Task rule;
        switch (index) {
            case 0:
                rule = ((Creature) slot.unit).getActiveAbility();
                break;
            case 1:
                rule = ((Creature) slot.unit).getMovementRule();
                break;
            case 2:
            case 3:
                rule = ((Creature) slot.unit).getPassive();
                break;
            default:
                return;
        }
        int angle = rule.getIndex();
        GameUtil.drawPieArc(g, 24, 24, x, y, angle, 5066061);
    }

    /**
     * Effect bit 58 keeps the character out of state 5.
     */
    public final void idle() {
        if (hasFlagBit(58))
            return;
        changeState(5, false);
    }

    /**
     * With bit 52 a share of damage dealt heals the player: 80 damage with a 25 percent bonus
     * heals 20.
     */
    public final void onDamageDealt(int base) {
        if (base <= 0)
            return;

        if (hasFlagBit(52) && bonusPercent != 0) {
            int bonus = base * bonusPercent / 100;
            FloatingEffect fe = AnimatedSprite.createEffect(bonus, GameResources.healImage, GameResources.cursorGlyphWidth,
                    posX, posY);
            Game.instance.addEffect(fe);
            addStat(4, bonus);
        }

    }

    public final boolean isSkillBlocked(byte type) {
        // 先检查父类基础条件
        boolean baseResult = super.isSkillBlocked(type);

        if (baseResult) {
            return true;
        }

        // 标志位63：即使基础条件不满足也允许
        if (hasFlagBit(63)) {
            return true;
        }
        return false;
    }

    /**
     * Acts only while bit 53 and a bonus are active and the attacker is still alive. The amount is
     * shown above the attacker and passed negated to its takeDamage.
     */
    public final void onHitBy(Combatant attacker, int damage) {
        if (damage <= 0 || attacker.isDead())
            return;

        if (hasFlagBit(53) && bonusPercent != 0) {
            int reflectDmg = damage * bonusPercent;
            FloatingEffect fe = AnimatedSprite.createEffect(reflectDmg, GameResources.cursorImage,
                    GameResources.cursorGlyphWidth, attacker.posX, attacker.posY);
            Game.instance.addEffect(fe);

            attacker.takeDamage(-reflectDmg);
        }
    }

    /**
     * Uses getStat(21), so a crit bonus from bit 50 counts, and the chance is capped at 99.
     */
    protected final boolean rollCritical() {

        return GameUtil.randomInt(100) < getStat(21);
    }

    /**
     * Called from onHpChanged with a non-positive hp value. It uses the fewest items of the stack
     * that lift hp above zero, or the whole stack, and returns the new hp. Effect 30 with hp -50
     * and five items uses two (60 - 50 = 10) and returns 10. The slot is removed when it empties.
     */
    private int consumeHealing(Slot slot, int remaining) {
        if (slot == null || slot.unit == null || !(slot.unit instanceof Item) || slot.count < 0) {
            return 0;
        }

        Item item = (Item) slot.unit;
        int baseEffect = item.computeEffect(this);
        if (hasFlagBit(59) && bonusPercent > 0) {
            baseEffect += baseEffect * bonusPercent / 100;
        }
        int effect = GameUtil
                .clamp(baseEffect, 9999, baseEffect);

        int usedCount = 1;
        while (usedCount < slot.count && effect * usedCount + remaining <= 0)
            usedCount++;

        int add = effect * usedCount;

        StringBuffer sb = GameUtil.buffer;
        sb.delete(0, sb.length());
        sb.append(TextTable.getText(0));
        sb.append(slot.unit.getName());
        sb.append(" ");
        sb.append("x");
        sb.append(usedCount);
        Game.showMessage(sb.toString());

        slot.count -= usedCount;
        if (slot.count <= 0)
            Game.instance.removeSlot(slot);

        return remaining + add;
    }

    /**
     * Keeps adding items until the restored amount exceeds the whole cost, not just the shortfall,
     * or until the stack runs out. Effect 10 against a cost of 25 uses three items for 30 mp,
     * which addStat caps at maxMp.
     */
    private void consumeMana(Slot slot, int maxCost) {
        if (slot == null || slot.unit == null || !(slot.unit instanceof Item) || slot.count < 0) {
            return;
        }

        Item item = (Item) slot.unit;
        int baseEffect = item.computeEffect(this);
        if (hasFlagBit(59) && bonusPercent > 0) {
            baseEffect += baseEffect * bonusPercent / 100;
        }
        int effect = GameUtil
                .clamp(baseEffect, 9999, baseEffect);

        int usedCount = 1;
        while (usedCount < slot.count && effect * usedCount <= maxCost)
            usedCount++;
        int restored = effect * usedCount;
        addStat(5, restored);
        StringBuffer sb = GameUtil.buffer;
        sb.delete(0, sb.length());
        sb.append(TextTable.getText(0));
        sb.append(slot.unit.getName());
        sb.append(" ");
        sb.append("x");
        sb.append(usedCount);
        Game.showMessage(sb.toString());

        slot.count -= usedCount;
        if (slot.count <= 0)
            Game.instance.removeSlot(slot);
    }

    /**
     * Reacts to hp at or below zero. A loaded potion in slot 4 restores a percentage of hp and mp,
     * empties the charges, counts the use toward achievement 40 and sets a 60 tick action delay.
     * Without one, healing items from the inventory are used until hp is positive or none are
     * left. During a transformation nothing happens here, since the death state calls
     * endTransform.
     */
    public final void onHpChanged(int after) {
        if (transformed) {
            return;
        }

        if (after > 0)
            return;

        boolean usedPotion = false;
        if (hasPotion()) {
            ItemSlot potion = (ItemSlot) slots[4].unit;
            int hpRecover = maxHp * potion.getHpPercent() / 100;
            int mpRecover = maxMp * potion.getMpPercent() / 100;
            addStat(4, hpRecover);
            addStat(5, mpRecover);
            setStat(29, 0);
            // The pre-increment writes potionUses before the clamp, and the clamp keeps the
            // counter at 9999 or less.
            potionUses = (short) GameUtil.clamp(++potionUses, 9999, 0);
            if (!hasFlag(40)) {
                ItemInfo feat = GameResources.getCharacter(40);
                if (feat != null && potionUses >= feat.getDefense())
                    Game.instance.unlockAchievement(feat);
            }
            Game.instance.player.actionDelay = 60;
            StringBuffer sb = GameUtil.buffer;
            sb.delete(0, sb.length());
            sb.append(TextTable.getText(0));
            sb.append(slots[4].unit.getName());
            sb.append("!");
            Game.showMessage(sb.toString(), true);
            usedPotion = true;
        }

        if (usedPotion)
            return;
        Slot slot;
        while (after <= 0) {
            slot = Game.instance.findItem(4);
            if (slot != null)
                after = consumeHealing(slot, after);
            else
                break;
        }

        // Hp is written only once healing items have lifted it above zero. With no items left the
        // value passed in is not written here.
        if (after > 0)
            setStat(4, after);
    }

    /**
     * Fires the skill that moveTo stored for equipment 2 or 3 once the state 3 animation is on its
     * last frame or done, then takes its spell power from mp. When the animation is done the state
     * goes back to 0.
     */
    protected final void onExit() {
        boolean isAnimFinished = (animation.getFrameIndex() == animation.getLastIndex() || isAnimationDone());
        if (pendingSkill != null && isAnimFinished) {
            Game.instance.firePassive(pendingSkill, this);

            addStat(5, -pendingSkill.getSpellPower());
            pendingSkill = null;
        }
        if (isAnimationDone())
            changeState(0, true);
    }

    public final void onStateChanged(final int type) {
        switch (type) {
            case 0:
                if (animation != null) {
                    // State 0 plays the idle animation for the current facing and clears the
                    // action delay.
                    playDirection(9, level, 0);
                }
                actionDelay = -1;
                break;

            case 1: {
                if (isAnimationDone()) {
                    changeState(0, true);
                } else {
                    super.advanceAnimation();
                }
                break;
            }
            case 2: {
                // State 2 is death. A transformed player goes back through endTransform. Otherwise
                // a menu repeats until it yields an outcome: option 57 or leaving the menu ends
                // the game, and option 107, offered only when a save exists, ends the loop if
                // Settings.tryLoad(12, false) succeeds and shows the menu again if it fails.
                if (transformed) {
                    endTransform();
                } else {

                    String[] options;
                    if (Settings.saveExists) {
                        options = new String[] { TextTable.getText(107), TextTable.getText(57) };
                    } else {
                        options = new String[] { TextTable.getText(57) };
                    }

                    int outcome = -1;
                    while (outcome == -1) {
                        PagedTextBox popup = new PagedTextBox(options, 4, 1, false);
                        popup.run();
                        if (popup.getMode() == 0) {
                            String choice = popup.getSelectedText();
                            if (choice.equals(TextTable.getText(57))) {
                                outcome = 0;
                            } else if (choice.equals(TextTable.getText(106))) {
                                if (Settings.tryLoad(11, false))
                                    outcome = 1;
                                else
                                    outcome = -1;
                            } else if (choice.equals(TextTable.getText(107))) {
                                if (Settings.tryLoad(12, false))
                                    outcome = 1;
                                else
                                    outcome = -1;
                            } else {
                                choice.equals(TextTable.getText(7));
                            }
                        } else {
                            outcome = 0;
                        }
                    }

                    if (outcome == 0)
                        Game.instance.gameOver = true;

                }

                break;
            }
        }
    }

    /**
     * Sets swingTaken to -1 on every monster and every trigger of the current stage. onAttackHit
     * calls this after the third combo hit and when a combo ends.
     */
    private static void resetMonsterTargets() {
        if (Game.instance.stage.monsters != null) {
            Monster2[] gates = Game.instance.stage.monsters;
            for (int i = gates.length - 1; i >= 0; i--) {
                Monster2 npc = gates[i];
                npc.swingTaken = -1;
            }
        }
        if (Game.instance.stage.triggers != null) {
            for (int i = Game.instance.stage.triggers.length - 1; i >= 0; i--) {
                Player2 ally = Game.instance.stage.triggers[i];
                ally.swingTaken = -1;
            }
        }
    }

    public final void clearSelection(boolean flag) {
        if (slots == null)
            return;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null)
                slots[i].selected = false;
        }
    }

    public final boolean isMaxLevel() {
        return baseStat >= 60;
    }

    public final boolean hasPoints() {
        return statPoints > 0;
    }

    /**
     * Maps a tier to a level: tier 1 needs level 1, and tiers 2 to 5 need 10, 20, 30 and 40. Level
     * 25 passes tier 3 but not tier 4. Any other tier is false.
     */
    public final boolean hasLevel(int minLv) {
        switch (minLv) {
            case 1:
                return baseStat >= 1;
            case 2:
                return baseStat >= 10;
            case 3:
                return baseStat >= 20;
            case 4:
                return baseStat >= 30;
            case 5:
                return baseStat >= 40;
            default:
                return false;
        }
    }

    public final boolean isTransformed() {
        return transformed;
    }

    /**
     * Pushes a non-elite monster away by 40 in the direction from the player, but only once the
     * aim animation has reached its ready frame.
     */
    public final void attackMonster(Monster2 monster) {
        if (!aimReady)
            return;
        if (monster.isElite())
            return;
        knockback(monster, directionTo(monster, false), 40);
    }

    public final boolean isHpFull() {
        return hp >= maxHp;
    }

    public final boolean isMpFull() {
        return mp >= maxMp;
    }

    public final boolean isCharging() {
        return charging;
    }

    public final void setPower(int state) {
        changeState(state, false);
    }

    /**
     * A stun blocks state changes unless forceOverride is set. The old state gets dispatchCommand
     * with 2 as its last argument before power changes, then the new state gets it with 0.
     */
    public final void changeState(int next, boolean forceOverride) {
        if (isStunned() && !forceOverride)
            return;
        dispatchCommand(0, 0, power, 2);
        power = next;
        dispatchCommand(0, 0, power, 0);
    }

    /**
     * With buffTimer at 3, the timer reaches zero after 36 ticks. Once it is zero the method
     * returns at once and buffTick stops counting.
     */
    public final void onTick() {
        if (buffTimer == 0)
            return;
        buffTick++;
        if (buffTick == 12) {
            buffTick = 0;
            if (buffTimer > 0)
                buffTimer--;
        }
    }

    /**
     * Damage is enemyLevel times the level multiplier times 100, raised by bit 54, tripled in hard
     * mode and clamped to 1..99999. enemyLevel 2, level 5 and dmgType 3 give a multiplier of 60
     * and damage 12000.
     */
    public final int calcDamage(int enemyLevel, int dmgType) {
        if (transformed)
            return 0;
        if (enemyLevel <= 0)
            return 0;

        int damage = enemyLevel * levelMultiplier(baseStat, dmgType) * 100;

        if (hasFlagBit(54) && bonusPercent != 0) {
            damage += damage * bonusPercent / 100;
        }
        if (Settings.hardMode)
            damage *= 3;

        return GameUtil.clamp(damage, 99999, 1);

    }

    /**
     * Each level the attacker is above defLevel takes 20 off 100, and each level below takes 10
     * off. Levels 5 and 3 give 60, levels 2 and 5 give 70, and levels 10 and 3 would give -40,
     * which the clamp raises to 20. The result stays between 20 and 150.
     */
    public static int levelMultiplier(int attLevel, int defLevel) {
        int mult = 100;
        if (attLevel >= defLevel) {
            mult = 100 - (attLevel - defLevel) * 20;
        } else if (attLevel < defLevel) {
            mult = 100 + (attLevel - defLevel) * 10;
        }
        return GameUtil.clamp(mult, 150, 20);
    }

    public final boolean isAttackHeld() {
        return attackHeld;
    }

    /**
     * Exp is clamped to 1..99999 before the threshold check, so a negative amount cannot take it
     * to zero or below.
     */
    public final void addExp(int amount) {
        exp = GameUtil.clamp(exp + amount, 99999, 1);
        applyExpOverflow();
    }

    /**
     * Base cost 50 with levels 2 and 5 gives 50 * 70 / 100 = 35. Any nonzero cost comes out at 1
     * or more.
     */
    public final int calcCost(int baseCost, int defLevel) {
        if (baseCost == 0)
            return 0;
        int cost = baseCost * levelMultiplier(baseStat, defLevel) / 100;
        return GameUtil.clamp(cost, 999999, 1);
    }

    /**
     * Being hit cancels any charge in progress. A hit from a monster also runs useSkill(0) and
     * sends the current worker toward that monster.
     */
    public final void takeHit(AnimatedSprite skill, int dmgType, boolean knockback,
            int direction) {
        super.takeHit(skill, dmgType, knockback, direction);
        charging = false;
        chargeVisible = false;
        chargeStart = 0;
        chargeNow = 0;
        lastKeyTick = 0;

        if (skill instanceof Monster2) {
            Monster2 monster = (Monster2) skill;
            useSkill((byte) 0);
            if (Game.instance.worker != null)
                Game.instance.worker.approachTarget(monster);
        }
    }

    public final void refreshSlots() {
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] != null && equipment[i].unit != null)
                equipment[i].unit.setEnabled(true);
        }
    }

    public final Slot[] getEquipment() {
        return equipment;
    }

    /**
     * mp is refilled after the superclass reset, which runs first.
     */
    public final void reset() {
        super.reset();
        mp = maxMp;
    }

    /**
     * The combo step picks the animation: steps 0, 1 and 2 play ids 15, 18 and 21.
     */
    private void fireSkill() {
        playDirectionWithOffset(15 + 3 * comboCount, level, 0, true);
    }

    /**
     * The creature that was in the entry has its abilities disposed before it is replaced. The new
     * creature is activated with its index, and entry 1 also ends any running boost. Once every
     * entry is filled, achievement 46 is checked.
     */
    public final void setEquipment(int slot, Slot equip) {
        if (equip == null || equip.unit == null)
            return;

        if (equipment[slot] != null) {
            ((Creature) equipment[slot].unit).disposeAbilities();
        }
        equipment[slot] = equip;

        switch (slot) {
            case 0:
                ((Creature) equipment[slot].unit).activate(slot);
                break;
            case 1:
                ((Creature) equipment[slot].unit).activate(slot);
                releaseCreature();
                break;
            case 2:
            case 3:
                ((Creature) equipment[slot].unit).activate(slot);
                break;
        }

        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] == null)
                return;
        }
        if (!hasFlag(46)) {
            ItemInfo feat = GameResources.getCharacter(46);
            if (feat != null)
                Game.instance.unlockAchievement(feat);
        }
    }

    /**
     * Each equipped creature's task for its entry is passed to tickTask, the same pairing moveTo
     * and paintEquipSlot use.
     */
    public final void updateTimers() {
        if (equipment == null)
            return;
        if (equipment[0] != null)
            tickTask(((Creature) equipment[0].unit).getActiveAbility());
        if (equipment[1] != null)
            tickTask(((Creature) equipment[1].unit).getMovementRule());
        if (equipment[2] != null)
            tickTask(((Creature) equipment[2].unit).getPassive());
        if (equipment[3] != null)
            tickTask(((Creature) equipment[3].unit).getPassive());
    }

    /**
     * Resets a task only when it is ready, finished and its index has reached 100. Until then
     * moveTo sees it as finished and refuses to use it.
     */
    private static void tickTask(Task rule) {
        if (rule == null)
            return;
        if (!rule.isReady())
            return;
        if (!rule.isFinished())
            return;
        if (rule.getIndex() >= 100)
            rule.reset();
    }

    // 成就解锁标记位
    public final void setFlag(int flag) {
        // Ids outside 0..64 are ignored.
        if (flag < 0 || flag > 64)
            return;
        achievementFlags |= 1L << flag;
    }

    public final boolean hasFlag(int flag) {
        if (flag < 0 || flag > 64)
            return false;
        return (achievementFlags & (1L << flag)) != 0L;

    }

    public final void checkFirstSkill() {
        if (hasFlag(26))
            return;
        ItemInfo feat = GameResources.getCharacter(26);
        if (feat != null)
            Game.instance.unlockAchievement(feat);
    }

    /**
     * Counts category 21 items in the inventory plus the equipped weapon against the threshold of
     * achievement 27. checkArmorHeld and checkAccessoriesHeld do the same for their slots.
     */
    public final void checkWeaponsHeld() {
        if (hasFlag(27))
            return;
        int held = Game.instance.countItem(21);
        if (slots[0] != null)
            held++;
        ItemInfo f = GameResources.getCharacter(27);
        if (f != null && held >= f.getDefense())
            Game.instance.unlockAchievement(f);

    }

    public final void checkArmorHeld() {
        if (hasFlag(28))
            return;

        int held = Game.instance.countItem(22);
        if (slots[1] != null)
            held++;
        ItemInfo feat = GameResources.getCharacter(28);
        if (feat != null && held >= feat.getDefense())
            Game.instance.unlockAchievement(feat);
    }

    public final void checkAccessoriesHeld() {
        if (hasFlag(29))
            return;

        int held = Game.instance.countItem(6);
        if (slots[2] != null)
            held++;
        if (slots[3] != null)
            held++;
        ItemInfo feat = GameResources.getCharacter(29);
        if (feat != null && held >= feat.getDefense()) {
            Game.instance.unlockAchievement(feat);
        }
    }

    /**
     * Keeps the best combo step seen so far and checks achievement 35 against it.
     */
    public final void registerHit() {

        this.bestCombo = (short) GameUtil.clamp(Math.max(comboCount, bestCombo), 9999, 0);

        if (hasFlag(35))
            return;

        ItemInfo feat = GameResources.getCharacter(35);

        if (feat != null && this.bestCombo >= feat.getDefense()) {
            Game.instance.unlockAchievement(feat);
        }

    }

    // 技能效果标记位，编号从50开始
    public final void setFlagBit(int flag, boolean on) {
        // Ids start at 50, so effect 62 is bit 12 of effectFlags.
        flag -= 50;
        if (flag < 0 || flag > 64)
            return;
        if (on)
            effectFlags |= 1L << flag;
        else
            effectFlags &= ~(1L << flag);

    }

    public final boolean hasFlagBit(int flag) {
        flag -= 50;
        if (flag < 0 || flag > 64)
            return false;
        return (effectFlags & (1L << flag)) != 0L;

    }

    /**
     * Saves hp, mp, the map and the tile, so that endTransform can put the player back after the
     * transformed phase.
     */
    public final void beginTransform() {
        savedHp = hp;
        savedMp = mp;
        transformed = true;
        savedMap = Game.instance.stage.mapId;
        savedX = getTileX();
        savedY = getTileY();
    }

    /**
     * Hp and mp are restored only if the transformation ended in death. Otherwise the values
     * reached while transformed are kept.
     */
    public final void endTransform() {
        if (hp == 0) {
            hp = savedHp;
            mp = savedMp;
            resetSkill();
        }
        transformed = false;
        Game.instance.changeMap(savedMap, savedX, savedY);
    }

    /**
     * Equips the creature in the first empty entry through setEquipment. Nothing happens when
     * every entry is full.
     */
    public final void addCreature(Creature creature) {
        if (creature == null || equipment == null)
            return;
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] == null) {
                setEquipment(i, new Slot(creature, 1));
                return;
            }
        }
    }

    /**
     * Matches by reference. Removing entry 0 drops the game's worker, and removing entry 1 ends
     * any running boost. Returns false if the creature is not equipped.
     */
    public final boolean removeCreature(Creature creature) {
        if (creature == null || equipment == null)
            return false;
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] != null && creature == equipment[i].unit) {
                if (i == 0) {
                    if (Game.instance.worker != null) {
                        Game.instance.worker = null;
                    }

                }
                if (i == 1)
                    releaseCreature();
                equipment[i] = null;
                return true;
            }
        }
        return false;
    }

    /**
     * The frame is stored even when the image is missing, so loadResource can apply it once the
     * part exists.
     */
    public final void setWeaponTopFrame(int frame) {
        weaponTopFrame = frame;
        if (weaponTopImage != null)
            weaponTopImage.setFrame(weaponTopFrame);
    }

    public final void setWeaponFrame(int frame) {
        weaponFrame = frame;
        if (weaponImage != null)
            weaponImage.setFrame(weaponFrame);
    }

    public final void setBodyFrame(int frame) {
        bodyFrame = frame;
        if (bodyImage != null)
            bodyImage.setFrame(bodyFrame);
    }

    /**
     * Looks up the three equipment parts by name in the loaded resource and applies the frames
     * recorded so far. A part the resource lacks stays null.
     */
    public final void loadResource() {
        super.loadResource();
        if (resource == null)
            return;

        Fragment part;

        if ((part = resource.findPart("z_weapon")) != null) {
            weaponImage = (FrameImage) part;
            weaponImage.setFrame(weaponFrame);
        }
        if ((part = resource.findPart("z_weapontop")) != null) {
            weaponTopImage = (FrameImage) part;
            weaponTopImage.setFrame(weaponTopFrame);
        }
        if ((part = resource.findPart("z_body")) != null) {
            bodyImage = (FrameImage) part;
            bodyImage.setFrame(bodyFrame);
        }
    }

    /**
     * Any command other than 53 first cancels a charge once the attack button has been released.
     * Key 53 only records its tick, which later starts a charge, and interacts.
     */
    public final void moveTo(final int key, final int cmd) {
        // Releasing the attack button during a charge sets pendingCancel, and the next command
        // other than 53 then clears the input state, interacts, and does nothing else.
        if (cmd != 53) {
            if (!attackHeld && charging)
                pendingCancel = true;
            if (pendingCancel) {
                resetInput();
                Game.instance.interact();
                pendingCancel = false;
                return;
            }
        }
        if (key == 53) {
            lastKeyTick = Game.tick;
            Game.instance.interact();
            return;
        }
        // The outer switch is on cmd, but the equipment index comes from key. A key outside 49,
        // 51, 55 and 57 returns without acting.
        switch (cmd) {
            case 49:
            case 51:
            case 55:
            case 57: {
                int index;
                switch (key) {
                    case 49:
                        index = 0;
                        break;
                    case 51:
                        index = 1;
                        break;
                    case 55:
                        index = 2;
                        break;
                    case 57:
                        index = 3;
                        break;
                    default:
                        return;
                }
                if (equipment[index] == null || !(equipment[index].unit instanceof Creature))
                    return;
                Creature creature = (Creature) equipment[index].unit;
                short cost = 0;
                boolean locked = false;
                switch (index) {
                    case 1: {
                        if (creature.getMovementRule() != null) {
                            cost = creature.getMovementRule().getCost();
                            locked = creature.getMovementRule().isFinished();
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        if (creature.getPassive() != null) {
                            cost = creature.getPassive().getCost();
                            locked = creature.getPassive().isFinished();
                        }
                        break;
                    }
                    default: {
                        if (creature.getActiveAbility() != null) {
                            cost = creature.getActiveAbility().getCost();
                            locked = creature.getActiveAbility().isFinished();
                        }
                        break;
                    }
                }
                // Mana items from the inventory are used first. If mp is still short afterwards,
                // the message shows the cost and nothing is used.
                if (mp < cost) {
                    Slot slot = null;
                    while (mp < cost && ((slot = Game.instance
                            .findItem(5)) != null)) {
                        consumeMana(slot, cost);
                    }
                }
                if (mp < cost) {
                    StringBuffer sb = GameUtil.buffer;
                    sb.delete(0, sb.length());
                    sb.append(TextTable.getText(18));
                    sb.append(TextTable.getText(39));
                    sb.append("!");
                    sb.append("(");
                    sb.append(TextTable.getText(49));
                    sb.append(cost);
                    sb.append(")");
                    Game.showMessage(sb.toString());
                    return;
                }
                // A task that still reports finished is refused until tickTask resets it.
                if (locked) {
                    StringBuffer sb = GameUtil.buffer;
                    sb.delete(0, sb.length());
                    sb.append(TextTable.getText(81));
                    sb.append("!");
                    Game.showMessage(sb.toString());
                    return;
                }
                switch (index) {
                    case 0: {
                        if (creature == null)
                            break;
                        // Entry 0 creates a worker for the creature and starts its active ability.
                        // The mp spent is the creature's level, not the cost checked above.
                        equippedCreature = creature;
                        Game.instance.worker = Worker.create(equippedCreature);

                        equippedCreature.getActiveAbility().start();

                        addStat(5, -equippedCreature.getLevel());

                        break;
                    }
                    case 1: {
                        // Entry 1 starts a boost: it loads an animation named from the creature's
                        // weapon item id, sets the source's effect bit and bonusPercent, and marks
                        // and starts the movement rule. lateUpdate ends the boost when the mark
                        // expires.
                        activeCreature = creature;
                        if (activeCreature == null)
                            break;
                        boostActive = true;
                        boostShown = true;

                        if (activeCreature.getWeapon() != null) {
                            SpriteAnimation anim = SpriteAnimation.load(new StringBuffer().append("r")
                                    .append(activeCreature.getWeapon().getItemId()).toString());
                            if (anim != null) {
                                creatureAnim = anim.selectAnimation(0, false);

                                creatureAnim.setLoopLimit(-1);
                            }
                        }
                        setFlagBit(activeCreature.getMovementRule().getSource().getFlagBit(), true);
                        bonusPercent = activeCreature.getMovementRule().getSource().getAmount();
                        lastBonusTick = Game.tick;

                        activeCreature.getMovementRule().setMark();
                        activeCreature.getMovementRule().start();

                        addStat(5, -activeCreature.getMovementCost());

                        break;
                    }
                    case 2:
                    case 3: {
                        // Entries 2 and 3 only store the creature and enter state 3. onExit fires
                        // it and takes the mp when that animation ends.
                        pendingSkill = creature;
                        changeState(3, false);

                        break;
                    }
                }
                return;
            }
            case 50:
            case 52:
            case 54:
            case 56:
                // Commands 50, 52, 54 and 56 give directions 3, 1, 0 and 2. Direction 0 moves +x,
                // 1 moves -x, 2 moves +y and 3 moves -y. A press in a new direction only turns the
                // character, and later presses in the same direction move it by the current speed.
                int dir = 8;
                switch (cmd) {
                    case 50:
                        dir = 3;
                        break;
                    case 52:
                        dir = 1;
                        break;
                    case 54:
                        dir = 0;
                        break;
                    case 56:
                        dir = 2;
                        break;
                }
                if (level == dir) {
                    setFacing(true);
                    int spd = getStat(24);
                    boolean canMove = Game.instance.stage
                            .moveEntity(this, dir == 0 ? spd : dir == 1 ? -spd : 0, dir == 2 ? spd : dir == 3 ? -spd : 0, -1);
                    if (canMove)
                        move(dir, spd);
                    this.walkDistance += getStat(24);
                } else {
                    setLevel(dir);
                    setFacing(true);
                }
                return;
            case 53:
                // While charging, holding past the limit clears the input and enters state 8.
                // Otherwise the charge animation keeps playing. The clamp's lower bound here is 0,
                // while paint uses 1 because it divides by the limit.
                chargeNow = Game.tick;
                if (charging) {
                    int limit = 18;
                    if (hasFlagBit(60) && bonusPercent != 0)
                        limit = 18 - 18 * bonusPercent / 100;
                    limit = GameUtil
                            .clamp(limit, 18, 0);
                    if (chargeNow - chargeStart > limit) {
                        resetInput();
                        changeState(8, false);
                        return;
                    }
                    chargeAnim.setLoopLimit(-1);
                    playDirectionWithOffset(30, level, 0, true);
                    return;
                }
                // A charge begins only when more than 6 ticks have passed since the last key 53
                // press. With that press at tick 100, a command at tick 107 starts charging.
                if (chargeNow - lastKeyTick > 6) {
                    lastKeyTick = 0;
                    charging = true;
                    chargeVisible = true;
                    chargeStart = chargeNow;
                }
                break;
            case 35:
                captureNearest();
                return;
            default:
                // Leaving these animation ranges through an unlisted command calls
                // setFacing(false), as a button release does in handleDirection.
                if (animId >= 3 && animId <= 5
                        || animId >= 30 && animId <= 32)
                    setFacing(false);
                break;
        }
    }

    private void resetInput() {
        attackHeld = false;
        charging = false;
        chargeVisible = false;
        aimReady = false;
        chargeStart = 0;
        chargeNow = 0;
        lastKeyTick = 0;
    }

    /**
     * Captures the nearest monster that paint has marked as capturable, using the tool in slot 5.
     * If any candidate's template is already full, the method shows a message and captures
     * nothing. The mp cost comes from the tool's getDirection and may be paid with mana items
     * first. The monster dies and a DeliveryMover carries an effect chosen by the template's tier.
     */
    private void captureNearest() {
        if (transformed)
            return;
        if (Game.instance.stage.monsters == null)
            return;

        if (!hasFlagBit(70))
            return;

        TileMap map = Game.instance.stage;
        Monster2[] gates = map.monsters;
        int minRange = 999999999;
        int bestIndex = -1;
        for (int i = 0; i < gates.length; i++) {
            if (gates[i] == null || !gates[i].visible || gates[i].isDead() || gates[i].isDepleted()
                    || !gates[i].showIcon)
                continue;
            if (!gates[i].isRanged())
                continue;
            if (Game.instance.isFull(gates[i].getTemplate())) {
                StringBuffer sb = new StringBuffer();
                sb.append(TextTable.getText(21));
                sb.append(TextTable.getText(34));
                sb.append(TextTable.getText(35));
                sb.append("!");
                Game.showMessage(sb.toString());
                return;
            }
            int xPos = gates[i].posX - map.scrollX + 12 + map.offsetX;
            int yPos = gates[i].posY - map.scrollY + 24 + map.offsetY;
            // The candidate with the smallest squared distance wins, and on a tie the lower index
            // stays, since the comparison is strict.
            int dist = GameUtil
                    .squaredDistance(xPos, yPos, posX, posY);
            if (dist < minRange) {
                minRange = dist;
                bestIndex = i;
            }
        }
        if (bestIndex == -1)
            return;
        TileObject template = (TileObject) slots[5].unit;
        byte cost = template.getDirection();
        if (mp < cost) {
            Slot item;
            while (mp < cost && ((item = Game.instance
                    .findItem(5)) != null)) {
                consumeMana(item, cost);
            }
        }

        if (mp < cost) {
            StringBuffer sb = GameUtil.buffer;
            sb.delete(0, sb.length());
            sb.append(TextTable.getText(18));
            sb.append(TextTable.getText(39));
            sb.append("!");
            Game.showMessage(sb.toString());
            return;
        }

        addStat(5, -cost);

        gates[bestIndex].die();

        SpriteAnimation effectAnim;

        switch (gates[bestIndex].getTemplate().getRecord().getTier()) {
            case 1:
                effectAnim = SpriteAnimation.load("r134_1");
                break;
            case 2:
                effectAnim = SpriteAnimation.load("r134");
                break;
            case 3:
                effectAnim = SpriteAnimation.load("r134_2");
                break;
            default:
                effectAnim = SpriteAnimation.load("r134");
                break;
        }
        DeliveryMover mover = new DeliveryMover(effectAnim, this, gates[bestIndex].posX,
                gates[bestIndex].posY, gates[bestIndex].getTemplate());
        Game.instance.addEffect(mover);
    }

    /**
     * Id 0 starts a combo at step 0. Id 1 runs at each step: it keeps the key pressed, waits for
     * the animation to finish, and continues only if 53 was pressed, going through steps 0, 1 and
     * 2 before wrapping. Any other key returns to idle. Id 2 ends the combo and clears the
     * targets.
     */
    public final void onAttackHit(final int context, final int id) {
        switch (id) {
            case 0:
                comboCount = 0;
                fireSkill();
                return;
            case 1: {
                if (context != 0)
                    pendingKey = context;
                if (animation != null && !animation.isFinished())
                    break;
                if (context != 53 && pendingKey != 53) {
                    changeState(0, false);
                    return;
                }
                pendingKey = 0;
                comboCount++;
                // 连击满三次后重置目标
                if (comboCount >= 3) {
                    comboCount = 0;
                    resetMonsterTargets();
                }
                fireSkill();
                return;
            }
            case 2: {
                pendingKey = 0;
                resetMonsterTargets();
                break;
            }
        }
    }

    /**
     * Type 0 starts the aim animation and marks the attack as held. Type 1 runs while it plays:
     * frame 15 sets aimReady, and once the animation is done or another animation has replaced it
     * the state returns to 0.
     */
    public final void onSkill(final int type) {
        switch (type) {
            case 0:
                if (animation != null) {
                    attackHeld = true;
                    playDirection(33, level, 0);
                }
                break;
            case 1:
                if (isAnimationDone()) {
                    attackHeld = false;
                    aimReady = false;
                    changeState(0, true);
                }
                if (animation.getFrameIndex() == 15)
                    aimReady = true;
                if (animId >= 33 && animId <= 35)
                    break;
                changeState(0, true);
                break;
        }
    }

    /**
     * Type 0 is a release, which drops the facing lock and clears all charge input. Type 1 is a
     * press and is passed on to moveTo.
     */
    public final void handleDirection(final int key, final int cmd, final int type) {
        switch (type) {
            case 0:
                setFacing(false);
                resetInput();
                break;
            case 1:
                moveTo(key, cmd);
                break;
        }
    }

}
