package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A group of UnitSprite shots laid out from an Equipment's stats and released over later update
 * calls. getWeight picks how they are released and getTier how they are arranged.
 */
public final class BulletPattern extends AnimatedSprite
{
	// Fields
	public Combatant caster = null;
	private Combatant foe = null;
	private Equipment pattern = null;
	private UnitSprite[] shots = null;
	private int shotCount = 0;
	private int tick = 0;
	private boolean delayed = false;
	private int lastX;
	private int lastY;
	private int headOffset;
	private int cycleLength = -1;
	public int frameIndex = 0;
	private byte patternType;
	
	//=== Constructor ========================================================//

	/**
	 * Constructor
	 * @param info The equipment that defines the pattern.
	 * @param caster The combatant firing the pattern.
	 */
	public BulletPattern(Equipment info, Combatant caster)
	{
		super("r" + info.getId());
		// foe is the caster's linked target.
		this.foe = caster.linkedTarget;
		level = caster.level;
		if (caster.type == 3 || caster.type == 9 ||
			caster.type == 99 || caster.type == 100)
		{
			// Start position depends on the weapon kind
			switch (info.getWeight())
			{
				case 1:
					if (info.getAttackBonus() != 0)
					{
						delayed = true;
						lastX = this.foe.posX;
						lastY = this.foe.posY;
					}
					posX = caster.posX;
					posY = caster.posY;
					break;
				case 2:
					posX = this.foe.posX;
					posY = this.foe.posY;
					level = 3;
					break;
				default:
					posX = caster.posX;
					posY = caster.posY;
					break;
			}
			
			// Calculate direction to target
			int dirToHero = 0;
			// Picks the dominant axis from the firer to its linked target, with ties going to x.
			// The result is 0 when the linked target has an equal or larger x, 1 smaller x, 2
			// equal or larger y, 3 smaller y.
			if (Math.abs(this.foe.posY - caster.posY) >
				Math.abs(this.foe.posX - caster.posX))
			{
				if (this.foe.posY < caster.posY)
					dirToHero = 3;
				else
					dirToHero = 2;
			}
			else
			{
				if (this.foe.posX < caster.posX)
					dirToHero = 1;
				else
					dirToHero = 0;
			}
			// level ends as this direction index, and buildShots reads it for the axis and sign of
			// every shot offset.
			level = dirToHero;
		}
		else
		{
			// Bullets appear on top of attacker
			posX = caster.posX;
			posY = caster.posY;
			lastX = posX;
			lastY = posY;
		}

		this.caster = caster;
		this.pattern = info;
		loadResource();
		
		// Set frame
		byte durability = pattern.getDurability();
		byte weight = pattern.getWeight();
		if (durability == 3 || weight == 2)
		{
			// frameIndex is one below the attack bonus, so bonus 1 gives frame 0.
			frameIndex = pattern.getAttackBonus() - 1;
		}
		else
		{
			if (pattern.getAttackBonus() > 0 && weight == 1)
				frameIndex = -1;
		}
		
		buildShots();
	}

