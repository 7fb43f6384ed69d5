/*
 * Runs a multi-part enemy as one combatant whose stats come from the body once, in onInit. Each
 * update checks that all parts are set, that the body still stands and that the pacer's stat 29 is
 * positive, then counts down two timers and passes power to dispatchCommand as the variant, always
 * with action 1. Variant 0 picks the next attack in moveTo, and variants 2, 3, 23 and 24 each play
 * an animation on the pacer and both arms. Each attack phase ends with setState(0) once the
 * pacer's animation is done, which hands control back to the choosing step.
 */
package unnamed;

import game.GameScreen;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/** enemy combat ai — drives a pacer, two arms and a body against the player actor. */
public final class BattleAi extends Combatant {

	/**
	 * Its finished animation ends every attack phase, and its stat 29 decides whether update runs
	 * at all.
	 */
	public Player2 pacer = null;
	/**
	 * Attack 23 is only picked while this arm is not depleted; it also shows the selector through
	 * stat 30.
	 */
	public Player2 firstArm = null;
	/**
	 * Attack 2 is only picked while this arm is not depleted.
	 */
	public Player2 secondArm = null;
	/**
	 * Source of the copied stats and of the hp test in moveTo; once it is depleted, update stops.
	 */
	public Player2 body = null;

	/**
	 * Loaded once in onInit and shared by every projectile fired in variants 3 and 23.
	 */
	private SpriteAnimation shotSprite = null;
	/**
	 * Stays null when the body has no template, yet is still passed to addPattern in variant 24.
	 */
	private Equipment pattern = null;
	/**
	 * Set while the pacer's stat 29 is not positive, so the first active update after that resets
	 * the state to 0 one time.
	 */
	private boolean skipped = false;
	/**
	 * Counts down from 120 in onTick; while it is positive, moveTo picks attacks by distance
	 * instead of by chance.
	 */
	private int closeRangeTicks;
	/**
	 * Counts down from 48 in onTick; moveTo does nothing until it reaches 0.
	 */
	private int actionWait = 0;


	public BattleAi() {
		super((byte) 100);
		posX = 216;
		posY = 216;
	}

	/**
	 * Needs the pacer, both arms and the body to be set first. It copies the body's stats
	 * and aims at the hero.
	 */
	public final void onInit() {
		// With a part missing no stats are copied, and update also returns early, so the ai stays
		// idle.
		if (!isReady()) {
			return;
		}
		linkedTarget = Game.instance.player;
		exp = body.exp;
		// hp starts full, at the body's current hp.
		maxHp = hp = body.hp;
		attack = body.attack;
		defense = body.defense;
		precision = body.precision;
		reflex = body.reflex;
		aim = body.aim;
		dodge = body.dodge;
		// Both rates take the body's hitRate; the body's own evade value is not used.
		hitRate = evadeRate = body.hitRate;
		shotSprite = SpriteAnimation.load("r702");
		if (body.template != null) {
			pattern = GameResources.getEventObject(body.template.getSpellsId());
		}
		visible = true;
		// Sets the timers so the first attack waits 48 ticks.
		resetDelays();
	}

	/**
	 * Keys not listed return 0. Key 8 is hp as a whole percent, rounded down: with hp 30 and maxHp
	 * 120 it gives 25.
	 */
	public final int getStat(int key) {
		switch (key) {
			case 0: return baseStat;
			case 1: return exp;
			case 2: return expToNext;
			case 3: return 0;
			case 4: return hp;
			case 5: return 0;
			case 6: return maxHp;
			case 7: return 0;
			case 8: return hp * 100 / maxHp;
			case 9: return 0;
			case 10: return strength;
			case 11: return agility;
			case 12: return intellect;
			case 15: return attack;
			case 16: return defense;
			case 17: return precision;
			case 18: return reflex;
			case 19: return aim;
			case 20: return dodge;
			case 21: return critChance;
			case 22: return money;
			case 23: return status;
			case 24: {
				// The skill checks run in order, so skill 90 overrides the other two. With speed
				// 10 and only skill 91 the result is 5.
				int v = speed;
				if (isUsingSkill((byte) 91)) {
					v >>= 1;
				}
				if (isUsingSkill((byte) 92)) {
					v = 1;
				}
				if (isUsingSkill((byte) 90)) {
					v = 0;
				}
				return v;
			}
			case 25: return hitRate;
			case 26: return evadeRate;
			case 27: return 0;
			case 29: return 0;
			case 30: return 0;
			case 31: return 0;
			case 32: return 0;
			default: return 0;
		}
	}

