/*
 * Builds a creature from a StageInfo template and resolves its spell, weapon and rarity records
 * through GameResources. It rolls a variant and a power value, then derives strength, agility and
 * intellect from the template's max HP and its percentages. Breeding through inheritFrom picks the
 * child's variant, power and bonus from two parents. activate disposes any running timers before
 * it attaches one of three timer objects. The save format is a kind byte followed by id, variant,
 * power and bonus, and read() restores the stored numbers over the ones the constructor rolls.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Creature extends Item2 implements Drawable {
    private StageInfo template = null;
    private Equipment spells = null;
    private Pickup weapon = null;
    private ObjectState rarity = null;
    /**
     * Stays -1 only when no record is given; otherwise it is set by a roll, by a parent in
     * inheritFrom, or by read().
     */
    private byte variant = -1;
    private short power = 0;
    /**
     * Only inheritFrom raises this, and only when both parents share a variant; hasBonus tests it
     * for a value above zero.
     */
    private short bonus = 0;
    /**
     * These three stats hold only values that computeRates derives, and they stay 0 without a
     * template.
     */
    private short strength;
    private short agility;
    private short intellect;
    private ChargeTimer activeAbility = null;
    private CooldownTimer2 movement = null;
    private CooldownTimer passive = null;

    private Creature(StageInfo record) {
        // Kind 25 is the byte that save() writes first, and SaveData.load sends that byte to
        // Creature.read.
        super((byte) 25);
        if (record != null) {
            this.template = record;
            if (this.template.hasSpellsId()) {
                this.spells = GameResources.getEventObject(this.template.getSpellsId());
            }

            if (this.template.hasWeaponId()) {
                this.weapon = GameResources.getActorObject(this.template.getWeaponId());
            }

            if (this.template.hasCollectionId()) {
                this.rarity = GameResources.findPicById(this.template.getCollectionId());
            }

            // The bounds are passed to GameUtil.randomRange as given, so the range rule of that
            // helper decides whether 12 can come up.
            this.variant = (byte) GameUtil.randomRange(10, 12);
            this.rollPower();
        }

        // This runs even with no record; computeRates then leaves every stat at its default of 0.
        this.computeRates();
    }

    /**
     * Returns null when the id matches no route record, so no creature is built without a
     * template.
     */
    public static Creature fromId(short id) {
        StageInfo record = GameResources.getRouteObject(id);
        return record == null ? null : new Creature(record);
    }

    public static Creature wrap(StageInfo record) {
        return record == null ? null : new Creature(record);
    }

    public final void load(DataInputStream in) {
    }

    /**
     * This writes the kind byte first. SaveData reads that byte before it calls read(), so read()
     * starts at the id short. The write order must match read(): id, variant, power, bonus.
     */
    public final void save(DataOutputStream out) throws IOException {
        out.writeByte(this.kind);
        out.writeShort(this.template.getSpriteIndex());
        out.writeByte(this.variant);
        out.writeShort(this.power);
        out.writeShort(this.bonus);
    }

    /**
     * The id read here is the value save() wrote from getSpriteIndex(). The constructor rolls its own
     * values, and this method then overwrites variant, power and bonus with the stored ones.
     */
    public static Creature read(DataInputStream in) throws IOException {
        short id = in.readShort();
        byte variant = in.readByte();
        short power = in.readShort();
        short bonus = in.readShort();
        StageInfo record = GameResources.getRouteObject(id);
        if (record == null) {
            return null;
        } else {
            // The constructor makes its own random rolls here, and the next three lines discard
            // them.
            Creature creature = new Creature(record);
            creature.variant = variant;
            creature.power = power;
            creature.bonus = bonus;
            // The rates depend only on the template, so this gives the same values the constructor
            // already set.
            creature.computeRates();
            return creature;
        }
    }

    public final StageInfo getRecord() {
        return this.template;
    }

    public final Equipment getSpellSet() {
        return this.spells;
    }

    public final Pickup getWeapon() {
        return this.weapon;
    }

    public final byte getVariant() {
        return this.variant;
    }

    public final short getPower() {
        return this.power;
    }

    public final short getBonus() {
        return this.bonus;
    }

    /**
     * Returns -1 without a template, which differs from the 0 used by the other numeric getters.
     */
    public final short getLevel() {
        return this.template == null ? -1 : this.template.getLevel();
    }

    // A recipe knows a creature by its template's level (CombineScreen), as its list picks it.
    public final short getSpriteIndex() {
        return getLevel();
    }

    public final String getName() {
        return this.template == null ? "" : this.template.getName();
    }

    public final String getTitle() {
        return this.rarity == null ? "" : this.rarity.getDescription();
    }

    public final short getMaxHp() {
        return this.template == null ? 0 : this.template.getMaxHp();
    }

    public final short getSpellPower() {
        return this.spells == null ? 0 : this.spells.getPower();
    }

    /**
     * The weapon's amount serves as the movement cost, and 0 without a weapon.
     */
    public final short getMovementCost() {
        return this.weapon == null ? 0 : this.weapon.getAmount();
    }

    public final short getCost() {
        return this.template == null ? 0 : this.template.getCost();
    }

    /**
     * Cooldown of the active ability in units of 12 ticks; the worker it summons acts on the same
     * interval.
     */
    public final byte getCooldown() {
        return this.template == null ? 0 : this.template.getCooldown();
    }

    public final ChargeTimer getActiveAbility() {
        return this.activeAbility;
    }

    public final CooldownTimer2 getMovementRule() {
        return this.movement;
    }

    public final CooldownTimer getPassive() {
        return this.passive;
    }

    /**
     * Each timer is reset, then detached, then nulled. Calling this a second time does nothing
     * because the fields are already null.
     */
    public final void disposeAbilities() {
        if (this.activeAbility != null) {
            this.activeAbility.reset();
            this.activeAbility.detach();
            this.activeAbility = null;
        }

        if (this.movement != null) {
            this.movement.reset();
            this.movement.detach();
            this.movement = null;
        }

        if (this.passive != null) {
            this.passive.reset();
            this.passive.detach();
            this.passive = null;
        }

    }

    /**
     * Type 0 wraps this creature in a charge timer, type 1 wraps the weapon, and types 2 and 3
     * both build the passive from the spell set. Any other type leaves all three timers null after
     * disposal. If a wrap call returns null, that timer stays null and nothing is started.
     */
    public final void activate(int type) {
        this.disposeAbilities();
        switch (type) {
            case 0:
                this.activeAbility = ChargeTimer.wrap(this);
                if (this.activeAbility != null) {
                    this.activeAbility.start();
                }
                break;
            case 1:
                this.movement = CooldownTimer2.wrap(this.weapon);
                if (this.movement != null) {
                    this.movement.start();
                }
                break;
            case 2:
            case 3:
                this.passive = CooldownTimer.of(this.spells);
                if (this.passive != null) {
                    this.passive.start();
                }
        }

    }

    /**
     * Unlike activate, this replaces the passive without resetting or detaching the old one and
     * without starting the new one.
     */
    public final void refreshPassive() {
        this.passive = CooldownTimer.of(this.spells);
    }

    public final short getStrength() {
        return this.strength;
    }

    public final short getIntellect() {
        return this.intellect;
    }

    public final short getAgility() {
        return this.agility;
    }

    /**
     * Does nothing if either parent is null. Example: a has variant 10 and power 5, b has variant
     * 11 and power 3, so the variants differ and a's higher power wins, giving variant 10. If a's
     * template speed is 3 and a.power is 6, a is at the top of its range, so the child's power
     * becomes twice the child template's speed; for speed 2 that is 4. Bonus changes only when the
     * variants match: parent bonuses 2 and 0 then give 4.
     */
    public final void inheritFrom(Creature a, Creature b) {
        if (a != null && b != null) {
            boolean powerMatched = b.isPowerMatch() || a.isPowerMatch();
            boolean sameVariant = a.variant == b.variant;
            if (sameVariant) {
                this.variant = a.variant;
            } else if (a.power == b.power) {
                // When the variants differ and the powers are equal, a roll below 50 from
                // randomInt(100) takes a's variant; otherwise b's is taken.
                if (GameUtil.randomInt(100) < 50) {
                    this.variant = a.variant;
                } else {
                    this.variant = b.variant;
                }
            } else if (a.power > b.power) {
                this.variant = a.variant;
            } else {
                this.variant = b.variant;
            }

            if (powerMatched) {
                if (this.template != null) {
                    // A speed outside 1 to 5 leaves the child's power as it was.
                    switch (this.template.getSpeed()) {
                        case 1:
                            this.power = 2;
                            break;
                        case 2:
                            this.power = 4;
                            break;
                        case 3:
                            this.power = 6;
                            break;
                        case 4:
                            this.power = 8;
                            break;
                        case 5:
                            this.power = 10;
                            break;
                    }
                }
            } else {
                this.rollPower();
            }

            if (sameVariant) {
                this.bonus = (short) (Math.max(a.bonus, b.bonus) + 2);
            }

        }
    }

    /**
     * Each stat is maxHp times the percent over 100, rounded up. Example: maxHp 45 and strength
     * percent 30 give 1350, which is 13 with remainder 50, so strength becomes 14.
     */
    private void computeRates() {
        if (this.template != null) {
            short maxHp = this.template.getMaxHp();
            byte strengthPct = this.template.getStrengthPercent();
            byte intellectPct = this.template.getIntellectPercent();
            byte agilityPct = this.template.getAgilityPercent();
            // Fixed-point scaling: divide by 100 and round up any remainder
            this.strength = (short) (maxHp * strengthPct / 100);
            if (maxHp * strengthPct % 100 != 0) {
                ++this.strength;
            }

            this.agility = (short) (maxHp * agilityPct / 100);
            if (maxHp * agilityPct % 100 != 0) {
                ++this.agility;
            }

            this.intellect = (short) (maxHp * intellectPct / 100);
            if (maxHp * intellectPct % 100 != 0) {
                ++this.intellect;
            }

        }
    }

    /**
     * Speed s rolls between s and 2s. A speed outside 1 to 5 keeps roll at 0, so power becomes 0.
     */
    private void rollPower() {
        if (this.template != null) {
            int roll = 0;
            switch (this.template.getSpeed()) {
                case 1:
                    roll = GameUtil.randomRange(1, 2);
                    break;
                case 2:
                    roll = GameUtil.randomRange(2, 4);
                    break;
                case 3:
                    roll = GameUtil.randomRange(3, 6);
                    break;
                case 4:
                    roll = GameUtil.randomRange(4, 8);
                    break;
                case 5:
                    roll = GameUtil.randomRange(5, 10);
            }
            this.power = (short) roll;
        }
    }

    public final boolean canAct() {
        return true;
    }

    public final int getKind() {
        return 2;
    }

    public final int getCategory() {
        return 2;
    }

    public final boolean hasBonus() {
        return this.bonus > 0;
    }

    /**
     * True when power equals twice the template's speed, which is the top of the range rollPower
     * uses for that speed.
     */
    private boolean isPowerMatch() {
        if (this.template == null) {
            return false;
        } else {
            switch (this.template.getSpeed()) {
                case 1:
                    return this.power == 2;
                case 2:
                    return this.power == 4;
                case 3:
                    return this.power == 6;
                case 4:
                    return this.power == 8;
                case 5:
                    return this.power == 10;
                default:
                    return false;
            }
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean active) {
        this.enabled = active;
    }

    public final void paintIcon(Graphics g, int x, int y, int anchor) {
        if (this.template != null) {
            this.template.draw(g, x, y, anchor);
        }
    }

    /**
     * Both offsets of the 14-pixel disabled mark use w, so the mark is centred vertically only in
     * a square cell. Example: w of 30 gives an offset of 8 on each axis.
     */
    public final void draw(Graphics g, int x, int y, int w, int h) {
        if (this.template != null) {
            this.template.draw(g, x, y, w, h);
        }

        if (!this.enabled) {
            Item2.drawDisabledMark(g, x + (w - 14 >> 1), y + (w - 14 >> 1));
        }

    }

    /**
     * Returns -1 without a template.
     */
    public final byte getTier() {
        return this.template == null ? -1 : this.template.getTier();
    }
}
