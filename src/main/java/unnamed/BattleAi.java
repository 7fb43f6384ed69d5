package unnamed;

import game.GameScreen;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/** enemy combat ai — drives 3 skill slots against the player actor. */
public final class BattleAi extends Combatant {

	public Player2 primaryAction = null;
	public Player2 secondaryAction = null;
	public Player2 tertiaryAction = null;
	public Player2 target = null;

	private SpriteAnimation sprite = null;
	private Equipment targetCharacter = null;
	private boolean skipped = false;
	private int turnDelay;
	private int actionDelay = 0;


	public BattleAi() {
		super((byte) 100);
		posX = 216;
		posY = 216;
	}

	/**
	 * Needs all three action slots and the target to be set first. It copies the target's stats
	 * and aims at the hero.
	 */
	public final void onInit() {
		if (!isReady()) {
			return;
		}
		linkedTarget = Game.instance.player;
		exp = target.exp;
		// hp starts full, at the target's current hp.
		maxHp = hp = target.hp;
		attack = ((Combatant) target).attack;
		defense = ((Combatant) target).defense;
		precision = ((Combatant) target).precision;
		reflex = ((Combatant) target).reflex;
		aim = ((Combatant) target).aim;
		dodge = target.dodge;
		hitRate = evadeRate = target.hitRate;
		sprite = SpriteAnimation.load("r702");
		if (target.template != null) {
			targetCharacter = GameResources.getEventObject(target.template.getOriginY());
		}
		visible = true;
		resetDelays();
	}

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
			// Divides by maxHp, so it fails if maxHp is 0, for example before onInit has run.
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
				// The effect checks run in order, and later ones take priority: 90 forces 0, 92
				// forces 1, and 91 halves the value.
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

	public final void setStat(int key, int value) {}

	public final void addStat(int key, int value) {}

	/**
	 * Counts as depleted when there is no target or the target is depleted.
	 */
	public final boolean isDepleted() {
		if (target != null && !target.isDepleted()) {
			return false;
		}
		return true;
	}

	private boolean isReady() {
		if (primaryAction != null
			&& secondaryAction != null
			&& tertiaryAction != null
			&& target != null) {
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

	public final void onTick() {
		if (actionDelay > 0) {
			actionDelay--;
		} else {
			actionDelay = 0;
		}
		if (turnDelay > 0) {
			turnDelay--;
		} else {
			turnDelay = 0;
		}
	}

	public final void update(int cmd, int orientation) {
		if (!isReady()) {
			return;
		}
		if (isDepleted()) {
			return;
		}
		// When the primary slot's stat 29 is not positive, the turn is skipped; the next active
		// turn then resets the state to 0.
		if (!(primaryAction.getStat(29) > 0)) {
			resetCamera();
			skipped = true;
			return;
		}
		if (skipped) {
			skipped = false;
			setState(0);
		}
		onTick();
		// The variant is the current power value, which picks the branch taken in dispatchCommand.
		dispatchCommand(cmd, orientation, power, 1);
	}

	private void resetDelays() {
		// Counted in ticks: 48 ticks before any action, and 120 ticks of the close-range pattern.
		actionDelay = 48;
		turnDelay = 120;
	}

	/**
	 * For each variant, action 0 starts the animation, action 1 waits for it to finish and then
	 * fires, and action 2 resets the delays.
	 */
	public final void dispatchCommand(int cmd, int type, int variant, int action) {
		switch (variant) {
			case 0:
				handleDirection(cmd, type, action);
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
						if (primaryAction.isAnimationDone()) {
							Projectile p = new Projectile(this, linkedTarget, (byte) 2, 4, sprite, 0);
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
						if (primaryAction.isAnimationDone()) {
							Projectile p = new Projectile(this, linkedTarget, (byte) 2, 4, sprite, 11);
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
						if (!secondaryAction.isAnimationDone()) {
							Game.instance.stage.shake(4, 7);
						}
						if (primaryAction.isAnimationDone()) {
							resetCamera();
							Game.instance.addPattern(targetCharacter, this);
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

	public final void handleDirection(int cmd, int type, int action) {
		switch (action) {
			case 0:
				setSelectorVisible(false);
				setAllAnimations(0, -1);
				return;
			case 1:
				moveTo(cmd, type);
				return;
			case 2:
				resetDelays();
				return;
		}
	}

	/**
	 * While turnDelay runs, a target below one third of its hp triggers state 24 80% of the time.
	 * Otherwise state 2 is chosen within 48 units, or state 23 within 120 units. After that, state
	 * 23 is chosen 70% of the time, else state 24.
	 */
	public final void moveTo(int cmd, int type) {
		if (actionDelay > 0) {
			return;
		}
		if (turnDelay > 0) {
			if (!(target.hp < target.maxHp / 3) || !(GameUtil.randomInt(100) < 80)) {
				int d1 = Actor.distance(linkedTarget, target);
				if (d1 <= 48 && !tertiaryAction.isDepleted()) {
					setState(2);
					return;
				}
				int d2 = Actor.distance(linkedTarget, tertiaryAction);
				if (d2 <= 120 && !secondaryAction.isDepleted()) {
					setState(23);
					return;
				}
				int d3 = Actor.distance(linkedTarget, secondaryAction);
				if (d3 <= 120 && !secondaryAction.isDepleted()) {
					setState(23);
				}
				return;
			}
			setState(24);
			return;
		}
		if (GameUtil.randomInt(100) < 70 && !secondaryAction.isDepleted()) {
			setState(23);
			return;
		}
		setState(24);
	}

	private void setSelectorVisible(boolean show) {
		if (show) {
			// Stat 30 on both helper slots is set to 1 to show the selector and 0 to hide it.
			secondaryAction.setStat(30, 1);
			tertiaryAction.setStat(30, 1);
		} else {
			secondaryAction.setStat(30, 0);
			tertiaryAction.setStat(30, 0);
		}
	}

	protected final void onAttackHit(int cmd, int action) {
		switch (action) {
			case 0:
				setSelectorVisible(true);
				setAllAnimations(1, 0);
				return;
			case 1:
				if (primaryAction.isAnimationDone()) {
					setState(0);
				}
				return;
			case 2:
				resetDelays();
				return;
		}
	}

	private void setAllAnimations(int id, int param) {
		primaryAction.setAnimIdWithFrame(id, param);
		secondaryAction.setAnimIdWithFrame(id, param);
		tertiaryAction.setAnimIdWithFrame(id, param);
	}

	// ai doesn't render its own frames
	public final void paint(Graphics g, int x, int y) {}

	public final void parseExtra(DataInputStream in) {}

	public final byte[] serialize() {
		return null;
	}

	public final void load(DataInputStream in) {}

	/**
	 * Builds into the shared GameUtil.buffer, like describe.
	 */
	public final String toString() {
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
