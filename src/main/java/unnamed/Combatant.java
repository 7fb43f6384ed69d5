package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for anything that fights on the map. The inherited power field holds its state: 3 is
 * dead, 6 and 7 are stunned, and the dispatch handlers react to those codes.
 */
public abstract class Combatant extends MapObject implements Tables
{
	public Combatant(byte type)
	{
		super(type);

		attack = 1;
		defense = 1;
		precision = 1;
		reflex = 1;
		aim = 1;
		dodge = 1;
		critChance = 5;
		element = 0;
		defenseElement = 0;
		hitRate = 1;
		evadeRate = 1;
		hp = 1;
		maxHp = 1;
		strength = 0;
		agility = 0;
		intellect = 0;
		money = 0;
		status = 0;
		flags = 0;
		statusSprite = null;
		animateThisFrame = true;
		actionDelay = -1;
		currentSkill = 0;
		hasExitScript = false;
		exitPending = false;
		linkedTarget = null;
		shakeStep = 0;
		shakeX = 0;
		shakeY = 0;
		waitTicks = 0;
		repeatCount = 0;
		pendingSkill = null;

		// The status sprite is loaded once at construction and reused for every skill icon.
		statusSprite = new AnimatedSprite("r_debuffer");
		statusSprite.loadResource();
	}

	public abstract int getStat(int stat);

	public abstract void setStat(int stat, int value);

	public abstract void addStat(int stat, int delta);

	public void setState(int newState)
	{
		changeState(newState, false);
	}

	/**
	 * Stunned combatants ignore state changes unless force is set. The old state gets a leave
	 * command (arg 2) before power changes, and the new state gets an enter command (arg 0) after.
	 */
	public void changeState(int targetState, boolean force)
	{
		if (isStunned() && force == false)
		{
			return;
		}

		/*  Leave the old state:  */
		dispatchCommand(0, 0, super.power, 2);

		/*  Commit the state switch:  */
		super.power = targetState;

		dispatchCommand(0, 0, targetState, 0);
	}

	protected final boolean isStunned()
	{
		return super.power == 6 || super.power == 7;
	}

	public final boolean isDead()
	{
		return super.power == 3;
	}

	/**
	 * Returns double the bonus for states 4, 6 and 19, the bonus unchanged for 5, 7, 15, 17, 18
	 * and 20, and 0 for any other state.
	 */
	public static final short stateMultiplier(int stateId, short bonusValue)
	{
		switch (stateId)
		{
			case 4: 
			{
				return (short)(bonusValue << 1);
			}
			case 15: 
			case 17: 
			case 18: 
			case 20: 
			case 5: 
			case 7: 
			{
				return bonusValue;
			}
			case 6: 
			case 19: 
			{
				break;
			}
			default: 
			{
				return 0;
			}
		}

		return (short)(bonusValue << 1);
	}

	public final void takeDamage(int deltaHp)
	{
		/*  Calculate HP after applying the change:  */
		hp = GameUtil.clamp(deltaHp + hp, maxHp, 0);

		/*  Flag the exit script while still alive:  */
		if (hasExitScript && (isDepleted() == false))
		{
			TileMap.scriptPending = true;
			exitPending = true;
		}
	}

	/**
	 * Returns 0 for no effect, 1 for strong and 2 for weak. Elements 1, 2 and 3 form a cycle, so
	 * any non-neutral pair that is neither equal nor strong counts as weak.
	 */
	public static int elementMatchup(int attackerElem, int defenderElem)
	{
		/*  If either element is 0 (neutral), no special effect:  */
		if (attackerElem == 0 || defenderElem == 0)
		{
			return 0;
		}
		/*  If elements match, no special effect:  */
		if (attackerElem == defenderElem)
		{
			return 0;
		}
		/*  Element 3 beats element 1: strong:  */
		if (attackerElem == 3 && defenderElem == 1)
		{
			return 1;
		}
		/*  Element 1 beats element 2: strong:  */
		if (attackerElem == 1 && defenderElem == 2)
		{
			return 1;
		}
		/*  Element 2 beats element 3: strong:  */
		if (attackerElem == 2 && defenderElem == 3)
		{
			return 1;
		}
		/*  All other non-matching combinations: weak:  */
		return 2;
	}