	/**
	 * Writes are ignored; the only stat changes are the ones onInit copies from the body.
	 */
	public final void setStat(int key, int value) {}

	public final void addStat(int key, int value) {}

	/**
	 * Counts as depleted when there is no body or the body is depleted.
	 */
	public final boolean isDepleted() {
		// Returns false only when a body is set and that body is not depleted.
		if (body != null && !body.isDepleted()) {
			return false;
		}
		return true;
	}

	private boolean isReady() {
		if (pacer != null
			&& firstArm != null
			&& secondArm != null
			&& body != null) {
			return true;
		}
		return false;
	}

	/**
	 * Stops the screen shake and clears any graphics translation so later drawing uses screen coordinates again.
	 */
	private static void resetCamera() {
		Game.instance.stage.shake(0, 0);
		GameScreen.graphics.translate(-GameScreen.graphics.getTranslateX(),
						 -GameScreen.graphics.getTranslateY());
	}

	/**
	 * Both timers go down by one per call and are held at 0; the else branches also pull any
	 * negative value back to 0.
	 */
	public final void onTick() {
		if (actionWait > 0) {
			actionWait--;
		} else {
			actionWait = 0;
		}
		if (closeRangeTicks > 0) {
			closeRangeTicks--;
		} else {
			closeRangeTicks = 0;
		}
	}

	public final void update(int cmd, int orientation) {
		if (!isReady()) {
			return;
		}
		if (isDepleted()) {
			return;
		}
		// While paused, the camera is reset each call so a shake started in variant 24 does not
		// keep going.
		if (!(pacer.getStat(29) > 0)) {
			resetCamera();
			skipped = true;
			return;
		}
		// When the ai resumes after a pause, it goes back to state 0 and chooses a new attack.
		if (skipped) {
			skipped = false;
			setState(0);
		}
		onTick();
		// In every handler, action 0 starts the phase's animations, action 1 is the per-tick step
		// and action 2 restarts the timers.
		dispatchCommand(cmd, orientation, power, 1);
	}

	private void resetDelays() {
		actionWait = 48;
		closeRangeTicks = 120;
	}

	/**
	 * A variant not listed here does nothing.
	 */
	public final void dispatchCommand(int cmd, int param, int variant, int action) {
		switch (variant) {
			case 0:
				handleDirection(cmd, param, action);
				return;
			case 2:
				onAttackHit(cmd, action);
				return;
			case 3:
				switch (action) {
					case 0:
						setSelectorVisible(true);
						setAllAnimations(3, 0);
						return;
					case 1:
						if (pacer.isAnimationDone()) {
							// Only fires once the pacer's animation is done, and setState(0) right
							// after leaves the variant, so each phase fires one shot.
							Projectile p = new Projectile(this, linkedTarget, (byte) 2, 4, shotSprite, 0);
							Game.instance.registerProjectile(p);
							Game.instance.addProjectile(p);
							setState(0);
						}
						return;
					case 2:
						resetDelays();
						return;
				}
				return;
			case 23:
				switch (action) {
					case 0:
						setSelectorVisible(true);
						setAllAnimations(2, 0);
						return;
					case 1:
						if (pacer.isAnimationDone()) {
							// Same as variant 3 except for animation 2 and a last projectile
							// argument of 11 in place of 0.
							Projectile p = new Projectile(this, linkedTarget, (byte) 2, 4, shotSprite, 11);
							Game.instance.registerProjectile(p);
							Game.instance.addProjectile(p);
							setState(0);
						}
						return;
					case 2:
						resetDelays();
						return;
				}
				return;
			case 24:
				switch (action) {
					case 0:
						setSelectorVisible(true);
						setAllAnimations(4, 0);
						return;
					case 1:
						// Can restart the screen shake on every tick while it waits for the animation.
						if (!firstArm.isAnimationDone()) {
							Game.instance.stage.shake(4, 7);
						}
						if (pacer.isAnimationDone()) {
							// The shake is stopped and the translation cleared before the pattern
							// is added, so nothing stays offset once the phase ends.
							resetCamera();
							Game.instance.addPattern(pattern, this);
							setState(0);
						}
						return;
					case 2:
						resetDelays();
						return;
				}
				return;
		}
	}

