/*
 * Sprite that plays an opening animation, flies toward a target combatant while re-aiming each
 * tick, and plays a closing animation on contact before crediting a delivery. The state field goes
 * from 0 to 1 to 2 inside advanceAnimation, and a tick goes no further than the base animation
 * while the target is missing, depleted, disabled or hidden. Once the closing animation ends, the
 * code adds quest progress, raises the player's delivery count, may unlock characters 13 and 14,
 * shows a message, grants any collection reward and calls notifyOwner.
 */
package unnamed;

public final class DeliveryMover extends AnimatedSprite {
    private Combatant target = null;

    private Creature creature;
    /**
     * 0 while the opening animation plays, 1 while flying, 2 while the arrival animation plays.
     */
    private byte state = 0;

    private int startX;
    private int startY;
    private int stepX;
    private int stepY;
    private int speed;

    public DeliveryMover( SpriteAnimation anim, Combatant target, int posX, int posY, Creature creature ) {
        super(anim);
        this.target = target;
        this.posX = posX;
        this.posY = posY + 1;

        this.creature = creature;

        // State 0 waits for this animation, number 0 from frame 0, to finish.
        this.setAnimIdWithFrame(0, 0);
    }


    public final void advanceAnimation() {
        super.advanceAnimation();

        if( this.target == null || this.target.isDepleted() || !this.target.enabled || !this.target.visible ) {
            return;
        }

        switch (this.state) {
            case 0: {
                if( this.isAnimationDone() ) {
                    this.state = 1;
                    this.setAnimIdWithFrame(3, -1);
                    this.startX = this.target.posX;
                    this.startY = this.target.posY;
                    this.speed = FixedMath.divideByTen(240);

                    // Target position is passed first and own position second, the same order used
                    // each tick in state 1.
                    int result[] = FixedMath.normalizeDelta(this.startX, this.startY, this.posX, this.posY
                            , this.speed);
                    this.stepX = result[0];
                    this.stepY = result[1];
                }
                break;
            }

            case 1: {
                // Moves by the step from the previous tick before computing a new one, so movement
                // follows the target's position one tick late.
                this.posX += this.stepX;
                this.posY += this.stepY;

                // Re-aim at the target's current position
                int result[] = FixedMath.normalizeDelta(this.target.posX, this.target.posY, this.posX, this.posY
                        , this.speed);
                this.stepX = result[0];
                this.stepY = result[1];

                // Contact is tested after moving; on contact animation 6 starts at frame 0 and
                // state 2 waits for it to finish.
                if (this.collidesWith(this.target)) {
                    this.state = 2;
                    this.setAnimIdWithFrame(6, 0);
                }

                break;
            }

            case 2: {
                if( this.isAnimationDone() ) {
                	// Quest progress is keyed by the sprite index of the creature's record.
                	Game.instance.addQuestProgress(this.creature.getRecord().getSpriteIndex(), 1);
                    
                    PlayerCharacter player = Game.instance.player;
                    // The delivery count rises by one, clamped so the short stays within 0..9999.
                    player.deliveryCount = (short) GameUtil.clamp(player.deliveryCount + 1, 9999, 0);

                    ItemInfo rewardItem;
                    // Items 13 and 14 are granted once each when the count reaches their value from
                    // getDefense.
                    if(!player.hasFlag(13)
                            && (rewardItem = GameResources.getCharacter(13)) != null
                            && player.deliveryCount >= rewardItem.getDefense()) {
                    	Game.instance.unlockAchievement(rewardItem);
                    }
                    if(!player.hasFlag(14)
                            && (rewardItem = GameResources.getCharacter(14)) != null
                            && player.deliveryCount >= rewardItem.getDefense()) {
                    	Game.instance.unlockAchievement(rewardItem);
                    }
                    
                    
				  	// The message is built in the shared GameUtil.buffer, emptied first: text 44,
				  	// the creature name, text 21, then " x 1".
				  	GameUtil.buffer.delete( 0, GameUtil.buffer.length() );
	                GameUtil.buffer.append( TextTable.getText( 44 ) );
	                GameUtil.buffer.append(" ");
	                GameUtil.buffer.append( this.creature.getName() );
	                GameUtil.buffer.append(" ");
					GameUtil.buffer.append( TextTable.getText( 21 ) );
					GameUtil.buffer.append(" x 1");
					Game.showMessage( GameUtil.buffer.toString() );

                    // A collection reward is granted only when the creature's record has a
                    // collection id.
                    if (this.creature.getRecord().hasCollectionId()) {
                        Game.instance.grantReward(this.creature.getRecord().getCollectionId(), true);
                    }

                    // The owner is notified only after every reward and message above has been
                    // applied.
                    this.notifyOwner();
                }
                break;
            }
		}
    }
    
}