	/**
	 * The value of stat (4 hp, 5 mp, 15 to 20) that one of the stats 10 to 12 gives; it is the base
	 * itself.
	 */
	public static short deriveStat(int stat, int base)
	{
		return (short)base;
	}

	public final boolean rollHit(Combatant target)
	{
		if (target == null)
		{
			return false;
		}

		/*  Compute the initial hit probability (accuracy scaled):  */
		int hitChance = this.aim * 100 / (this.aim + target.getStat(20));

		/*  Apply bounds (max 95%, min 25%):  */
		hitChance = GameUtil.clamp(hitChance, 95, 25);

		/*  Roll for success:  */
		if (GameUtil.randomInt(100) < hitChance)
		{
			return true;
		}

		return false;
	}

	public boolean isDepleted()
	{
		if (hp <= 0)
		{
			return true;
		}

		return false;
	}

	public boolean canAttack()
	{
		/*  Previous action still in progress:  */
		if (actionDelay >= 0)
		{
			return false;
		}

		/*  States 7, 3 and 8 cannot be attacked:  */
		if (super.power == 7 || super.power == 3 || super.power == 8)
		{
			return false;
		}

		/*  Must be enabled, visible and alive:  */
		if (enabled && super.visible && (isDepleted() == false))
		{
			return true;
		}

		return false;
	}

	public Combatant getLinked()
	{
		return linkedTarget;
	}

	protected boolean rollCritical()
	{
		int critRoll = GameUtil.randomInt(100);
		if (critRoll < critChance)
		{
			return true;
		}

		return false;
	}

	public boolean canFly()
	{
		return false;
	}

	public final void attack(Combatant defender)
	{
		if (defender != null && defender.canAttack())
		{
			// The mark of this swing, speed*100 plus its animation: the defender keeps it as the
			// swing that hit it, the attacker as its swing that landed (Game.strike).
			int swingMark = this.speed * 100 + this.getSwingAnimId();
			defender.markSwing(swingMark, false);
			this.markSwing(swingMark, true);
			boolean isCritical = this.rollCritical();
			// Defenders with evadeRate 0 are not pushed. Otherwise a critical pushes 24 pixels
			// and a normal hit 8 pixels, which is 6 or 2 steps of 4.
			int kbDistance = defender.evadeRate != 0 ? (isCritical ? 24 : 8) : 0;
			this.knockback(defender, this.directionTo(defender, false), kbDistance);
			int elementMatch = elementMatchup(this.element, defender.defenseElement);

			/*  Attacker's stat 15, reduced by the defender's stat 16 as a percentage (at most 90):  */
			int reduction = defender.getStat(16);
			int rawDmg = this.getStat(15);
			// The damage floor is a quarter of the raw damage before any reduction, so even a 90%
			// reduction still deals at least 25%.
			int minDmg = rawDmg / 4;
			rawDmg -= rawDmg * GameUtil.clamp(reduction, 90, 0) / 100;

			/*  Apply element matchup bonus:  */
			if (elementMatch == 1)
			{
				rawDmg = rawDmg * 3 / 2;
			}
			else if (elementMatch == 2)
			{
				rawDmg /= 2;
			}

			/*  Critical doubles damage:  */
			if (isCritical)
			{
				rawDmg <<= 1;
			}

			if (this.hasSpecial())
			{
				rawDmg <<= 1;
			}

			/*  Type 2 triples damage while an action is pending:  */
			if (this.type == 2 && this.actionDelay >= 0)
			{
				rawDmg *= 3;
			}

			/*  Apply randomness:  */
			int variance = GameUtil.randomRange(8, 12);
			rawDmg += rawDmg * variance / 100;
			int finalDmg = GameUtil.clamp(rawDmg, 99999,
						minDmg);

			if (this.type == 2)
			{
				if (Game.instance.worker != null)
				{
					Game.instance.worker.approachTarget(defender);
				}
			}

			/*  Apply damage, critical flag, and element to the target:  */
			defender.takeHit(this, finalDmg, isCritical, elementMatch);

			/*  Notify the attacker of the damage dealt:  */
			this.onDamageDealt(finalDmg);
		}
	}

	protected boolean hasSpecial()
	{
		return false;
	}

	protected int getSwingAnimId()
	{
		return animId;
	}