	/**
	 * Creates the pattern according to equipment stats.
	 */
	private void buildShots()
	{
		tick = 0;
		headOffset = 0;
		// Slot 0 is reserved for a head shot only for a type 9 firer. It is never reserved for
		// weight 2 or 5, or for weight 1 with a positive attack bonus.
		boolean hasHead = (caster.type == 9);
		// Check compatibility
		if (hasHead)
			switch (pattern.getWeight())
			{
				case 1:
					if (pattern.getAttackBonus() > 0)
					{
						hasHead = false;
					}
					break;
				case 2:
				case 5:
					hasHead = false;
					break;
			}
		if (hasHead)
		{
			// Slot 0 is filled by default.
			headOffset = 1;
		}
		// The one-step shift uses targetX on the x axis and targetY on the y axis, with the same
		// sign rules as the offsets below.
		if (pattern.getAttackBonus() != 0 && pattern.getWeight() == 1 &&
			caster.type == 2)
		{
			// Move the start one step ahead and remember it
			switch (level)
			{
				case 0:
					posX += targetX;
					lastX = posX;
					lastY = posY;
					break;
				case 1:
					posX -= targetX;
					lastX = posX;
					lastY = posY;
					break;
				case 2:
					posY += targetY;
					lastX = posX;
					lastY = posY;
					break;
				case 3:
					posY -= targetY;
					lastX = posX;
					lastY = posY;
					break;
			}
		}
		
		int shotX = 0;
		int shotY = 0;
		int stepX = 0;
		int stepY = 0;
		// Shot i sits (i + 1) * spacing from the origin along the level axis, so targetX 8 with level
		// 0 gives x offsets 16, 32, 48. A level outside 0 to 3 leaves every offset at zero.
		int spacing = targetX << 1;
		switch (level)
		{
			case 0:
				shotX = 0 + spacing;
				stepX = 0 + spacing;
				break;
			case 1:
				shotX = 0 - spacing;
				stepX = 0 - spacing;
				break;
			case 2:
				shotY = 0 + spacing;
				stepY = 0 + spacing;
				break;
			case 3:
				shotY = 0 - spacing;
				stepY = 0 - spacing;
				break;
		}

		// Determine number of bullets
		int count = pattern.getDefenseBonus();
		// This is the time it takes for a primary projectile to
		// generate a number of split shots.
		cycleLength = -1;
		// A weight 1 pattern with an attack bonus becomes a single group with cycleLength count * 24,
		// so defense bonus 3 gives 72.
		if (pattern.getAttackBonus() != 0 && pattern.getWeight() == 1)
		{
			cycleLength = count * 24;
			count = 1;
		}
		// Create shots
		patternType = pattern.getTier();
		switch (patternType)
		{
			case 1:
			{
				shotCount = 1;
				switch (pattern.getWeight())
				{
					case 1:
					{
						shots = new UnitSprite[count + headOffset];
						for (int i = 0; i < count; i++)
						{
							int k = i + headOffset;
							shots[k] = new UnitSprite(this, shotX, shotY);
							shotX += stepX;
							shotY += stepY;
						}
						break;
					}
					case 3:
					{
						shots = new UnitSprite[count + headOffset];
						for (int i = 0; i < count; i++)
						{
							int k = i + headOffset;
							shots[k] = new UnitSprite(this, shotX, shotY);
							shotX += stepX;
							shotY += stepY;
						}
						break;
					}
					case 2: // A single stationary shot
					{
						shots = new UnitSprite[1];
						shots[0] = new UnitSprite(this, 0, 0);
						break;
					}
				}	
				break;
			}
			
			case 2:
			{
				shotCount = 8;
				// Eight shots per step. A base vector (16, 0) gives (16,0), (16,-16), (16,16),
				// (0,16), (-16,0), (-16,16), (-16,-16) and (0,-16).
				shots = new UnitSprite[count * shotCount + headOffset];
				for (int i = 0; i < count; i++)
				{
					int k = i * shotCount + headOffset;
					shots[k] = new UnitSprite(this, shotX, shotY);
					k++;
					shots[k] = new UnitSprite(this, shotX+shotY, shotY-shotX);
					k++;
					shots[k] = new UnitSprite(this, shotX-shotY, shotY+shotX);
					k++;
					shots[k] = new UnitSprite(this, shotY, shotX);
					k++;
					shots[k] = new UnitSprite(this, -shotX, -shotY);
					k++;
					shots[k] = new UnitSprite(this, -shotX-shotY, -shotY+shotX);
					k++;
					shots[k] = new UnitSprite(this, -shotX+shotY, -shotY-shotX);
					k++;
					shots[k] = new UnitSprite(this, -shotY, -shotX);
					shotX += stepX;
					shotY += stepY;
				}
				break;
			}
			
			case 3:
			{
				shotCount = 3;
				// Three shots per step: the base vector and the two diagonals beside it.
				shots = new UnitSprite[count * shotCount + headOffset];
				for (int i = 0; i < count; i++)
				{
					int k = i * shotCount + headOffset;
					shots[k] = new UnitSprite(this, shotX, shotY);
					k++;
					shots[k] = new UnitSprite(this, shotX+shotY, shotY-shotX);
					k++;
					shots[k] = new UnitSprite(this, shotX-shotY, shotY+shotX);
					shotX += stepX;
					shotY += stepY;
				}
				break;
			}
			case 4:
			{
				shotCount = 4;
				// Four shots per step, which for an axis-aligned base vector cover all four axis
				// directions.
				shots = new UnitSprite[count * shotCount + headOffset];
				for (int i = 0; i < count; i++)
				{
					int k = i * shotCount + headOffset;
					shots[k] = new UnitSprite(this, shotX, shotY);
					k++;
					shots[k] = new UnitSprite(this, shotY, shotX);
					k++;
					shots[k] = new UnitSprite(this, -shotY, -shotX);
					k++;
					shots[k] = new UnitSprite(this, -shotX, -shotY);
					shotX += stepX;
					shotY += stepY;
				}
				break;
			}
			case 5:
			{
				shotCount = 3;
				// The two extra shots start one step back and to each side, and fly parallel to
				// the lead shot. A base (16, 0) puts them at (0, -16) and (0, 16), both with
				// velocity (16, 0).
				shots = new UnitSprite[count * shotCount + headOffset];
				for (int i = 0; i < count; i++)
				{
					int k = i * shotCount + headOffset;
					shots[k] = new UnitSprite(this, shotX, shotY);
					k++;
					shots[k] = new UnitSprite(this, shotX-stepX-stepY, shotY-stepY-stepX);
					shots[k].setVelocity(shotX, shotY);
					k++;
					shots[k] = new UnitSprite(this, shotX-stepX+stepY, shotY-stepY+stepX);
					shots[k].setVelocity(shotX, shotY);
					
					shotX += stepX;
					shotY += stepY;
				}
				break;
			}
			
			case 6:
			{
				int diameter;
				diameter = count;
				// Ring i holds 8 * i shots, so rings 1 to count hold (2 * count + 1)^2 - 1 shots with the
				// centre left out; count 2 gives 8 + 16 = 24.
				diameter = (diameter << 1) + 1;
				shots = new UnitSprite[(diameter * diameter) -1 +
				                       headOffset];
				int k = headOffset;
				// Only one of shotX and shotY is nonzero for level 0 to 3, so their sum is the signed
				// ring spacing.
				spacing = shotX + shotY;
				shotCount = shots.length;
				for (int i = 1; i < count + 1; i++)
				{
					// Create the shells of the spiral from smallest
					// to largest
					for (int rx = -i; rx <= i; rx++)
					{
						for (int ry = -i; ry <= i; ry++)
						{
							if (ry == -i || rx == -i || ry == i || rx == i)
							{
								shots[k] = new UnitSprite(this, rx * spacing, ry * spacing);
								k++;
							}
						}
					}
				}
				break;
			}
			case 7:
			case 8:
			{
				// Chain of segments: a head, a body and a last node.
				shotCount = 0;
				// There are count + 2 segments: frame 0 for the head, 3 for each body piece and 6 for
				// the last. All start in state 2 until update reveals them.
				shots = new UnitSprite[count + 2];
				if (patternType == 8)
				{
					posY = 0;
					level = 2;
				}
				for (int i = 0; i < shots.length; i++)
				{
					int frame = 0;
					if (i > 0)
					{
						if (i < shots.length - 1)
							frame = 3;
						else
							frame = 6;
					}
					shots[i] = new UnitSprite(this, 0, 0, frame, -1);
					shots[i].state = 2;
				}
				if (patternType == 7)
					redirect(shots[0]);
				else
					shots[0].setPose(0, 2, -1);
				break;
			}
			default:
				break;
		}
		// shots[0] is filled after the switch because each case allocates the array itself.
		if (headOffset == 1)
			shots[0] = new UnitSprite(this, 0, 0);
	}
	
