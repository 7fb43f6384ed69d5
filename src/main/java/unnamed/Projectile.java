package unnamed;

/**
 * Sprite fired by a combatant that either appears at one spot and plays its animation (mode 2) or
 * flies straight from the caster (mode 1) until it passes its range, hits or misses.
 * advanceAnimation moves mode-1 projectiles each tick. collideAll and collideWith test targets
 * using the caster's rollHit and attack, and add a floating marker at the target on a miss.
 * isBlocked reports true once the caster is hidden, the projectile is done or its animation has
 * finished.
 */
public final class Projectile extends AnimatedSprite {
    public Combatant caster = null;

    /**
     * 1 flies in a straight line, 2 stays where it was placed.
     */
    private byte mode = 1;

    private int aimX;
    private int aimY;
    private int startX;
    private int startY;
    /**
     * Range in pixels, compared against squared distance from the start point.
     */
    private int range;
    private int stepX;
    private int stepY;
    private int speed;
    
    /**
     * Set in mode 1 when the range is exceeded or on any contact, hit or miss.
     */
    private boolean done = false;

    /**
     * Later hit and visibility checks use the caster, not the target passed in.
     */
    public Projectile( Combatant caster, Combatant target, byte mode, int range ) {
        super(caster.getResource());
        this.mode = mode;

		// Animation 50 is used when the sprite has it, otherwise animation 0.
		int animFrame = 50;

		if (!this.hasAnimation(50)) {
			animFrame = 0;
		}

		this.setAnimIdWithFrame(animFrame, 0);
		// Level and mirroring are copied from the caster.
		this.setLevel(caster.level);

		if(this.getAnimation() != null) {
			this.getAnimation().setFlipped(caster.isFlipped());
		}
        this.caster = caster;

        // Mode 2 appears at the target, or at the caster when there is no target.
        if (this.mode == 2) {
            if(target == null) {
                this.posX = this.caster.posX;
                this.posY = this.caster.posY + 1;
            } else {
                this.posX = target.posX;
                this.posY = target.posY + 1;
            }
        }

        // Straight flight from the caster towards the target, limited by range
        else if (this.mode == 1) {
            if(this.getAnimation() != null) {
                this.getAnimation().setLoopLimit(-1);
            }
            this.startX = this.posX = this.caster.posX;
            this.startY = this.posY = this.caster.posY + 1;
            // The range argument counts 24-pixel steps, so 5 becomes 120 pixels.
            this.range = range * 24;

			if(target == null) {
                // Without a target, the aim point is one pixel right of the start point.
                this.aimX = this.caster.posX + 1;
                this.aimY = this.caster.posY + 1;
            } else {
                this.aimX = target.posX;
                this.aimY = target.posY;
            }

            // A vertical gap under 12 pixels snaps the start y to the aim y, making the step
            // horizontal; for example start y 101 and aim y 108 gives start y 108. posY itself is
            // not moved.
            if(Math.abs(this.startY - this.aimY) < 12) {
                this.startY = this.aimY;
            }

            this.speed = FixedMath.divideByTen(40);
            int[] result = FixedMath.normalizeDelta(this.aimX, this.aimY, this.startX, this.startY, this.speed);
            this.stepX = result[0];
            this.stepY = result[1];
        }
    }

    /**
     * Always mode 2 at the target's position; target must be non-null because its position is read
     * directly.
     */
    public Projectile(Combatant caster, Combatant target, byte mode, int range, SpriteAnimation sprite
            , int animFrame) {
        super(sprite);

        if (!this.hasAnimation(animFrame)) {
            animFrame = 0;
        }
        this.setAnimIdWithFrame(animFrame, 0);
        this.caster = caster;
        
        this.mode = 2;
        this.posX = target.posX;
        this.posY = target.posY + 1;
    }

    /**
     * Only mode 1 moves. The range test comes before the move, so the projectile stops once its
     * squared distance from the start exceeds range squared, for example 14400 for 120 pixels,
     * after it has already stepped past the range.
     */
    public final void advanceAnimation() {
        super.advanceAnimation();
        switch (this.mode) {
            case 1: {
                int distance = GameUtil.squaredDistance(this.startX, this.startY,
                        this.posX, this.posY );
                if( distance > this.range * this.range) {
                    this.done = true;
                    return;
                }

                this.posX += this.stepX;
                this.posY += this.stepY;
			}
        }
    }

    public final boolean isBlocked() {
        if( !this.caster.visible || this.done ) {
            return true;
        }

        return this.isAnimationDone();
    }

    /**
     * Needs both caster and target to be present, not depleted, enabled and visible. In mode 1 any
     * contact ends the flight. In mode 2 nothing is marked done, so the same target can be tested
     * again on later calls until the animation ends.
     */
    public final void collideWith( Combatant target ) {
        if( this.caster == null || this.caster.isDepleted() || !this.caster.enabled || !this.caster.visible ) {
            return;
        }

        if (target != null && !target.isDepleted() && target.enabled && target.visible) {
            if (this.collidesWith(target)) {
                if (this.caster.rollHit(target)) {
                    this.caster.attack(target);
                    switch (this.mode) {
                        case 1: {
                            this.done = true;
                            break;
                        }
					}
                } else {
                    switch (this.mode) {
                        case 1: {
                            this.done = true;
                            break;
						}
					}
					// A miss shows image 61 at the target, with the direction taken from
					// Actor.mapDirection of the target's level.
					FloatingEffect missMarker = AnimatedSprite.createFlyingEffect(Game.getImage(61)
                            , target.posX, target.posY, Actor.mapDirection(target.level));
                    Game.instance.addEffect( missMarker );
                }
            }
        }
    }

    /**
     * A null array is ignored; elements must be non-null, and only those whose canAttack is true
     * are tested.
     */
    public final void collideAll( Combatant targets[] ) {
        if( targets == null ) {
            return;
        }

        for ( int i = 0; i < targets.length; ++i ) {
            if(targets[i].canAttack()) {
                this.collideWith( targets[i] );
            }
        }

    }

}