	protected void markSwing(int mark, boolean landed)
	{
	}

	/**
	 * Pushes the target away from this combatant in 4-pixel steps along the dominant axis and
	 * interpolates the other axis. It stops at the first blocked position and keeps the last legal
	 * offset. Example: dist 24 gives 6 steps, up to 24 pixels.
	 */
	public final void knockback(Combatant target, int direction, int dist)
	{
		if (target == null)
		{
			return;
		}

		/*  Types 99 and 100 are never displaced:  */
		if (target.type == 99 || target.type == 100)
		{
			return;
		}

		int kbX = 0;
		int kbY = 0;

		/*  No displacement if distance is zero:  */
		if (dist != 0)
		{
			/*  Compute step size and number of steps:  */
			int startX = target.posX;
			int startY = target.posY;
			int distX = Math.abs(startX - this.posX);
			int distY = Math.abs(startY - this.posY);
			int stepSize = 4;
			int steps = dist / stepSize;
			boolean alongX = false;
			int stepX;

			/*  Choose which axis to move along (dominant axis):  */
			alongX = distY < distX;

			stepX = 4;
			int stepY = 4;
			stepX = startX < this.posX ? -stepSize : stepSize;
			stepY = startY < this.posY ? -stepSize : stepSize;

			/*  Offset of the target from the attacker:  */
			int totalDx = startX - this.posX;
			int totalDy = startY - this.posY;

			int accumX = 0;
			int accumY = 0;
			TileMap map = Game.instance.stage;
			for (int s = 0; s < steps; ++s)
			{
				if (alongX)
				{
					accumX += stepX;
					if (totalDx != 0)
					{
						accumY = totalDy * accumX / totalDx;
					}
				}
				else
				{
					accumY += stepY;
					if (totalDy != 0)
					{
						accumX = totalDx * accumY / totalDy;
					}
				}

				if (!map.canPlace(target, startX + accumX, startY + accumY,
						target.targetX, target.targetY))
				{
					break;
				}

				kbX = accumX;
				kbY = accumY;
			}

			/*  Apply the displacement:  */
			target.posX += kbX;
			target.posY += kbY;

			// The shake direction points back toward the attacker, which is the opposite of the
			// push. Offsets under 4 pixels on an axis leave that axis's shake unchanged.
			int frameX = kbX / 4;
			int frameY = kbY / 4;
			if (frameX != 0)
			{
				if (frameX > 0)
				{
					target.shakeX = -1;
				}
				else
				{
					target.shakeX = 1;
				}
			}

			if (frameY != 0)
			{
				if (frameY > 0)
				{
					target.shakeY = -1;
				}
				else
				{
					target.shakeY = 1;
				}
			}
		}
		else
		{
			switch (direction)
			{
				case 1: 
				{
					target.shakeX = -1;
					break;
				}
				case 2: 
				{
					target.shakeY = 1;
					break;
				}
				case 7: 
				{
					target.shakeY = 1;
					target.shakeX = -1;
					break;
				}
				case 6: 
				{
					target.shakeX = 1;
					target.shakeY = 1;
					break;
				}
				case 5: 
				{
					target.shakeY = -1;
					target.shakeX = -1;
					break;
				}
				case 4: 
				{
					target.shakeX = 1;
					target.shakeY = -1;
					break;
				}
				case 3: 
				{
					target.shakeY = -1;
					break;
				}
				case 0: 
				{
					target.shakeX = 1;
					break;
				}
			}
		}

		/*  Start the hit shake sequence:  */
		target.shakeStep = 1;
	}

	protected void onDefeat()
	{
		changeState(4, true);
	}

	public final boolean isFacingAway()
	{
		if (animation == null)
		{
			return false;
		}

		byte[] frameBounds = animation.getHitBox();
		if (frameBounds == null || frameBounds.length != 4)
		{
			return false;
		}

		byte offX1 = frameBounds[0];
		byte offY1 = frameBounds[1];
		byte offX2 = frameBounds[2];
		byte offY2 = frameBounds[3];

		/*  True only when both pairs of bounds differ:  */
		return offX2 != offX1 && offY2 != offY1;
	}

	public void onHpChanged(int remainingHp)
	{
	}