	/**
	 * Action 0 hides the selector and sets animation 0 with frame -1; action 1 runs moveTo on
	 * every tick.
	 */
	public final void handleDirection(int cmd, int param, int action) {
		switch (action) {
			case 0:
				setSelectorVisible(false);
				setAllAnimations(0, -1);
				return;
			case 1:
				moveTo(cmd, param);
				return;
			case 2:
				resetDelays();
				return;
		}
	}

	/**
	 * While closeRangeTicks runs, a body below one third of its hp triggers state 24 80% of the time.
	 * Otherwise state 2 is chosen within 48 units, or state 23 within 120 units. After that, state
	 * 23 is chosen 70% of the time, else state 24.
	 */
	public final void moveTo(int cmd, int param) {
		if (actionWait > 0) {
			return;
		}
		if (closeRangeTicks > 0) {
			// Takes the distance branch unless both hold: body hp below a third and a roll under
			// 80. Example: maxHp 90 gives a limit of 30, so with hp 29 and a roll of 50 the ai
			// picks state 24.
			if (!(body.hp < body.maxHp / 3) || !(GameUtil.randomInt(100) < 80)) {
				int toBody = Actor.distance(linkedTarget, body);
				if (toBody <= 48 && !secondArm.isDepleted()) {
					setState(2);
					return;
				}
				// Measures the distance to the second arm, but the test that follows checks
				// whether the first arm is depleted.
				int toSecondArm = Actor.distance(linkedTarget, secondArm);
				if (toSecondArm <= 120 && !firstArm.isDepleted()) {
					setState(23);
					return;
				}
				int toFirstArm = Actor.distance(linkedTarget, firstArm);
				if (toFirstArm <= 120 && !firstArm.isDepleted()) {
					setState(23);
				}
				// When no range matches, the state does not change, and with actionWait at 0
				// moveTo tries again on the next tick.
				return;
			}
			setState(24);
			return;
		}
		// Once closeRangeTicks reaches 0, distance no longer counts: 70 out of 100 rolls pick
		// state 23 if the first arm still stands, and every other case picks 24.
		if (GameUtil.randomInt(100) < 70 && !firstArm.isDepleted()) {
			setState(23);
			return;
		}
		setState(24);
	}

	/**
	 * Only the two arms get stat 30; 1 shows the selector and 0 hides it.
	 */
	private void setSelectorVisible(boolean show) {
		if (show) {
			firstArm.setStat(30, 1);
			secondArm.setStat(30, 1);
		} else {
			firstArm.setStat(30, 0);
			secondArm.setStat(30, 0);
		}
	}

	/**
	 * Phase for state 2: it plays animation 1 and goes back to state 0 when the pacer finishes,
	 * and it fires nothing.
	 */
	protected final void onAttackHit(int cmd, int action) {
		switch (action) {
			case 0:
				setSelectorVisible(true);
				setAllAnimations(1, 0);
				return;
			case 1:
				if (pacer.isAnimationDone()) {
					setState(0);
				}
				return;
			case 2:
				resetDelays();
				return;
		}
	}

	/**
	 * The body is not animated here; only the pacer and both arms are.
	 */
	private void setAllAnimations(int id, int param) {
		pacer.setAnimIdWithFrame(id, param);
		firstArm.setAnimIdWithFrame(id, param);
		secondArm.setAnimIdWithFrame(id, param);
	}

	// ai doesn't render its own frames
	public final void paint(Graphics g, int x, int y) {}

	public final void parseExtra(DataInputStream in) {}

	/**
	 * Nothing is stored: serialize returns null, and parseExtra and load ignore their input.
	 */
	public final byte[] serialize() {
		return null;
	}

	public final void load(DataInputStream in) {}

	public final String toString() {
		// Clears the shared buffer before appending, so text left in it from earlier calls is not
		// carried over.
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		GameUtil.buffer.append(super.toString());
		GameUtil.buffer.append("id == ");
		GameUtil.buffer.append(targetId);
		GameUtil.buffer.append("/");
		GameUtil.buffer.append("lastAniId == ");
		GameUtil.buffer.append(lastAnimId);
		GameUtil.buffer.append("/");
		GameUtil.buffer.append("dir == ");
		GameUtil.buffer.append(direction);
		GameUtil.buffer.append("/");
		return GameUtil.buffer.toString();
	}
}