	/**
	 * Turns the marker in a random direction towards a walkable tile
	 * and remembers that tile.
	 * @param marker The unit sprite whose direction should be changed.
	 */
	private void redirect(UnitSprite marker)
	{
		// Makes up to 10 random tries. Each try walks a few tiles in a turned direction and takes
		// the first walkable tile, so lastX and lastY then hold tile coordinates. If every try
		// fails, the marker keeps its direction.
		if (marker == null)
			return;
		// Random direction to change
		TileMap map = Game.instance.stage;
		if (map == null)
			return;
		for (byte attempt = 0; attempt < 10; attempt++)
		{
			// Only do this if an unoccupied space can be found.
			int px = marker.getNearestTileX();
			int py = marker.getNearestTileY();
			int turn = GameUtil.randomRange(1, 3);
			int distance = GameUtil.randomRange(2, 5);
			int dx = 0;
			int dy = 0;
			int nextLevel = (turn + Actor.mapDirection(marker.level)) % 4;
			switch (nextLevel)
			{
				case 0:
					dx = 1;
					break;
				case 1:
					dx = -1;
					break;
				case 2:
					dy = 1;
					break;
				case 3:
					dy = -1;
					break;
			}
			for (int i = 0; i < distance; i++)
			{
				px += dx;
				py += dy;
				if (map.isWalkable(px, py))
				{
					lastX = px;
					lastY = py;
					marker.level = nextLevel;
					// Rounding the frame down to a multiple of 3 keeps the segment's frame group,
					// so frame 4 becomes 3.
					marker.setPose((marker.pose / 3) * 3, marker.level, -1);
					return;
				}
			}
		}
	}
	
