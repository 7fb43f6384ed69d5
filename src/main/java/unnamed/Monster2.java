/*
 * Models a map monster as a Combatant whose stats, movement and skill come from a Creature
 * template that applyTemplate resolves from typeId; load, parseExtra and setType each end by
 * calling it. Movement runs through a direction buffer: planPath writes a short random wander,
 * findPath writes a route to a strike tile beside the target and claims that tile on the stage,
 * and walk consumes the buffer one straight run at a time before handing control to the
 * MoveController through updateAi. Combat passes through takeHit, checkHpThreshold,
 * updateMoveState and onDefeat, which enrage the monster, decide whether the next action uses the
 * template's passive skill, and award drops and kill counts. serialize and parseExtra write and
 * read the same field order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Monster2 extends Combatant
{
    /**
     * When set on a ranged monster, paint draws text entry 48 above it; setType and a respawn in
     * onDefeated clear it, and serialize stores it as the last field.
     */
    public boolean showIcon;

    /**
     * Resolved from typeId by applyTemplate; its record supplies the stats and its passive task is
     * the skill that pendingSkill refers to.
     */
    protected Creature template;
    /**
     * Stays -1 until load or setType assigns it; setType ignores ids of 0 or less, and onDefeat
     * reports this id to markKilled.
     */
    public short typeId;
    /**
     * Copied from the record's offsetX and readable only as stat 28.
     */
    private short power2;
    /**
     * Copied from the record's height; sizes the path buffer at twice this value and feeds step in
     * updateMoveState.
     */
    public byte moveSteps;
    /**
     * The record's cols value; applyTemplate picks the MoveController from it, and value 5 gives a
     * step of two thirds of moveSteps.
     */
    public byte behavior;
    public byte mode;
    /**
     * Chosen by updateMoveState: 1 for melee variants, moveSteps for variants 1 and 2 or when a
     * skill is pending.
     */
    public byte step = 1;
    /**
     * -1 means the monster does not respawn; otherwise it is read as a byte in load and multiplied
     * by 12 to give the ticks onDefeated waits after death, so 10 means more than 120 ticks.
     */
    private int respawnRate;
    /**
     * Tick of the last death for a respawning monster; parseExtra sets 0 for a monster saved as
     * depleted and -1 for one saved alive.
     */
    private int lastSpawnTick;
    /**
     * Direction buffer that walk reads from a high index down toward 0; it stays null when speed
     * is 0, and planPath and findPath return at once for that speed.
     */
    public byte[] path;
    /**
     * -2 means no path (isIdle), -1 means every entry has been read, and 0 or more is the index of
     * the next direction walk will read.
     */
    public int pathIndex = -2;
    /**
     * Set when walk should load a new straight run from path[pathIndex]; walk clears it once the
     * run is loaded and sets it again when the run's credit is spent.
     */
    public boolean hasPath;
    /**
     * Written by markSwing when the swing did not land.
     */
    public int swingTaken = -1;
    /**
     * Written by markSwing when the swing landed and reset to -1 by action 2 of onAttackHit.
     */
    public int landedSwing = -1;
    /**
     * Strike tile reserved with adjustTileCounter by findPath and given back by clearPath; -1 when
     * nothing is claimed.
     */
    protected int claimedTileX = -1;
    protected int claimedTileY = -1;
    /**
     * The target's tile when setTarget last received a non-null target; isFarFromTarget measures
     * drift from it.
     */
    protected int lastTargetX;
    protected int lastTargetY;
    /**
     * Tick of the last successful cooldownReady, shared by wandering and chasing.
     */
    protected int lastActTick;
    /**
     * Number of random steps planPath writes; with its start index fixed at 3, four steps fill
     * path[3] down to path[0].
     */
    protected int maxSteps = 4;
    /**
     * Wander delay in ticks, rolled again between 24 and 48 each time applyTemplate runs.
     */
    public int cooldown = 24;
    /**
     * Distance left in the current straight run, 24 per path entry less any alignment, which walk
     * spends a step at a time.
     */
    public int moveCredit;
    /**
     * Counted down by one in each tickCooldown call while positive.
     */
    public int pauseTicks;
    public MoveController ai;
    /**
     * Static, so shared by every monster: findPath returns at once while it is set and sets it on
     * entry.
     */
    public static boolean isPathing = false;
    /**
     * Static; isRetreating reports true only while it is set and the monster has no path left to
     * read.
     */
    public static boolean aggressive = false;
    /**
     * Static; takeTurn sets it whenever an action starts.
     */
    public static boolean fled = false;
    /**
     * While positive, tickCooldown counts it down and returns false; setType and a respawn set 40,
     * findPath sets 6 for a marked tile, and takeHit clears it.
     */
    protected int idleTicks;
    /**
     * Set by findPath when the first move runs along one axis while the monster is off the 24-unit
     * grid on the other; walk then treats the first run as that side step.
     */
    protected boolean needsTurn;
    public int lastMoveTick;
    /**
     * Earliest tick for an unforced updateAi call, which keeps think to once per two ticks.
     */
    protected int nextNotifyTick;
    /**
     * Ticks between actions; scheduleNextAction halves it while enraged, so 24 becomes 12.
     */
    private int baseDelay = 24;
    protected int nextActionTick;
    /**
     * Set by checkHpThreshold and cleared by updateEnrage, die and onDefeat; while set the monster
     * is immune, walks one unit faster, chases on a 4-tick cooldown and doubles its skill chance.
     */
    public boolean enraged;
    /**
     * Sticky flag from a successful skill roll or a threshold crossing; an elite uses its skill
     * only while this and enraged are both set, and firing the skill in onExit clears it.
     */
    private boolean hasAggro;
    /**
     * Set by die and cleared on entering state 2; while set, entering state 0 does not call
     * removeCombatant.
     */
    private boolean removing;
    /**
     * Set when onExit fires the pending skill, so the next finished animation returns the monster
     * to state 0; onEnter clears it.
     */
    private boolean attacking;
    /**
     * Health percentages, tested in order, at which an elite enrages; applyTemplate copies them
     * from the record for elites only.
     */
    private byte[] hitThresholds;
    /**
     * Drop rows from the record; column 0 of each row is the item id handed to
     * GameResources.getObject.
     */
    private short[][] drops;
    /**
     * Index of the next hitThresholds entry to test.
     */
    private byte enrageStage;
    /**
     * Tick of the last threshold crossing, from which updateEnrage measures the 360-tick enrage.
     */
    private int lastHitTick;
    private boolean stopped;

    /**
     * Elite when the template's record reports isActive; a missing template or record counts as
     * not elite.
     */
    public final boolean isElite() {
        return this.template != null && this.template.getRecord() != null && this.template.getRecord().isActive();
    }

    /**
     * Ranged when the template's record reports isIdle; a missing template or record counts as not
     * ranged, and paint shows the icon only for ranged monsters.
     */
    public final boolean isRanged() {
        return this.template != null && this.template.getRecord() != null && this.template.getRecord().isIdle();
    }

    /**
     * Passes 3 to Combatant; the byte constructor below sets the same defaults but passes 9.
     */
    public Monster2() {
        super((byte)3);
        this.typeId = -1;
        this.power2 = 0;
        this.moveSteps = 0;
        this.behavior = -1;
        this.mode = 0;
        this.respawnRate = -1;
        this.lastSpawnTick = 0;
        this.path = null;
        this.lastTargetX = 0;
        this.lastTargetY = 0;
        this.lastActTick = 0;
        this.ai = null;
        this.idleTicks = 0;
        this.lastMoveTick = 0;
        this.nextNotifyTick = 0;
        this.nextActionTick = 0;
        this.enraged = false;
        this.hasAggro = false;
        this.removing = false;
        this.attacking = false;
        this.hitThresholds = null;
        this.drops = null;
        this.enrageStage = 0;
        this.lastHitTick = 0;
    }

    public Monster2(final byte kind) {
        super((byte)9);
        this.typeId = -1;
        this.power2 = 0;
        this.moveSteps = 0;
        this.behavior = -1;
        this.mode = 0;
        this.respawnRate = -1;
        this.lastSpawnTick = 0;
        this.path = null;
        this.lastTargetX = 0;
        this.lastTargetY = 0;
        this.lastActTick = 0;
        this.ai = null;
        this.idleTicks = 0;
        this.lastMoveTick = 0;
        this.nextNotifyTick = 0;
        this.nextActionTick = 0;
        this.enraged = false;
        this.hasAggro = false;
        this.removing = false;
        this.attacking = false;
        this.hitThresholds = null;
        this.drops = null;
        this.enrageStage = 0;
        this.lastHitTick = 0;
    }

    /**
     * Reads the Combatant fields first, then typeId as a short and respawnRate as a byte, so the
     * stream must hold them in that order; a disabled monster starts hidden, and applyTemplate
     * then overwrites stats and hp from the record.
     */
    public final void load(final DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        if (!this.enabled) {
            this.visible = false;
        }
        this.typeId = dataInputStream.readShort();
        this.respawnRate = dataInputStream.readByte();
        this.applyTemplate();
    }

    /**
     * Writes tile x and y as shorts, a flag byte, level, a direction byte, the text, the animation
     * frame, the flip flag and showIcon; typeId and respawnRate are not written, so parseExtra
     * relies on load having set them. Returns null when a write fails.
     */
    public final byte[] serialize() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort(this.getTileX());
            dataOutputStream.writeShort(this.getTileY());
            // Bit 2 is visible, bit 1 active and bit 0 enabled, so a visible, enabled, inactive
            // monster writes 5.
            dataOutputStream.writeByte((this.visible ? 1 : 0) << 2 | ((this.active ? 1 : 0) << 1 | (this.enabled ? 1 : 0)));
            dataOutputStream.writeByte(this.level);
            // -2 marks a depleted monster and -1 means no animation. parseExtra reads this
            // byte back into direction and treats -2 as dead on load.
            dataOutputStream.writeByte(this.isDepleted() ? -2 : ((this.animation == null) ? -1 : this.animId));
            // A null text is written as an empty string because writeUTF cannot take null.
            final String text = this.getText();
            String text2;
            if (text == null) {
                text2 = "";
            }
            else {
                text2 = text;
            }
            dataOutputStream.writeUTF(text2);
            dataOutputStream.writeByte((this.animation == null) ? -1 : this.animation.getFrameIndex());
            dataOutputStream.writeBoolean(this.animation != null && this.animation.isFlipped());
            dataOutputStream.writeBoolean(this.showIcon);
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        finally {
            GameUtil.closeStream(byteArrayOutputStream);
            GameUtil.closeStream(dataOutputStream);
        }
    }

    /**
     * Reads the serialize layout back in the same order and turns tile coordinates into positions
     * by multiplying by 24, so tile 3 becomes 72. An IOException is printed and leaves whatever
     * fields were read before it.
     */
    public final void parseExtra(final DataInputStream dataInputStream) {
        try {
            this.posX = dataInputStream.readShort() * 24;
            this.posY = dataInputStream.readShort() * 24;
            final byte flags = dataInputStream.readByte();
            this.visible = ((flags & 0x4) != 0x0);
            this.active = ((flags & 0x2) != 0x0);
            this.enabled = ((flags & 0x1) != 0x0);
            this.setLevel(dataInputStream.readByte());
            this.direction = dataInputStream.readByte();
            this.setText(dataInputStream.readUTF());
            this.animFrame = dataInputStream.readByte();
            this.flipped = dataInputStream.readBoolean();
            // A saved depleted monster stays hidden and gets lastSpawnTick 0, so onDefeated
            // measures its respawn wait from tick 0.
            if (this.direction == -2) {
                this.visible = false;
                this.lastSpawnTick = 0;
            }
            else {
                // A living monster that respawns is put back on the tile held in tileX and tileY
                // rather than the saved one.
                if (this.respawnRate != -1) {
                    this.posX = this.tileX * 24;
                    this.posY = this.tileY * 24;
                }
                this.lastSpawnTick = -1;
            }
            this.showIcon = dataInputStream.readBoolean();
            // Runs last so that template stats overwrite anything read above. applyTemplate
            // also resets hp to the template maximum, so a depleted monster's zero hp is set after
            // it.
            this.applyTemplate();
            if (this.direction == -2) {
                this.hp = 0;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns this monster into another type in place: stats and resources are reloaded, the current
     * facing is replayed, and target, enrage and icon are cleared; 40 idle ticks follow before
     * tickCooldown lets it act.
     */
    public final void setType(final int typeId) {
        if (typeId <= 0) {
            return;
        }
        this.typeId = (short)typeId;
        this.applyTemplate();
        this.loadResource();
        this.playDirectionWithOffset(0, this.level, -1, true);
        this.idleTicks = 40;
        this.setTarget(null);
        this.reset();
        this.enraged = false;
        this.enrageStage = 0;
        this.showIcon = false;
    }

    /**
     * Copies every base stat from the template record and clamps it: the main stats to 0..9999,
     * aim and dodge to 0..999, crit chance to at most 99. Returns early, keeping the old stats, if the
     * type has no template or record.
     */
    private void applyTemplate() {
        this.template = Creature.fromId(this.typeId);
        if (this.template == null) {
            return;
        }
        if (this.template.getRecord() == null) {
            return;
        }
        final StageInfo record = this.template.getRecord();
        this.power2 = record.getOffsetX();
        final int stamp = record.getStamp();
        // hp starts full at the record value, and both load and parseExtra rely on this.
        this.maxHp = stamp;
        this.hp = stamp;
        this.attack = record.getBoundsX();
        this.defense = record.getBoundsY();
        this.precision = record.getBoundsW();
        this.reflex = record.getBoundsH();
        this.aim = record.getExtra();
        this.dodge = record.getTail();
        this.money = record.getChecksum();
        // Hit rate and evade rate both take the record's frames value.
        this.hitRate = this.evadeRate = record.getFrames();
        this.critChance = 5;
        this.status = 0;
        this.attack = (short)GameUtil.clamp(this.attack, 9999, 0);
        this.defense = (short)GameUtil.clamp(this.defense, 9999, 0);
        this.precision = (short)GameUtil.clamp(this.precision, 9999, 0);
        this.reflex = (short)GameUtil.clamp(this.reflex, 9999, 0);
        this.aim = (short)GameUtil.clamp(this.aim, 999, 0);
        this.dodge = (short)GameUtil.clamp(this.dodge, 999, 0);
        this.critChance = (byte)Math.min(this.critChance, 99);
        this.label = record.getName();
        // The text becomes "r" plus the seed, with "_" and the level added when the level is
        // positive: seed 12 with level 3 gives "r12_3", with level 0 gives "r12". retaliate and
        // applyItem compare against "r501" and "r502", which only level-0 records can match.
        final byte level = record.getLevel();
        if (level > 0) {
            this.setText("r" + record.getSeed() + "_" + level);
        }
        else {
            this.setText("r" + record.getSeed());
        }
        this.baseStat = record.getDelay();
        this.speed = record.getWidth();
        this.moveSteps = record.getHeight();
        this.behavior = record.getCols();
        this.exp = record.getOffsetY();
        // A null controller makes moveTo return early and updateAi skip think.
        this.ai = MoveController.of(this.behavior);
        this.money = record.getChecksum();
        // Non-elites keep whatever hitThresholds already held, null after construction.
        if (this.isElite()) {
            this.hitThresholds = record.getData();
        }
        // Speed 0 gives half of moveSteps as step and no path buffer; otherwise the buffer holds
        // moveSteps * 2 directions, so moveSteps 5 allows 10.
        if (this.speed == 0) {
            this.step = (byte)(this.moveSteps / 2);
        }
        else {
            this.path = new byte[this.moveSteps << 1];
        }
        this.cooldown = GameUtil.randomRange(24, 48);
        if (this.ai != null) {
            MoveController.prepare(this);
        }
        this.drops = this.template.getRecord().getTable();
        this.template.refreshPassive();
        // Chooses step and pendingSkill for the new stats without moving nextActionTick.
        this.updateMoveState(false);
    }

    /**
     * Reads a stat by numeric id; ids 3, 5, 7, 9, 27 and 29 to 32 and any unknown id read 0, and
     * id 8 is computed rather than stored.
     */
    public int getStat(final int stat) {
        switch (stat) {
            case 0: {
                return this.baseStat;
            }
            case 1: {
                return this.exp;
            }
            case 2: {
                return this.expToNext;
            }
            case 3: {
                return 0;
            }
            case 4: {
                return this.hp;
            }
            case 5: {
                return 0;
            }
            case 6: {
                return this.maxHp;
            }
            case 7: {
                return 0;
            }
            case 8: {
                // Health percent, for example 30 of 120 hp gives 25. This divides by maxHp, which
                // setStat keeps at 1 or more.
                return this.hp * 100 / this.maxHp;
            }
            case 9: {
                return 0;
            }
            case 10: {
                return this.strength;
            }
            case 11: {
                return this.agility;
            }
            case 12: {
                return this.intellect;
            }
            case 15: {
                return this.attack;
            }
            case 16: {
                return this.defense;
            }
            case 17: {
                return this.precision;
            }
            case 18: {
                return this.reflex;
            }
            case 19: {
                return this.aim;
            }
            case 20: {
                return this.dodge;
            }
            case 21: {
                return this.critChance;
            }
            case 22: {
                return this.money;
            }
            case 23: {
                return this.status;
            }
            // Skill effects on move speed apply in the order 91, 92, 90, so a later one wins:
            // speed 6 with skill 91 gives 3, and skill 90 gives 0 whatever else is active.
            case 24: {
                int moveSpeed = super.speed;
                if (this.isUsingSkill((byte)91)) {
                    moveSpeed >>= 1;
                }
                if (this.isUsingSkill((byte)92)) {
                    moveSpeed = 1;
                }
                if (this.isUsingSkill((byte)90)) {
                    moveSpeed = 0;
                }
                return moveSpeed;
            }
            case 25: {
                return this.hitRate;
            }
            case 26: {
                return this.evadeRate;
            }
            case 27: {
                return 0;
            }
            case 28: {
                return this.power2;
            }
            case 29: {
                return 0;
            }
            case 30: {
                return 0;
            }
            case 31: {
                return 0;
            }
            case 32: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    /**
     * Sets the stat to the absolute value, using the same ids as getStat, clamped to each stat's
     * range. hp is capped by the current maxHp, so set maxHp first when raising both. Negative ids
     * and read-only ids such as 8 are ignored.
     */
    public void setStat(final int stat, final int value) {
        if (stat < 0) {
            return;
        }
        switch (stat) {
            case 1: {
                // A cap of Integer.MAX_VALUE leaves only the floor of 0 in effect.
                this.exp = GameUtil.clamp(value, Integer.MAX_VALUE, 0);
                return;
            }
            case 2: {
                this.expToNext = GameUtil.clamp(value, Integer.MAX_VALUE, 0);
                return;
            }
            case 4: {
                this.hp = GameUtil.clamp(value, this.maxHp, 0);
                return;
            }
            // hp is not trimmed here, so lowering the maximum can leave hp above it and getStat(8)
            // above 100.
            case 6: {
                this.maxHp = GameUtil.clamp(value, 99999, 1);
                return;
            }
            case 8: {
                return;
            }
            case 9: {
                return;
            }
            case 10: {
                this.strength = (short)GameUtil.clamp(value, 999, 0);
                return;
            }
            case 11: {
                this.agility = (short)GameUtil.clamp(value, 999, 0);
                return;
            }
            case 12: {
                this.intellect = (short)GameUtil.clamp(value, 999, 0);
                return;
            }
            case 15: {
                this.attack = (short)GameUtil.clamp(value, 9999, 0);
                return;
            }
            case 16: {
                this.defense = (short)GameUtil.clamp(value, 9999, 0);
                return;
            }
            case 17: {
                this.precision = (short)GameUtil.clamp(value, 9999, 0);
                return;
            }
            case 18: {
                this.reflex = (short)GameUtil.clamp(value, 9999, 0);
                return;
            }
            case 19: {
                this.aim = (short)GameUtil.clamp(value, 999, 0);
                return;
            }
            case 20: {
                this.dodge = (short)GameUtil.clamp(value, 999, 0);
                return;
            }
            case 21: {
                this.critChance = (byte)GameUtil.clamp(value, 99, 0);
                return;
            }
            case 22: {
                this.money = GameUtil.clamp(value, Integer.MAX_VALUE, 0);
                return;
            }
            case 23: {
                this.status = GameUtil.clamp(value, Integer.MAX_VALUE, 0);
                return;
            }
            case 24: {
                // Speed, hit rate and evade rate are capped at 99 so the value fits the byte
                // fields.
                this.speed = (byte)GameUtil.clamp(value, 99, 0);
                return;
            }
            case 25: {
                this.hitRate = (byte)GameUtil.clamp(value, 99, 0);
                return;
            }
            case 26: {
                this.evadeRate = (byte)GameUtil.clamp(value, 99, 0);
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Adds delta to the stat within range. Most stats here have a floor of 1 rather than 0. Changing
     * maxHp also refills hp to the new maximum.
     */
    public void addStat(final int stat, final int delta) {
        if (stat < 0) {
            return;
        }
        switch (stat) {
            case 4: {
                // hp is the only stat here that can reach 0, so addStat(4, -hp) empties it.
                this.hp = GameUtil.clampOffset(this.hp, delta, this.maxHp, 0);
                return;
            }
            case 6: {
                this.maxHp = GameUtil.clampOffset(this.maxHp, delta, 99999, 1);
                this.hp = this.maxHp;
                return;
            }
            case 15: {
                // With the floor of 1, attack 5 plus delta -10 ends at 1, not 0.
                this.attack = (short)GameUtil.clampOffset(this.attack, delta, 9999, 1);
                return;
            }
            case 16: {
                this.defense = (short)GameUtil.clampOffset(this.defense, delta, 9999, 1);
                return;
            }
            case 17: {
                this.precision = (short)GameUtil.clampOffset(this.precision, delta, 9999, 1);
                return;
            }
            case 18: {
                this.reflex = (short)GameUtil.clampOffset(this.reflex, delta, 9999, 1);
                return;
            }
            case 19: {
                this.aim = (short)GameUtil.clampOffset(this.aim, delta, 999, 1);
                return;
            }
            case 20: {
                this.dodge = (short)GameUtil.clampOffset(this.dodge, delta, 999, 1);
                return;
            }
            case 21: {
                this.critChance = (byte)GameUtil.clampOffset(this.critChance, delta, 99, 1);
                return;
            }
            case 22: {
                this.money = GameUtil.clampOffset(this.money, delta, Integer.MAX_VALUE, 1);
                return;
            }
            // Ids 1, 2, 10 to 12 and 23 to 26 are ignored here, although setStat accepts them.
            default: {
                return;
            }
        }
    }

    public Creature getTemplate() {
        return this.template;
    }

    /**
     * Plays a hit reaction turned toward the attacker: records with text "r501" or "r502" play 15
     * for variants 1 and 2 and 18 otherwise, while other monsters of variant 1 or 2 pass 24 to
     * setDirection when hasAnimation(24) holds and fall back to playing 15.
     */
    public final void retaliate(final Combatant attacker) {
        if ("r501".equals(this.getText()) || "r502".equals(this.getText())) {
            final int direction = this.directionTo(attacker, true);
            if (this.template.getRecord().getVariant() == 1 || this.template.getRecord().getVariant() == 2) {
                this.playDirection(15, direction, 0);
            }
            else {
                this.playDirection(18, direction, 0);
            }
        }
        else {
            final int direction = this.directionTo(attacker, true);
            if (this.template.getRecord().getVariant() == 1 || this.template.getRecord().getVariant() == 2) {
                if (this.hasAnimation(24)) {
                    this.setDirection(24);
                }
                else {
                    this.playDirection(15, direction, 0);
                }
            }
            else {
                this.playDirection(15, direction, 0);
            }
        }
    }

    /**
     * Handles one phase of an attack by action: 0 turns toward the linked target and releases the
     * claimed tile, 1 waits for the animation to end and then launches a projectile for variants 1
     * and 2 before returning to state 0, and 2 ends the swing and schedules the next action.
     */
    public void onAttackHit(final int cmd, final int action) {
        switch (action) {
            case 0: {
                this.retaliate(this.linkedTarget);
                this.clearPath();
                return;
            }
            case 1: {
                if (this.enraged && this.animation != null && (Game.tick - this.lastHitTick) % 2 == 0) {
                    this.animation.getId();
                }
                if (this.animation == null || this.animation.isFinished()) {
                    if (this.template.getRecord().getVariant() == 1 || this.template.getRecord().getVariant() == 2) {
                        final Projectile projectile = new Projectile(this, this.linkedTarget, this.template.getRecord().getVariant(), this.template.getRecord().getHeight());
                        Game.instance.addProjectile(projectile);
                        // The projectile is both added to the game and registered with it.
                        Game.instance.registerProjectile(projectile);
                    }
                    this.setState(0);
                }
                return;
            }
            case 2: {
                this.landedSwing = -1;
                // updateMoveState(true) already calls scheduleNextAction, and the second call
                // yields the same tick because Game.tick has not moved.
                this.updateMoveState(true);
                this.scheduleNextAction();
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Resets the template's passive task once it is ready, finished and its index has reached 100;
     * a template without a passive is skipped.
     */
    public void updateTimers() {
        if (this.template.getPassive() == null) {
            return;
        }
        final Task passive;
        if (!(passive = this.template.getPassive()).isReady()) {
            return;
        }
        if (!passive.isFinished()) {
            return;
        }
        if (passive.getIndex() >= 100) {
            passive.reset();
        }
    }

    /**
     * Chooses 21 for "r501" and "r502" monsters and 24 for others when that animation exists,
     * falling back to 15 in both cases.
     */
    public void applyItem(final Equipment equipment) {
        if ("r501".equals(this.getText()) || "r502".equals(this.getText())) {
            if (this.hasAnimation(21)) {
                this.setDirection(21);
            }
            else {
                this.setDirection(15);
            }
        }
        else if (this.hasAnimation(24)) {
            this.setDirection(24);
        }
        else {
            this.setDirection(15);
        }
    }

    /**
     * Drives the skill attack from animation state: when the animation is done after a skill was
     * fired, the monster returns to state 0; otherwise, once the animation has finished with a
     * skill pending, the passive starts, Game fires it, and pendingSkill and hasAggro are cleared.
     */
    protected final void onExit() {
        final boolean done = this.getAnimation().isFinished();
        final boolean waiting;
        if ((waiting = this.isAnimationDone()) && this.attacking) {
            this.changeState(0, true);
            return;
        }
        if ((done || waiting) && this.pendingSkill != null) {
            this.attacking = true;
            this.pendingSkill.getPassive().start();
            Game.instance.firePassive(this.pendingSkill, this);
            this.pendingSkill = null;
            this.hasAggro = false;
        }
    }

    /**
     * Clearing attacking lets onExit fire the next pending skill; the move state is chosen again
     * and the next action rescheduled.
     */
    protected final void onEnter() {
        super.onEnter();
        this.attacking = false;
        this.updateMoveState(true);
    }

    protected final void markSwing(final int mark, final boolean landed) {
        if (landed) {
            this.landedSwing = mark;
            return;
        }
        this.swingTaken = mark;
    }

    /**
     * Skips type 11, disabled or hidden monsters and those without a controller; otherwise it
     * retargets to the nearer of player and worker and lets MoveController act on that target.
     */
    public final void moveTo(final int cmd, final int param) {
        if (this.type == 11) {
            return;
        }
        if (!this.enabled || !this.visible) {
            return;
        }
        if (this.ai == null) {
            return;
        }
        this.targetNearestPlayer();
        MoveController.applyTo(this, this.linkedTarget);
    }

    /**
     * Targets the player, or the worker when one exists and is strictly nearer; a tie keeps the
     * player.
     */
    public final void targetNearestPlayer() {
        this.setTarget(Game.instance.player);
        if (Game.instance.worker != null && distance(this, Game.instance.player) > distance(this, Game.instance.worker)) {
            this.setTarget(Game.instance.worker);
        }
    }

    /**
     * At power 4 a command carrying the power is dispatched instead. A respawning monster comes
     * back only when the player is beyond squared distance 11664 and more than respawnRate * 12
     * ticks have passed since lastSpawnTick, so respawnRate 10 with a death at tick 500 waits
     * until tick 621.
     */
    protected void onDefeated() {
        if (this.power == 4) {
            this.dispatchCommand(0, 0, this.power, 1);
            return;
        }
        if (this.respawnRate != -1) {
            if (this.squaredDistanceTo(Game.instance.player) <= 11664) {
                return;
            }
            if (Game.tick - this.lastSpawnTick <= this.respawnRate * 12) {
                return;
            }
            this.idleTicks = 40;
            this.setTarget(null);
            this.lastSpawnTick = 0;
            this.reset();
            this.enraged = false;
            this.enrageStage = 0;
            this.showIcon = false;
        }
    }

    /**
     * Gives back the claim on the strike tile, even when none is held and the coordinates are -1,
     * and marks the monster idle.
     */
    private void clearPath() {
        Game.instance.stage.adjustTileCounter(this.claimedTileX, this.claimedTileY, false);
        this.claimedTileX = -1;
        this.claimedTileY = -1;
        this.pathIndex = -2;
        this.hasPath = false;
    }

    public final void walk(final Combatant target) {
        if (this.hasPath) {
            if (this.pathIndex == -1) {
                this.updateAi(true, target);
                return;
            }
            // Loading a run: the direction at pathIndex earns 24 units of credit for it and each
            // equal entry below it, and pathIndex stops at the first different entry or -1. With
            // path[2]=0, path[1]=0, path[0]=3 and pathIndex 2, credit is 48 and pathIndex becomes
            // 0.
            this.moveCredit = 0;
            final byte dir = this.path[this.pathIndex];
            // Consume the run of identical directions at the end of the path
            for (int i = this.pathIndex; i >= -1; --i) {
                if (i == -1 || this.path[i] != dir) {
                    this.pathIndex = i;
                    break;
                }
                this.moveCredit += 24;
            }
            // Facing is reset when the run changes direction or while animId is below 3.
            if (dir != this.level || this.animId < 3) {
                this.setLevel(dir);
                this.setFacing(true);
            }
            int alignment = 0;
            // The side step inserted by findPath has its credit cut by an amount taken from the
            // position: heading 0 from posX 100 gives 24 - 4 = 20, leaving 4 of its 24 units.
            if (this.needsTurn) {
                switch (this.level) {
                    case 0: {
                        alignment = 24 - this.posX % 12;
                        break;
                    }
                    case 1: {
                        alignment = 12 + this.posX % 12;
                        break;
                    }
                    case 2: {
                        alignment = 24 - this.posY % 12;
                        break;
                    }
                    case 3: {
                        alignment = 12 + this.posY % 12;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                this.needsTurn = false;
            }
            else {
                // Other runs subtract the offset that Combatant.directionOffset reports.
                alignment = Combatant.directionOffset(this, true);
            }
            this.moveCredit -= alignment;
            this.hasPath = false;
        }
        if (this.pathIndex > -2) {
            // A tick moves at most the speed stat, one more while enraged, but a remainder below
            // that limit plus 2 is covered at once: with a limit of 4, credit 5 moves 5, while
            // credit 6 moves 4 and leaves 2.
            int maxStep = this.getStat(24);
            if (this.enraged) {
                ++maxStep;
            }
            int stepLength;
            if (this.moveCredit < maxStep + 2) {
                stepLength = this.moveCredit;
            }
            else {
                stepLength = maxStep;
            }
            this.moveCredit -= stepLength;
            if (this.pathIndex > -2) {
                final int oldX = this.posX;
                final int oldY = this.posY;
                this.move(this.level, stepLength);
                // A move that enters a blocked area or overlaps a living target's rectangle is
                // undone, yet its credit stays spent, so a blocked run still ends when its credit
                // is used up.
                if (!Game.instance.stage.isAreaFree(this.posX, this.posY, this.targetX, this.targetY) || (!target.isDepleted() && GameUtil.rectsOverlap(this.posX, this.posY, this.targetX, this.targetY, target.posX, target.posY, target.targetX, target.targetY))) {
                    this.posX = oldX;
                    this.posY = oldY;
                }
            }
            // When the run is spent, a fully read path returns the monster to idle with walking
            // facing off; otherwise hasPath makes the next call load the next run.
            if (this.moveCredit <= 0) {
                this.moveCredit = 0;
                if (this.pathIndex < 0) {
                    this.setFacing(false);
                    this.pathIndex = -2;
                }
                else {
                    this.hasPath = true;
                }
            }
        }
        // The controller is asked on every call once the monster is idle, and on the 2-tick
        // throttle otherwise.
        this.updateAi(this.pathIndex == -2, target);
    }

    /**
     * Forced calls skip the throttle; think runs only with a controller and for a monster the
     * stage reports visible, and only then is the throttle moved forward.
     */
    private void updateAi(final boolean force, final Combatant target) {
        if (!force && Game.tick < this.nextNotifyTick) {
            return;
        }
        if (this.ai != null && Game.instance.stage.isVisibleActor(this)) {
            this.ai.think(this, target);
            this.nextNotifyTick = Game.tick + 2;
        }
    }

    public boolean isIdle() {
        return this.pathIndex == -2;
    }

    /**
     * pathIndex below 0 covers both an empty path (-2) and a fully read one (-1).
     */
    public boolean isRetreating() {
        return aggressive && this.pathIndex < 0;
    }

    /**
     * A null target clears linkedTarget but keeps the stored tile, which isFarFromTarget ignores
     * while the target is null.
     */
    public void setTarget(final Combatant linkedTarget) {
        this.linkedTarget = linkedTarget;
        if (linkedTarget != null) {
            this.lastTargetX = linkedTarget.getNearestTileX();
            this.lastTargetY = linkedTarget.getNearestTileY();
        }
    }

    /**
     * True once the target has moved more than 2 tiles on either axis since setTarget, for example
     * from tile (5,5) to (8,5); findPath resets the base through setTarget.
     */
    public boolean isFarFromTarget() {
        if (this.linkedTarget == null) {
            return false;
        }
        final int dx = Math.abs(this.linkedTarget.getNearestTileX() - this.lastTargetX);
        final int dy = Math.abs(this.linkedTarget.getNearestTileY() - this.lastTargetY);
        return dx > 2 || dy > 2;
    }

    /**
     * Elites at power 2 cannot attack whatever Combatant decides.
     */
    public final boolean canAttack() {
        final boolean attackable = super.canAttack();
        if (this.isElite() && this.power == 2) {
            return false;
        }
        return attackable;
    }

    /**
     * A true result consumes the cooldown by moving lastActTick; a false one leaves it alone.
     * Chasing waits 12 ticks, 4 when enraged, and wandering waits cooldown; both share
     * lastActTick, so a wander at tick 100 blocks a chase until tick 112.
     */
    public boolean cooldownReady(final boolean chasing) {
        final int elapsed = Game.tick - this.lastActTick;
        int wait = this.cooldown;
        if (chasing) {
            wait = (this.enraged ? 4 : 12);
        }
        if (elapsed < wait) {
            return false;
        }
        this.lastActTick = Game.tick;
        return true;
    }

    /**
     * Builds a wander of maxSteps moves over free tiles, written from index 3 downward; each step
     * tries the four neighbours of the current tile in rotation, and if none is free the whole
     * plan is dropped through clearPath.
     */
    public void planPath() {
        if (this.speed == 0) {
            return;
        }
        if (!this.cooldownReady(false)) {
            return;
        }
        this.pathIndex = 3;
        int[] tile = { this.getTileX(), this.getTileY() };
        int steps = 0;
        nextStep:
        while (steps < this.maxSteps) {
            // Rotation starts one past the random pick, so a pick of 3 tries 0, 1, 2 and then 3.
            int direction = GameUtil.randomInt(4);
            for (int i = 0; i < 4; ++i) {
                direction = (direction + 1) % 4;
                final int[] neighbourAt = TileMap.neighbourAt(tile[0], tile[1], direction);
                if (Game.instance.stage.isTileFree(neighbourAt[0], neighbourAt[1])) {
                    this.path[this.pathIndex - steps] = (byte)direction;
                    tile = neighbourAt;
                    ++steps;
                    continue nextStep;
                }
            }
            this.clearPath();
            return;
        }
        // No strike tile is claimed for a wander.
        this.hasPath = true;
    }

    /**
     * Plans a route to a strike tile beside the target: candidate tiles from MoveController are
     * tried in order with stage.findPath and, if none succeeds, with a direction-only path to a
     * free candidate; the tile of the first success is remembered in claimedTileX and
     * claimedTileY.
     */
    public final void findPath(final Combatant linkedTarget) {
        if (this.speed == 0) {
            return;
        }
        if (linkedTarget == null || linkedTarget.isDepleted()) {
            return;
        }
        if (!this.cooldownReady(true)) {
            return;
        }
        if (Monster2.isPathing) {
            return;
        }
        Monster2.isPathing = true;
        this.clearPath();
        // setTarget here also resets the drift base that isFarFromTarget uses.
        this.setTarget(linkedTarget);
        final int[][] candidateTiles = MoveController.findStrikeTiles(this, this.linkedTarget);
        byte[] fullPath;
        if (candidateTiles == null) {
            fullPath = null;
        }
        else {
            final int nearestTileX = this.getNearestTileX();
            final int nearestTileY = this.getNearestTileY();
            int i = 0;
            byte[] found;
            while (true) {
                if (i >= candidateTiles.length) {
                    found = null;
                    break;
                }
                final int tileX = candidateTiles[i][0];
                int tileY = candidateTiles[i][1];
                final byte[] candidate;
                if ((candidate = Game.instance.stage.findPath(nearestTileX, nearestTileY, tileX, tileY, this)) != null) {
                    this.claimedTileX = tileX;
                    this.claimedTileY = tileY;
                    found = candidate;
                    break;
                }
                ++i;
            }
            fullPath = found;
        }
        byte[] route = fullPath;
        if (fullPath == null) {
            // Fall back to a direction-only path over free tiles
            byte[] directionPath;
            if (candidateTiles == null) {
                directionPath = null;
            }
            else {
                final TileMap map = Game.instance.stage;
                int j = 0;
                byte[] found;
                while (true) {
                    if (j >= candidateTiles.length) {
                        found = null;
                        break;
                    }
                    final int tileX = candidateTiles[j][0];
                    int tileY = candidateTiles[j][1];
                    final byte[] candidate;
                    if (map.isTileFree(tileX, tileY) && (candidate = map.findDirectionPath(this.getNearestTileX(), this.getNearestTileY(), tileX, tileY)) != null) {
                        this.claimedTileX = tileX;
                        this.claimedTileY = tileY;
                        found = candidate;
                        break;
                    }
                    ++j;
                }
                directionPath = found;
            }
            route = directionPath;
        }
        else if (fullPath.length == 0) {
            // An empty route from stage.findPath leaves the monster idle and returns before
            // adjustTileCounter runs.
            this.pathIndex = -2;
            return;
        }
        // A path longer than the buffer is abandoned and the target is cleared. Its tile is not
        // claimed yet, so it is forgotten without being released.
        if (route == null || route.length > this.path.length) {
            this.claimedTileX = -1;
            this.setTarget(null);
            return;
        }
        // The route is stored reversed so walk, reading downward, takes route[0] first: route
        // {0,0,2} gives pathIndex 2 with path[2]=0, path[1]=0 and path[0]=2.
        this.pathIndex = route.length - 1;
        this.needsTurn = false;
        byte alignDir = 8;
        if (route.length > 0) {
            // A first move along x (0 or 1) needs y on the grid and a first move along y (2 or 3)
            // needs x on it; when it is off, a side step toward the nearest tile's grid line is
            // pushed on top of the route so walk reads it first.
            switch (route[0]) {
                case 0:
                case 1: {
                    final int gridY;
                    if ((gridY = this.getNearestTileY() * 24) != this.posY) {
                        this.needsTurn = true;
                        if (gridY > this.posY) {
                            alignDir = 2;
                            break;
                        }
                        alignDir = 3;
                        break;
                    }
                    break;
                }
                case 2:
                case 3: {
                    final int gridX;
                    if ((gridX = this.getNearestTileX() * 24) != this.posX) {
                        this.needsTurn = true;
                        if (gridX > this.posX) {
                            alignDir = 0;
                        }
                        if (gridX < this.posX) {
                            alignDir = 1;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        // The side step needs one spare slot, so a route that already fills the buffer is dropped.
        if (this.needsTurn && route.length == this.path.length) {
            // The tile is not claimed yet, so clearPath releases nothing.
            this.claimedTileX = -1;
            this.clearPath();
            return;
        }
        for (int k = 0; k < route.length; ++k) {
            this.path[this.pathIndex - k] = route[k];
        }
        if (this.needsTurn) {
            ++this.pathIndex;
            this.path[this.pathIndex] = alignDir;
        }
        this.hasPath = true;
        // The claim is registered only after the route fits; a marked tile then holds the monster
        // for 6 tickCooldown calls.
        final TileMap map;
        (map = Game.instance.stage).adjustTileCounter(this.claimedTileX, this.claimedTileY, true);
        if (map.isTileMarked(this.claimedTileX, this.claimedTileY)) {
            this.idleTicks = 6;
        }
    }

    /**
     * Enrage lapses 360 ticks after the last threshold crossing, since only checkHpThreshold moves
     * lastHitTick.
     */
    public final void updateEnrage() {
        if (this.enraged && Game.tick - this.lastHitTick > 360) {
            this.enraged = false;
        }
    }

    /**
     * With baseDelay 24 the next action comes 24 ticks out, or 12 while enraged.
     */
    protected void scheduleNextAction() {
        int delay;
        if (this.enraged) {
            delay = this.baseDelay >> 1;
        }
        else {
            delay = this.baseDelay;
        }
        this.nextActionTick = Game.tick + delay;
    }

    public final void updateMoveState(final boolean reschedule) {
        if (reschedule) {
            this.scheduleNextAction();
        }
        this.pendingSkill = null;
        this.lastMoveTick = Game.tick;
        boolean useSkill;
        if (this.template != null && this.template.getRecord() != null && this.template.getPassive() != null) {
            // The skill chance is the record's minHp value read as a percentage and doubled while
            // enraged, so 15 becomes 30. Elites ignore the passive's state and use the skill only
            // while enraged with aggro; others need an unfinished passive and a successful roll in
            // this call.
            int chance = this.template.getRecord().getMinHp();
            if (this.enraged) {
                chance <<= 1;
            }
            final boolean rolled = GameUtil.randomInt(100) < chance;
            if (rolled) {
                this.hasAggro = true;
            }
            boolean passiveReady = false;
            if (this.template != null && this.template.getPassive() != null) {
                passiveReady = !this.template.getPassive().isFinished();
            }
            if (this.isElite()) {
                useSkill = this.enraged && this.hasAggro;
            }
            else {
                useSkill = passiveReady && rolled;
            }
        }
        else {
            useSkill = false;
        }
        // Step becomes moveSteps with a skill pending, two thirds of moveSteps for behavior 5 (6
        // gives 4), 1 for variants other than 1 and 2, and moveSteps for variants 1 and 2.
        if (useSkill) {
            this.pendingSkill = this.template;
            this.step = this.moveSteps;
            return;
        }
        if (this.behavior == 5) {
            this.step = (byte)((this.moveSteps << 1) / 3);
            return;
        }
        if (this.template.getRecord().getVariant() != 1 && this.template.getRecord().getVariant() != 2) {
            this.step = 1;
            return;
        }
        this.step = this.moveSteps;
    }

    /**
     * Draws a 48 by 6 health bar above a damaged, living, visible monster, filled and coloured
     * from the health percent in getStat(8), then text entry 48 for a ranged monster with showIcon
     * while both it and the player are alive.
     */
    public final void paint(final Graphics graphics, final int x, final int y) {
        super.paint(graphics, x, y);
        if (this.hp != this.maxHp && !this.isDepleted() && this.visible) {
            GameUtil.drawProgressBar(graphics, 48, 6, x - 24, y - 48, this.getStat(8), 0, 16777215, GameUtil.lerpColor(16711680, 16756912, 100, this.getStat(8)));
        }
        if (this.showIcon && !this.isDepleted() && !Game.instance.player.isDepleted() && this.isRanged()) {
            GameUtil.drawOutlinedText(graphics, 0, -1, TextTable.getText(48), x - 12, y - 48, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void onStateChanged(final int newState) {
        switch (newState) {
            // Entering state 0 resets the skill, replays animation 9 toward the current level,
            // clears repeats and the action delay and marks the monster active; unless removing is
            // set, it is then passed to removeCombatant and the method returns.
            case 0: {
                this.resetSkill();
                if (this.animation != null) {
                    this.playDirection(9, this.level, 0);
                }
                this.repeatCount = 0;
                this.actionDelay = -1;
                this.active = true;
                if (!this.removing) {
                    Game.instance.removeCombatant(this);
                    return;
                }
                break;
            }
            case 1: {
                if (this.isAnimationDone()) {
                    // Hides and stops the monster when it has no repeats left or no animation.
                    // repeatCount is decremented either way.
                    if (this.repeatCount == 0 || this.animation == null) {
                        this.visible = false;
                        this.stopped = true;
                        this.changeState(0, true);
                    }
                    --this.repeatCount;
                    return;
                }
                this.advanceAnimation();
                return;
            }
            // State 2 snaps to the grid and clears removing; a monster without respawn is disabled
            // here, which moveTo then skips.
            case 2: {
                this.snapToGrid();
                this.removing = false;
                if (this.respawnRate == -1) {
                    this.enabled = false;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Kills outright: hp 0 and removing set, then Combatant's onDefeat is called directly, so this
     * class's onDefeat with its drops, kill counts and rewards does not run.
     */
    public final void die() {
        this.hp = 0;
        this.removing = true;
        super.onDefeat();
        if (this.respawnRate != -1) {
            this.lastSpawnTick = Game.tick;
        }
        this.setTarget(null);
        this.clearPath();
        this.resetSkill();
        this.enraged = false;
        this.actionDelay = -1;
    }

    /**
     * After the shared defeat handling and respawn bookkeeping, all rewards are skipped when the
     * player is depleted; otherwise each drop row is rolled on its own, the kill is recorded, boss
     * or regular kill counts rise for record state 2 or 1, and any collection reward is granted.
     */
    protected void onDefeat() {
        super.onDefeat();
        if (this.respawnRate != -1) {
            this.lastSpawnTick = Game.tick;
        }
        this.setTarget(null);
        this.clearPath();
        this.resetSkill();
        this.enraged = false;
        if (Game.instance.player.isDepleted()) {
            return;
        }
        if (this.drops != null) {
            for (int i = 0; i < this.drops.length; ++i) {
                final int chance = PlayerCharacter.levelMultiplier(Game.instance.player.getStat(0), this.baseStat);
                // The drop chance comes only from levelMultiplier, and the roll succeeds when
                // randomInt(100) falls below that value.
                final Item2 item;
                if (GameUtil.randomInt(100) < chance && (item = GameResources.getObject(this.drops[i][0])) != null) {
                    // The drop is nudged one unit against the facing: level 0, which getVelocityX
                    // moves toward positive x, gives nudgeX -1, and levels outside 0 to 7 get no
                    // nudge.
                    int nudgeX = 0;
                    int nudgeY = 0;
                    switch (this.level) {
                        case 0: {
                            nudgeX = -1;
                            break;
                        }
                        case 1: {
                            nudgeX = 1;
                            break;
                        }
                        case 2: {
                            nudgeY = -1;
                            break;
                        }
                        case 3: {
                            nudgeY = 1;
                            break;
                        }
                        case 4: {
                            nudgeX = -1;
                            nudgeY = 1;
                            break;
                        }
                        case 5: {
                            nudgeX = 1;
                            nudgeY = 1;
                            break;
                        }
                        case 6: {
                            nudgeX = -1;
                            nudgeY = -1;
                            break;
                        }
                        case 7: {
                            nudgeX = 1;
                            nudgeY = -1;
                            break;
                        }
                    }
                    // The drop starts half of targetX and targetY past the monster's position, so
                    // posX 96 with targetX 24 gives 108.
                    final int dropX = this.posX + this.targetX / 2;
                    final int dropY = this.posY + this.targetY / 2;
                    final Monster drop = new Monster(item, dropX, dropY, dropX + nudgeX, dropY + nudgeY);
                    drop.setOwner(Game.instance);
                    Game.instance.addEffect(drop);
                }
            }
        }
        Game.instance.markKilled(this.typeId);
        if (this.template.getRecord().getState() == 2) {
            final PlayerCharacter player = Game.instance.player;
            ++player.bossKills;
            // Each boss-kill achievement below is granted once, when bossKills reaches that
            // achievement's getDefense() value and the player does not hold it yet.
            final ItemInfo feat3;
            if (!player.hasFlag(3) && (feat3 = GameResources.getCharacter(3)) != null && player.bossKills >= feat3.getDefense()) {
                Game.instance.unlockAchievement(feat3);
            }
            final ItemInfo feat4;
            if (!player.hasFlag(4) && (feat4 = GameResources.getCharacter(4)) != null && player.bossKills >= feat4.getDefense()) {
                Game.instance.unlockAchievement(feat4);
            }
            final ItemInfo feat5;
            if (!player.hasFlag(5) && (feat5 = GameResources.getCharacter(5)) != null && player.bossKills >= feat5.getDefense()) {
                Game.instance.unlockAchievement(feat5);
            }
        }
        if (this.template.getRecord().getState() == 1) {
            final PlayerCharacter player = Game.instance.player;
            // The count is raised and capped at 9999 before being stored in its short field, then
            // achievements 11 and 12 are checked against their getDefense thresholds.
            player.monsterKills = (short)GameUtil.clamp(++player.monsterKills, 9999, 0);
            final ItemInfo feat11;
            if (!player.hasFlag(11) && (feat11 = GameResources.getCharacter(11)) != null && player.monsterKills >= feat11.getDefense()) {
                Game.instance.unlockAchievement(feat11);
            }
            final ItemInfo feat12;
            if (!player.hasFlag(12) && (feat12 = GameResources.getCharacter(12)) != null && player.monsterKills >= feat12.getDefense()) {
                Game.instance.unlockAchievement(feat12);
            }
        }
        // A record with a collection id grants that reward on every kill that gets this far.
        if (this.template.getRecord().hasCollectionId()) {
            Game.instance.grantReward(this.template.getRecord().getCollectionId(), true);
        }
    }

    /**
     * Knockback-style velocity applies only while autoAdvance is set, which also requires an
     * animation. Diagonal directions move at half speed, at least 1.
     */
    protected final int getVelocityX() {
        if (this.autoAdvance && this.animation.getOffsetX() != 0) {
            final int full = Math.abs(this.animation.getOffsetX());
            final int half = Math.max(full >> 1, 1);
            // Level 0 moves toward positive x and 1 toward negative, 2 and 3 have no x part, and 4
            // and 6 move positive, 5 and 7 negative at half speed: offsetX -7 gives full 7 and
            // half 3, offsetX 1 gives half 1.
            switch (this.level) {
                case 0: {
                    return full;
                }
                case 1: {
                    return -full;
                }
                case 2:
                case 3: {
                    return 0;
                }
                case 4: {
                    return half;
                }
                case 5: {
                    return -half;
                }
                case 6: {
                    return half;
                }
                case 7: {
                    return -half;
                }
            }
        }
        return 0;
    }

    protected final int getVelocityY() {
        // The magnitude again comes from offsetX; level 2 moves toward positive y and 3 toward
        // negative, 4 and 5 negative and 6 and 7 positive, so level 4 combines to (+half, -half).
        if (this.autoAdvance && this.animation.getOffsetX() != 0) {
            final int full = Math.abs(this.animation.getOffsetX());
            final int half = Math.max(full >> 1, 1);
            switch (this.level) {
                case 0:
                case 1: {
                    return 0;
                }
                case 2: {
                    return full;
                }
                case 3: {
                    return -full;
                }
                case 4: {
                    return -half;
                }
                case 5: {
                    return -half;
                }
                case 6: {
                    return half;
                }
                case 7: {
                    return half;
                }
            }
        }
        return 0;
    }

    public void takeHit(final AnimatedSprite attacker, final int dmg, final boolean crit, final int elementMatch) {
        // Hits from type 2 attackers count toward waitTicks. shouldIdle lets every tenth such
        // hit break idling.
        if (attacker.type == 2) {
            ++this.waitTicks;
            Game.instance.player.registerHit();
        }
        super.takeHit(attacker, dmg, crit, elementMatch);
        // A type 11 or depleted monster keeps its target and idle state; otherwise a type 2
        // attacker makes it target the player and a type 9 attacker the worker, other attackers
        // leave the target, and idleTicks 0 lets tickCooldown pass on the next call.
        if (this.type == 11) {
            return;
        }
        if (this.isDepleted()) {
            return;
        }
        if (attacker.type == 2) {
            this.setTarget(Game.instance.player);
        }
        else if (attacker.type == 9) {
            this.setTarget(Game.instance.worker);
        }
        this.idleTicks = 0;
        if (this.ai != null) {
            MoveController.updateState(this);
        }
    }

    /**
     * A waitTicks of 0, 10, 20 and so on makes this false even when Combatant would idle.
     */
    protected boolean shouldIdle() {
        return super.shouldIdle() && this.waitTicks % 10 != 0;
    }

    /**
     * pauseTicks falls by one on each call regardless of the result; the result is true only once
     * idleTicks has reached 0, so idleTicks 40 holds the monster for 40 calls.
     */
    public boolean tickCooldown() {
        if (this.pauseTicks > 0) {
            --this.pauseTicks;
        }
        if (this.idleTicks > 0) {
            --this.idleTicks;
            return false;
        }
        return true;
    }

    /**
     * Once nextActionTick has passed, starts state 2 for a plain action or, with a skill pending,
     * faces the target and starts state 3, setting the static fled; before then attackFrom runs
     * and walking facing is turned off. The strike tile is released in both cases.
     */
    public void takeTurn(final Combatant target) {
        this.setTarget(target);
        if (this.isTimeToAct()) {
            if (this.pendingSkill == null) {
                this.setState(2);
            }
            else {
                this.setLevel(this.directionTo(target, true));
                this.setState(3);
            }
            Monster2.fled = true;
        }
        else {
            this.attackFrom(target);
            this.setFacing(false);
        }
        this.clearPath();
    }

    public boolean isTimeToAct() {
        return Game.tick >= this.nextActionTick;
    }

    /**
     * Advances at most one stage per call: with thresholds {70, 40}, health of 50 percent passes
     * stage 0, enrages and moves to stage 1, and stage 2 follows only below 40 percent; after the
     * last stage nothing changes. Each crossing restarts the 360-tick enrage window and sets
     * animation 5 on the status sprite.
     */
    public final void checkHpThreshold() {
        if (this.hitThresholds == null || this.enrageStage >= this.hitThresholds.length) {
            return;
        }
        if (this.getStat(8) < this.hitThresholds[this.enrageStage]) {
            this.resetSkill();
            this.lastHitTick = Game.tick;
            ++this.enrageStage;
            this.enraged = true;
            this.hasAggro = true;
            this.statusSprite.setAnimIdWithFrame(5, -1);
        }
    }

    /**
     * Immunity lasts exactly as long as enrage.
     */
    public final boolean isImmune() {
        return this.enraged;
    }

    /**
     * Enrage shows the status icon even when Combatant would not.
     */
    protected boolean hasStatusIcon() {
        return super.hasStatusIcon() || this.enraged;
    }
}