	public void takeHit(AnimatedSprite source, int dmg, boolean crit, int elementMatch)
	{
		/*  Ignore hits without a source:  */
		if (source == null)
		{
			return;
		}

		/*  Being hit shortens the active skill:  */
		if (currentSkill != 0)
		{
			// Pulling the start time back by 12 makes the skill's timed duration end 12 frames
			// sooner.
			skillStartTime -= 12;
		}

		// newHp is taken before the clamp, so onHpChanged can receive a negative value.
		int newHp = hp - dmg;
		takeDamage(-dmg);
		this.onHpChanged(newHp);

		/*  Show the damage number:  */
		FloatingEffect damageNumber;
		if (crit)
		{
			damageNumber = AnimatedSprite.createEffect(dmg, GameResources.bannerImage,
						GameResources.bannerGlyphWidth,
						this.posX, this.posY);
			Game.instance.addEffect(damageNumber);
			int shakeDx = 4;
			int shakeDy = 8;
			Game.instance.stage.shake(shakeDx, shakeDy);
		}
		else if (elementMatch == 1)
		{
			damageNumber = AnimatedSprite.createEffect(dmg, GameResources.shadowImage,
						GameResources.cursorGlyphWidth,
						this.posX, this.posY);
			Game.instance.addEffect(damageNumber);
		}
		else
		{
			if (elementMatch == 2)
			{
				damageNumber = AnimatedSprite.createEffect(dmg, GameResources.borderImage,
						GameResources.cursorGlyphWidth,
						this.posX, this.posY);
				Game.instance.addEffect(damageNumber);
			}
			else
			{
				damageNumber = AnimatedSprite.createEffect(dmg, GameResources.cursorImage,
						GameResources.cursorGlyphWidth,
						this.posX, this.posY);
				Game.instance.addEffect(damageNumber);
			}
		}

		/*  Attackers of type 3 are reported to the hit handler:  */
		if (source.type == 3)
		{
			this.onHitBy((Combatant) source, dmg);
		}

		Game.onHit(source, this, 0);

		if (this.isDepleted())
		{
			/*  Target has been defeated:  */
			this.onDefeat();
			return;
		}

		if (this.shouldIdle())
		{
			this.idle();
		}
	}

	public void idle()
	{
		setState(5);
	}

	public void onDamageDealt(int dmgDealt)
	{
	}

	public void onHitBy(Combatant attacker, int dmgDealt)
	{
	}

	protected boolean shouldIdle()
	{
		return this.power != 7;
	}

	/**
	 * Returns true when the skill is blocked. Only skills 90 to 92 can
	 * pass, and only when the matching bit of flags is clear.
	 */
	public boolean isSkillBlocked(byte skill)
	{
		/*  Dead or immune combatants are blocked:  */
		if (isDepleted()) return true;
		if (isImmune()) return true;
		byte idx;
		/*  Skills 90-92 map to flag bits 0-2:  */
		if ((idx = (byte)(skill - 90)) >= 0 && idx < 3)
		{
			/*  A set bit blocks the skill:  */
			if ((flags & 1 << idx) != 0)
			{
				return true;
			}
			return false;
		}

		return true;
	}

	public final void useSkill(byte skill)
	{
		if (isSkillBlocked(skill))
		{
			return;
		}

		/*  Validate: IDs outside the valid range are ignored:  */
		if (skill < 90 || skill > 92)
		{
			return;
		}

		resetSkill();

		/*  Pick the debuffer animation for the skill:  */
		if (statusSprite != null)
		{
			switch (skill)
			{
				case 90: 
				{
					statusSprite.setAnimIdWithFrame(0, -1);
					break;
				}
				case 91: 
				{
					statusSprite.setAnimIdWithFrame(2, -1);
					break;
				}
				case 92: 
				{
					statusSprite.setAnimIdWithFrame(3, -1);
					break;
				}
				default: 
				{
					break;
				}
			}
		}

		/*  Latch onto the skill for the duration-tracking timer:  */
		skillStartTime = Game.tick;
		currentSkill = (int)skill;
	}

	public final boolean isUsingSkill(byte skillArg)
	{
		if (currentSkill == skillArg)
		{
			return true;
		}

		return false;
	}

	public final void resetSkill()
	{
		currentSkill = 0;
		skillStartTime = 0;
		/*  Force the next animation step to advance:  */
		animateThisFrame = true;
	}