	/**
	 * Gets the pattern property.
	 * @return The value of the pattern property.
	 */
	public final Equipment getPattern()
	{
		return pattern;
	}
	
	//=== Methods ============================================================//
	
	/**
	 * Animates the bullet.
	 */
	public final void advanceAnimation()
	{
		if (shots == null)
			return;
		
		// Translate if the parent is moving
		if (pattern.getWeight() == 2)
			moveShotsWithCaster();
	}
	
	private void moveShotsWithCaster()
	{
		// Only a type 2 caster is followed. lastX and lastY trail its position, so a second call
		// in the same tick shifts nothing.
		if (caster.type == 2)
		{
			int dx = caster.posX - lastX;
			int dy = caster.posY - lastY;
			lastX = caster.posX;
			lastY = caster.posY;
			// Add change in position
			for (int i = 0; i < shots.length; i++)
			{
				shots[i].posX += dx;
				shots[i].posY += dy;
			}
		}
	}
	
	/**
	 * Draws the pattern to the display.
	 */
	public final void paint(Graphics g, int cameraX, int cameraY)
	{
	}
	
	/**
	 * Updates the shots.
	 * @param x Unused.
	 * @param y Unused.
	 */
	public final void update(int x, int y)
	{
		if (shots == null)
			return;
		
		switch (pattern.getWeight())
		{
			case 1:
			{
				// If created at its destination.
				if (tick == 0)
				{
					// Turn all shots active (even if they'll disappear)
					boolean throwCycle = (patternType == 5 ||
							patternType == 1) &&
							cycleLength != -1;
					if (!throwCycle)
					{
						for (int i = 0; i < shots.length; i++)
						{
							Game.instance.addEffect(shots[i]);
							// Without a throw cycle, cycleLength is -1 and this gives 2 * targetX
							// - 1.
							shots[i].cooldown = cycleLength + (targetX << 1);
							// Enemy shots visibly travel a certain distance.
							if (delayed)
								aimShot(shots[i]);
							// Preposition again
							shots[i].posX = posX;
							shots[i].posY = posY;
						}
					}
					// Initialise first shot to be thrown
					else
					{
						// First shot only
						Game.instance.addEffect(shots[0]);
						shots[0].cooldown = cycleLength + (targetX << 1);
						if (delayed)
							aimShot(shots[0]);
						// Preposition again
						shots[0].posX = posX;
						shots[0].posY = posY;
						shotCount = 1;
						// Countdown until the other shots are spawned
						headOffset = (targetX << 1) / pattern.getAttackBonus();
					}
				}
				else
				{
					// Spawn the remaining shots after a brief delay
					if (patternType == 5 &&
							cycleLength != -1)
					{
						if (shotCount == 1)
						{
							headOffset--;
							if (headOffset == 0)
							{
								// Create two more shots
								Game.instance.addEffect(shots[1]);
								Game.instance.addEffect(shots[2]);
								shots[1].cooldown = cycleLength;
								shots[2].cooldown = cycleLength;
								if (delayed)
								{
									aimShot(shots[1]);
									aimShot(shots[2]);
								}
								shotCount = 3;
							}
						}
					}
					// Move the shots that have been spawned
					if (cycleLength != -1)
					{
						// Without a throw cycle, the shots are not moved here.
						for (int i = 0; i < shotCount; i++)
							shots[i].move();
					}
				}
				break;
			}
			
			case 2:
			{
				// The pattern is stationary
				if (tick == 0)
				{
					for (int i = 0; i < shots.length; i++)
						Game.instance.addEffect(shots[i]);
				}
				moveShotsWithCaster();
				break;
			}
			case 3:
			{
				// Throw one outward image per cycle
				byte cycle = pattern.getAttackBonus();
				// If the cycle allows a new bullet to be flung out
				if (tick % cycle == 0)
				{
					// Get index
					int cycleIndex = (tick / cycle) - headOffset;
					// With a head slot, tick 0 gives -1 and spawns only shots[0].
					if (cycleIndex == -1)
					{
						// Spawn the head shot first
						Game.instance.addEffect(shots[0]);
						break;
					}
					// The starting index of where this pattern lies
					int p = 0;
					if (pattern.getTier() == 6)
					{
						p = cycleIndex + 1;
						shotCount = p << 3;
						// Ring p of 8 * p shots starts after the (2p - 1)^2 - 1 shots of the inner
						// rings, so ring 2 starts at 8 plus headOffset.
						p = ((p << 1) - 1) * ((p << 1) - 1) - 1 + headOffset;
					}
					else
					{
						p = cycleIndex * shotCount + headOffset;
					}
					// Only spawn while shots are left
					if (p < shots.length)
					{
						// Spawn bullets and activate collisions
						for (int i = 0; i < shotCount; i++)
						{
							UnitSprite shot = shots[p + i];
							Game.instance.addEffect(shot);
						}
					}
				}
				break;
			}
			case 4:
			{
				if (tick == 0)
					shotCount = 0;
				// Render bullets into existence
				if (shotCount < shots.length &&
					tick % pattern.getAttackBonus() == 0)
				{
					shotCount++;
					// Spawn bullet
					if (shots == null || shots.length == 0)
						break;
					// The candidates are shots with no owner yet, and one of them is spawned at
					// random.
					int[] spawnPool = new int[shots.length];
					int nAvailable = 0;
					// Find a shot that hasn't been painted into existence
					for (int i = shots.length - 1; i >= 0; i--)
					{
						if (shots[i].owner == null)
						{
							spawnPool[nAvailable] = i;
							nAvailable++;
						}
					}
					int p = GameUtil.randomInt(nAvailable);
					Game.instance.addEffect(shots[spawnPool[p]]);
				}
				break;
			}
			case 5:
			{
				UnitSprite lastBullet = shots[0];
				// Every 4 ticks shift bullet directions.
				if (tick % 4 == 0)
				{
					// One more segment, index tick / 4, is revealed every 4 updates.
					int index = tick / 4;
					// Paint new shots into existence...
					if (index < shots.length)
					{
						shots[index].state = 0;
						Game.instance.addEffect(shots[index]);
						shotCount = index;
					}
					// Each shot takes the direction of the one before it
					if (shotCount > 0)
					{
						// Walks from tail to head so each segment copies its predecessor's
						// direction before that one changes. After the loop, lastBullet is always
						// shots[0], the head.
						for (int i = shotCount; i >= 1; i--)
						{
							lastBullet = shots[i - 1];
							UnitSprite bullet = shots[i];
							bullet.level = lastBullet.level;
						}
					}
					if (pattern.getTier() == 7)
					{
						// Marks the segment value * 10 places behind the newest one as discovered.
						// Until such a segment exists, the head turns away whenever it reaches the
						// tile remembered by redirect.
						int discovered = index - (pattern.getValue() * 10);
						if (discovered >= 0 && discovered < shots.length)
						{
							// Mark this shot as discovered
							shots[discovered].state = 1;
						}
						// Change the path if previous location has been
						// explored.
						else if (lastX == lastBullet.getNearestTileX() &&
								 lastY == lastBullet.getNearestTileY())
							redirect(lastBullet);
					}
				}
				if (pattern.getTier() == 8)
				{
					// Turn sideways once past the owner while moving down
					if (lastBullet.posY > foe.posY &&
						lastBullet.level == 2)
					{
						// The head turns toward the owner's x: level 1, negative x, when it is to
						// the right, and 0 otherwise.
						if (lastBullet.posX > foe.posX)
							lastBullet.level = 1;
						else
							lastBullet.level = 0;
						lastBullet.setPose(0, lastBullet.level, -1);
					}
				}
				// Force the shots to follow the movement trail of the
				// head bullet
				byte speed = pattern.getAttackBonus();
				lastBullet.setSpeedFrom(shots[0].level, speed);
				if (shotCount > 0)
				{
					for (int i = 1; i < shotCount + 1; i++)
					{
						Actor lastShot = shots[i - 1];
						UnitSprite shot = shots[i];
						// Determine if a change has to be made
						int diff = Math.abs(lastShot.posX - shot.posX) +
								   Math.abs(lastShot.posY - shot.posY);
						// A follower takes on its speed only once it is more than 24 away, x plus
						// y, from the segment ahead.
						boolean changed = diff > 24;
						// Change direction if dist is big enough
						if (changed)
						{
							shot.setPose((shot.pose / 3) * 3, shot.level, -1);
							shot.setSpeedFrom(shot.level, speed);
						}
					}
				}
				break;
			}
			default:
				break;
		}
		// Update bullet animation
		tick++;
	}
	
