package unnamed;

/**
 * One shot of a BulletPattern. It is drawn from the pattern's sprite, moves by its velocity, lives
 * for its cooldown (or, without one, until its animation ends) and hits a Combatant on behalf of
 * the pattern's firer. State 0 is live, 1 discovered and 2 inactive.
 */
public final class UnitSprite extends AnimatedSprite
{
	private BulletPattern parent = null;
	public int state = 0;
	public int pose = 0;
	public int cooldown = 0;
	public int dx = 0;
	public int dy = 0;

	/**
	 * The offset from the pattern's position is also the shot's first velocity. The shot plays the
	 * pattern's frameIndex once.
	 */
	public UnitSprite(BulletPattern parent, int x, int y)
	{
		this(parent, x, y, parent.frameIndex, 0);
	}

	public UnitSprite(BulletPattern parent, int x, int y, int pose, int loopLimit)
	{
		super(parent.getResource());
		this.parent = parent;
		// The same offset sets the start position and the per-update step: an offset of (4, 0)
		// starts 4 right of the pattern and moves 4 right each update.
		posX = parent.posX + x;
		posY = parent.posY + y;
		dx = x;
		dy = y;
		// The level must be set before setPose, which takes it as the direction.
		level = parent.getLevel();
		setPose(pose, level, loopLimit);
	}

	public final void setVelocity(int dx, int dy)
	{
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * Plays animation group id for the direction; pose keeps the group.
	 */
	public final void setPose(int id, int direction, int loopLimit)
	{
		pose = id;
		playDirection(id, direction, loopLimit);
	}

	/**
	 * Directions as in Actor.move: 0 right, 1 left, 2 down, 3 up.
	 */
	public final void setSpeedFrom(int direction, byte speed)
	{
		// An unknown direction leaves the shot standing still.
		dx = 0;
		dy = 0;
		switch (direction)
		{
			case 0:
				dx = speed;
				break;
			case 1:
				dx = -speed;
				break;
			case 2:
				dy = speed;
				break;
			case 3:
				dy = -speed;
				break;
		}
	}

	public final void move()
	{
		posX += dx;
		posY += dy;
	}

	public final void attack(Combatant target)
	{
		parent.caster.attack(target);
	}

	/**
	 * An inactive shot does nothing. A live shot moves, then ends (state 2, owner notified) when
	 * its cooldown runs out or, when it has none, when its animation is done.
	 */
	public final void update(int x, int y)
	{
		// An ended shot neither moves nor notifies again, so its owner is told once.
		if (state == 2)
			return;
		move();
		// A cooldown of 3 ends the shot on its third update. That last update still moves it but
		// skips the animation step.
		if (cooldown > 0 ? --cooldown == 0 : isAnimationDone())
		{
			state = 2;
			notifyOwner();
			return;
		}
		advanceAnimation();
	}
}