	public void retaliate(Combatant attacker)
	{
		int dir = directionTo(attacker, true);
		this.playDirection(15, dir, 0);
	}

	public final void attackFrom(Actor attacker)
	{
		if (attacker == null)
		{
			return;
		}

		/*  Apply the attacker's direction offset:  */
		int dir = directionTo(attacker, false);
		this.setLevel(dir);
	}

	protected int getVelocityX()
	{
		if (animation == null)
		{
			return 0;
		}

		/*  Negate when flipped:  */
		if (isFlipped())
		{
			return -animation.getOffsetX();
		}

		return animation.getOffsetX();
	}

	protected int getVelocityY()
	{
		if (animation == null)
		{
			return 0;
		}

		return animation.getOffsetY();
	}

	public void advanceAnimation()
	{
		if (animation == null)
		{
			return;
		}

		/*  Skill 91 advances the animation only every other frame:  */
		if (isUsingSkill((byte)91))
		{
			// animateThisFrame alternates each frame, so skill 91 plays its animation at half speed.
			if (animateThisFrame)
			{
				animation.update();
			}
			animateThisFrame = !animateThisFrame;
		}
		if (!isUsingSkill((byte)91))
		{
			animation.update();
		}
		/*  Move by the animation's offset:  */
		if (animation.getOffsetX() != 0 || animation.getOffsetY() != 0)
		{
			int moveX = getVelocityX();
			int moveY = getVelocityY();
			int slideTag = 4;

			/*  Skill 91 moves at most one pixel per axis:  */
			if (isUsingSkill((byte)91))
			{
				slideTag = 1;
				if (moveY != 0)
				{
					moveY = moveY > 0 ? 1 : -1;
				}
				if (moveX != 0)
				{
					moveX = moveX > 0 ? 1 : -1;
				}
			}
			/*  Skill 90 holds the combatant in place:  */
			if (isUsingSkill((byte)90))
			{
				return;
			}
			if (Game.instance.stage.moveEntity(this, moveX, moveY, slideTag))
			{
				this.posX += moveX;
				this.posY += moveY;
			}
		}
		/*  Advance the hit shake one step per frame:  */
		if (shakeStep > 0)
		{
			switch (shakeStep)
			{
				case 2: 
				{
					posX += shakeX;
					posY += shakeY;
					break;
				}
				case 3: 
				{
					posX -= shakeX;
					posY -= shakeY;
					break;
				}
				case 4: 
				{
					shakeStep = 0;
					return;
				}
			}
			++shakeStep;
		}
	}

	public final void defend()
	{
		this.playDirection(6, this.level, 0);
	}

	public void applyItem(Equipment item)
	{
		if (item == null)
		{
			return;
		}

		/*  Non-positive values have no effect:  */
		int affinity = 0;
		if ((affinity = item.getLevel()) <= 0)
		{
			return;
		}

		setDirection(affinity);
	}

	public void reset()
	{
		this.power = 0;
		this.waitTicks = 0;
		this.hp = this.maxHp;
		super.visible = true;
		enabled = true;
		super.passable = false;
		resetSkill();
	}

	/**
	 * The steep argument is ignored; the offset always uses the sprite's own level as the
	 * direction, with centre tracking on.
	 */
	public static int directionOffset(AnimatedSprite sprite, boolean steep)
	{
		return directionOffsetFor(sprite, sprite.level, true);
	}

	/**
	 * Gives the signed distance from the 24-pixel tile grid along a direction (0 to 3). With
	 * tracks set, the position is measured from the tile centre. Example: posX 30, direction 0,
	 * tracked: (42 % 24) - 12 = 6.
	 */
	public static int directionOffsetFor(AnimatedSprite sprite, int direction, boolean tracks)
	{
		int offset = 0;
		int posX = sprite.posX;
		int posY = sprite.posY;

		if (tracks)
		{
			posX += 12;
			posY += 12;
			switch (direction)
			{
				case 0: 
				{
					offset = posX % 24 - 12;
					break;
				}
				case 1: 
				{
					offset = 12 - posX % 24;
					break;
				}
				case 2: 
				{
					offset = posY % 24 - 12;
					break;
				}
				case 3: 
				{
					// Case 3 is the last case, so no break is needed.
					offset = 12 - posY % 24;
				}
			}
		}
		else
		{
			switch (direction)
			{
				case 0: 
				{
					offset = -posX % 24;
					break;
				}
				case 1: 
				{
					offset = posX % 24;
					break;
				}
				case 2: 
				{
					offset = -posY % 24;
					break;
				}
				case 3: 
				{
					offset = posY % 24;
					break;
				}
			}
		}

		return offset;
	}