	/**
	 * Determines the correct velocity for enemy shots.
	 * @param shot The shot to aim at the remembered position.
	 */
	private void aimShot(UnitSprite shot)
	{
		// Speed along the longer axis is the attack bonus, and the other axis is scaled to match,
		// so offset (40, 10) with bonus 4 gives (4, 1). An offset shorter than the bonus is used
		// as is, so (3, 1) stays (3, 1). Ties use the y branch, and a zero offset gives zero
		// velocity.
		if (shot == null)
			return;
		
		int sx = shot.posX;
		int sy = shot.posY;
		int dx = lastX - sx;
		int dy = lastY - sy;
		int adx = Math.abs(dx);
		int ady = Math.abs(dy);
		int vx = 0;
		int vy = 0;
		if (adx > ady)
		{
			if (adx != 0)
			{
				if (adx < pattern.getAttackBonus())
					adx = pattern.getAttackBonus();
				vx = (pattern.getAttackBonus() * dx) / adx;
				vy = (pattern.getAttackBonus() * dy) / adx;
			}
		}
		else
		{
			if (ady != 0)
			{
				if (ady < pattern.getAttackBonus())
					ady = pattern.getAttackBonus();
				vx = (pattern.getAttackBonus() * dx) / ady;
				vy = (pattern.getAttackBonus() * dy) / ady;
			}
		}
		shot.dx = vx;
		shot.dy = vy;
	}
	