	public void handleDirection(int cmd, int param, int action)
	{
		switch (action)
		{
			case 0: 
			{
				this.setFacing(false);
				break;
			}

			case 1: 
			{
				this.moveTo(cmd, param);
				break;
			}
		}
	}

	public abstract void moveTo(int cmd, int param);

	public void dispatchCommand(int cmd, int param, int tag, int arg)
	{
		switch (tag)
		{
			case 2: 
			{
				this.onAttackHit(cmd, arg);
				break;
			}
			case 3: 
			{
				this.onAction(arg);
				break;
			}
			case 11: 
			{
				this.onSkillEnd(arg);
				break;
			}
			case 8: 
			{
				this.onSkill(arg);
				break;
			}
			case 4: 
			{
				this.onStateChanged(arg);
				break;
			}
			case 7: 
			{
				switch (arg)
				{
					case 0: 
					{
						this.setState(12);
						break;
					}
					case 1: 
					{
						if (this.isAnimationDone())
						{
							if (this.speed < 9)
							{
								this.setState(0);
							}
							else
							{
								this.changeState(0, true);
							}
						}
						break;
					}
 					case 2: 
					{
						this.actionDelay = 24;
					}
				}
				break;
			}
			case 0: 
			{
				this.handleDirection(cmd, param, arg);
				break;
			}
			case 6: 
			{
				this.onWait(arg);
				break;
			}
			case 5: 
			{
				this.onMove(arg);
			}
		}
	}

	public void onSkillEnd(int type)
	{
	}

	public void onSkill(int arg)
	{
	}

	public void onStateChanged(int newState)
	{
		switch (newState)
		{
			case 2: 
			{
				snapToGrid();
				break;
			}
			case 0: 
			{
				/*  Clear the active skill:  */
				currentSkill = 0;

				if (animation != null)
				{
					playDirection(9, this.level, 0);
				}
				repeatCount = 0;
				actionDelay = -1;
				super.passable = true;

				if (Game.instance.battle != null && this.type == 3)
				{
					Game.instance.handleDefeat(this);
				}
				break;
			}
			case 1: 
			{
				if (this.isAnimationDone())
				{
					/*  Hide and reset once the repeats are used up:  */
					if (repeatCount == 0 || animation == null)
					{
						super.visible = false;
						changeState(0, true);
					}
					--repeatCount;
					break;
				}
				advanceAnimation();
				break;
			}
		}
	}

	protected final void snapToGrid()
	{
		/*  Run the pending exit script:  */
		if (hasExitScript && exitPending)
		{
			TileMap.scriptPending = true;
			Game.instance.stage.runExitScript();
			exitPending = false;
		}
		/*  Snap world position to grid: tile * 24  */
		posX = tileX * 24;
		posY = super.tileY * 24;
	}

	protected void onAttackHit(int cmd, int action)
	{
	}

	public void onMove(int moveArg)
	{
		switch (moveArg)
		{
			case 1: 
			{
				if (this.isAnimationDone())
				{
					this.setState(0);
				}
				break;
			}
			case 0: 
			{
				this.defend();
				return;
			}
		}
	}

	public final void onAction(int actionArg)
	{
		switch (actionArg)
		{
			case 2: 
			{
				this.onEnter();
				break;
			}
			case 0: 
			{
				if (this.pendingSkill != null)
				{
					this.applyItem(this.pendingSkill.getSpellSet());
				}
				return;
			}
			case 1: 
			{
				this.onExit();
			}
		}
	}

	protected void onEnter()
	{
	}

	protected void onExit()
	{
	}

	public final void onWait(int actionArg)
	{
		switch (actionArg)
		{
			case 0: 
			{
				return;
			}
			case 1: 
			{
				if (this.isAnimationDone())
				{
					this.changeState(0, true);
				}
				break;
			}
		}
	}