	/**
	 * Determines if the animation is over.
	 * @return Whether the bullet pattern is finished.
	 */
	public final boolean isFinished()
	{
		if (shots == null)
			return true;

		// Bullet pattern can be deleted if its caster has disappeared
		if (!caster.visible)
		{
			deactivate();
			return true;
		}

		boolean finished = true;
		// Finished once no shot is still alive
		for (int i = 0; i < shots.length; i++)
		{
			// State 0 is live. State 1 shots are re-posed to frame 6 on every call.
			if (shots[i].state == 0)
				finished = false;
			// Discovered shots change their pose
			if (shots[i].state == 1)
				shots[i].setPose(6, level, 0);
		}
		return finished;
	}
	
	public final void deactivate()
	{
		// Free memory slots by deactivating all shot graphics
		for (int i = 0; i < shots.length; i++)
		{
			// Each shot notifies its owner once, since state 2 is skipped. Afterwards shots is
			// null and the other methods return early.
			if (shots[i].state != 2)
			{
				shots[i].notifyOwner();
				shots[i].state = 2;
			}
		}
		shots = null;
	}
	
	public final void collideWith(Combatant enemy)
	{
		if (shots == null)
			return;
		
		// Skip enemies that can't be attacked
		if (!enemy.canAttack())
			return;
		
		for (int i = 0; i < shots.length; i++)
		{
			// Every overlapping live shot attacks, so one combatant can take several hits per
			// call.
			if (shots[i].state != 2 &&
				shots[i].collidesWith(enemy))
			{
				// Register hit
				if (caster.type == 2)
					Game.instance.notifyHit();
				// Apply the hit
				shots[i].attack(enemy);
			}
		}
	}
	
	/**
	 * Generic function for quickly scanning through a number of enemies.
	 * @param enemies A list of enemies to check collisions for.
	 */
	public final void collideWithAll(Combatant[] enemies)
	{
		if (enemies == null)
			return;
		
		// Go through enemy code
		for (int i = 0; i < enemies.length; i++)
			if (enemies[i].canAttack())
				collideWith(enemies[i]);
	}
	
	public final byte getRank()
	{
		if (pattern == null)
			return 0;
		return pattern.getRank();
	}
	
	/**
	 * Runs an update function on all shots of this pattern without
	 * actually performing any major operations.
	 */
	public final void tickAll()
	{
		if (shots == null)
			return;
		for (int i = 0; i < shots.length; i++)
			shots[i].update(0, 0);
	}
}