	public void onTick()
	{
	}

	/**
	 * Order matters: a depleted combatant only runs its defeat handling. The delay counts down
	 * before the state handler, and the skill expiry check comes after it.
	 */
	public void update(int dx, int dy)
	{
		if (!enabled) return;
		onTick();

		if (isDepleted())
		{
			onDefeated();
			return;
		}
		prepareUpdate();
		endUpdate();

		if (actionDelay >= 0)
		{
			--actionDelay;
		}
		advanceAnimation();
		/*  Skill 90 suspends the state handler:  */
		if (!isUsingSkill((byte)90))
		{
			dispatchCommand(dx, dy, power, 1);
		}
		if (statusSprite != null)
		{
			statusSprite.advanceAnimation();
		}
		if (hasStatusIcon() && currentSkill != 0)
		{
			/*  End the skill once its duration has passed:  */
			int elapsed = Game.tick - skillStartTime;
			int requirement = getSkillDuration();
			if (elapsed >= requirement)
			{
				resetSkill();
			}
		}
		updateTimers();
		lateUpdate();
	}

	protected void onDefeated()
	{
		if (power == 4)
		{
			dispatchCommand(0, 0, power, 1);
		}
	}

	public void paint(Graphics g, int x, int y)
	{
		if (!super.visible)
		{
			return;
		}

		/*  Blink every 8 frames while an action is pending:  */
		if (this.actionDelay > 0)
		{
			// The sprite is skipped when the delay is a multiple of 8, which makes it flicker
			// while a delayed action is pending.
			if (this.actionDelay % 8 == 0) return;
		}

		super.paint(g, x, y);

		// The icon sits 36 pixels above the target offset: one tile plus half a tile.
		int slotY = y - this.targetY - 24 - 12;
		if (this.hasStatusIcon())
		{
			/*  Paint the skill icon above the combatant when a skill is active:  */
			this.statusSprite.paint(g, x, slotY);
		}
	}

	protected boolean hasStatusIcon()
	{
		/*  Hidden without a skill, when dead, or while a value is stored:  */
		if (currentSkill == 0) return false;
		if (isDepleted()) return false;
		if (ScriptNode.hasScriptOwner()) return false;
		return true;
	}

	public void lateUpdate()
	{
	}

	public void updateTimers()
	{
	}

	public void prepareUpdate()
	{
	}

	public void endUpdate()
	{
	}

	public boolean isImmune()
	{
		return false;
	}

	/**
	 * Skill durations in frames come from Tables.skillDurations indices 0 to 2. Other skills return 0,
	 * which makes them expire on the next check.
	 */
	public int getSkillDuration()
	{
		switch (currentSkill)
		{
			case 90: 
			{
				return Tables.skillDurations[0];
			}
			case 91: 
			{
				return Tables.skillDurations[1];
			}
			case 92: 
			{
				return Tables.skillDurations[2];
			}
		}

		return 0;
	}

	public final void setAnimation(int id, int frameIndex, int loopLimit, boolean flipped, boolean force)
	{
		super.setAnimation(id, frameIndex, loopLimit, flipped, force);
	}

	protected final void clearFlags()
	{
		this.flags = 0;
	}

	/*  One field per stat index of getStat: level 0, exp 1, expToNext 2, hp 4, maxHp 6, 10..12, 15..26:  */
	protected byte baseStat;
	protected int exp;
	protected int expToNext;
	protected short attack;
	protected short defense;
	protected short precision;
	protected short reflex;
	protected short aim;
	protected short dodge;
	protected byte critChance;
	protected byte element;
	protected byte defenseElement;
	protected byte speed;
	protected byte hitRate;
	protected byte evadeRate;
	protected int hp;
	protected int maxHp;
	protected short strength;
	protected short agility;
	protected short intellect;
	protected int money;
	protected int status;
	protected int flags;
	protected int currentSkill;

	private int skillStartTime;
	protected AnimatedSprite statusSprite;

	private boolean animateThisFrame;
	public int actionDelay;
	public boolean hasExitScript;
	protected boolean exitPending;
	public Combatant linkedTarget;

	private int shakeStep;
	private int shakeX;
	private int shakeY;
	public int waitTicks;
	public int repeatCount;
	protected Creature pendingSkill;
}
