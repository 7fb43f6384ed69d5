/*
 * Plays one animation from a loaded SpriteAnimation and keeps the actor's position and collision
 * in step with it. setAnimation picks the animation by id and mirroring. The playDirection family
 * maps a facing number to an id and a flip first. Each update calls advanceAnimation, which steps
 * the frame and moves the actor by the frame's offset. Once the animation is missing or finished,
 * each call notifies the owner instead. The static helpers build rising FloatingEffect popups
 * placed in stage coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An actor drawn from an animation of a SpriteAnimation resource, with direction and mirroring
 * picked per facing.
 */
public class AnimatedSprite extends Actor {
    /**
     * Resource name used by loadResource. It is set from the resource name or by setText, and
     * stays "" when neither gives a value.
     */
    private String text = "";
    protected SpriteAnimation resource = null;
    public int animId = -1;
    protected Animation animation = null;
    public int lastAnimId = -1;
    public int offsetY = 0;
    public int cachedId = -1;
    public boolean active = false;
    /**
     * When true, advanceAnimation adds each frame's X/Y offset to posX/posY.
     */
    public boolean autoAdvance = true;
    /**
     * Flip state that setAnimId and setAnimIdWithFrame pass on to setAnimation.
     */
    public boolean mirrored = false;

    protected AnimatedSprite(byte kind) {
        super(kind);
        // Default size of one 24-pixel cell, kept until loadResource finds a descriptor.
        this.targetX = 24;
        this.targetY = 24;
    }

    public AnimatedSprite(SpriteAnimation resource) {
        this((byte)6);
        this.resource = resource;
        this.text = resource == null?"":resource.getName();
    }

    public AnimatedSprite(String text) {
        this((byte)6);
        this.setText(text);
    }

    public final void setAnimId(int id) {
        // Starts at frame 0 with loop limit -1 and the current mirrored flag, without forcing a
        // restart.
        this.setAnimation(id, 0, -1, this.mirrored, false);
    }

    public final void setAnimIdWithFrame(int id, int loopLimit) {
        this.setAnimation(id, 0, loopLimit, this.mirrored, false);
    }

    public final void notifyOwner() {
        super.notifyOwner();
    }

    public void setAnimation(int id, int frameIndex, int loopLimit, boolean flipped, boolean force) {
        // Reselects the animation only when the id or the flip changes, or when forced, so repeated
        // calls keep the current frame running.
        if(this.resource != null && (this.animation == null || this.animId != id || this.animation.isFlipped() != flipped || force)) {
            // The id is stored even when selectAnimation returns null. The animation then stays
            // null and isAnimationDone reports true.
            this.animId = id;
            this.animation = this.resource.selectAnimation(id, flipped);
            if(this.animation != null) {
                this.animation.setFlipped(flipped);
                this.animation.setFrameIndex(frameIndex);
                this.animation.setLoopLimit(loopLimit);
            }
        }

    }

    public void advanceAnimation() {
        // A missing or finished animation notifies the owner on every call instead of advancing.
        if(this.isAnimationDone()) {
            super.notifyOwner();
        } else {
            if(this.animation != null) {
                this.animation.update();
                if(this.autoAdvance && (this.animation.getOffsetX() != 0 || this.animation.getOffsetY() != 0)) {
                    // The X offset is negated for a flipped animation. For example, an offset of 3
                    // on a mirrored sprite moves posX by -3.
                    this.posX += this.isFlipped()?-this.animation.getOffsetX():this.animation.getOffsetX();
                    this.posY += this.animation.getOffsetY();
                }
            }

        }
    }

    public void paint(Graphics graphics, int x, int y) {
        if(this.animation != null) {
            this.animation.draw(graphics, x, y);
        }

    }

    protected final void setDirection(int id) {
        // The actor's level is used as the direction, with loop limit 0.
        this.playDirection(id, this.level, 0);
    }

    public final void playDirection(int id, int direction, int loopLimit) {
        this.playDirectionWithOffset(id, direction, loopLimit, false);
    }

    protected final void playDirectionWithOffset(int id, int direction, int loopLimit, boolean force) {
        if(this.resource == null) {
            return;
        }

        int chosenId = id;
        boolean flipped = false;
        // Directions 0 and 1 prefer animation id+2, and directions 2, 6 and 7 prefer id+1, falling
        // back to id when that animation is absent. Directions 2 and 3 keep the current mirroring.
        switch(direction) {
            case 0:
                if(this.hasAnimation(id + 2)) {
                    chosenId = id + 2;
                }

                flipped = true;
                break;
            case 1:
                if(this.hasAnimation(id + 2)) {
                    chosenId = id + 2;
                }
                break;
            case 2:
                if(this.hasAnimation(id + 1)) {
                    chosenId = id + 1;
                }

                flipped = this.isFlipped();
                break;
            case 3:
                flipped = this.isFlipped();
                break;
            case 4:
                flipped = true;
                break;
            case 5:
                flipped = false;
                break;
            case 6:
                if(this.hasAnimation(id + 1)) {
                    chosenId = id + 1;
                }

                flipped = true;
                break;
            case 7:
                if(this.hasAnimation(id + 1)) {
                    chosenId = id + 1;
                }

                // Any other direction keeps id and leaves flipped false. For example, id 10 with
                // direction 6 and animation 11 present becomes setAnimation(11, 0, loopLimit,
                // true, force).
                flipped = false;
        }

        this.setAnimation(chosenId, 0, loopLimit, flipped, force);
    }

    public void loadResource() {
        this.resource = SpriteAnimation.load(this.text);
        Descriptor descriptor;
        // Descriptor sizes count 24-pixel cells, so width 2 and height 3 give a 48x72 target size.
        // Without a descriptor the size is left as it was.
        if((descriptor = GameResources.findAnimation(this.text)) != null) {
            this.targetX = descriptor.width * 24;
            this.targetY = descriptor.height * 24;
        }
    }

    public final boolean isAnimationDone() {
        return this.animation == null || this.animation.isFinished();
    }

    public final void setFacing(boolean facing) {
        // Facing picks animation id 3 or 0, and the direction comes from level. Loop limit -1 is
        // passed.
        this.playDirection(facing?3:0, this.level, -1);
    }

    public final void clearResource() {
        this.resource = null;
        // After this, setAnimation does nothing until loadResource supplies a resource again.
        this.animation = null;
    }

    protected static FloatingEffect createEffect(int value, Image image, int glyphWidth, int x, int y) {
        FloatingEffect effect =new FloatingEffect(value, image, glyphWidth);
        // Random offset from GameUtil.randomRange(-10, 10) on each axis, added after the position
        // is moved into stage coordinates.
        int jitterX = GameUtil.randomRange(-10, 20-10);
        int jitterY = GameUtil.randomRange(-10, 20-10);
        effect.posX = x + Game.instance.stage.offsetX + jitterX;
        effect.posY = y + Game.instance.stage.offsetY + jitterY;
        // FloatingEffect.advance adds speed each update until posY <= stopY. From posY 200 that is
        // 8 steps of -6 to reach 152.
        effect.stopY = effect.posY - 48;
        effect.speed = -6;
        return effect;
    }

    public static FloatingEffect createFlyingEffect(Image image, int x, int y, int direction) {
        if(image == null) {
            return null;
        } else {
            FloatingEffect effect;
            (effect = new FloatingEffect(image)).posX = x + Game.instance.stage.offsetX;
            // Directions 0, 3, 4 and 6 start 6 pixels left of x with direction -1. Others start 6
            // pixels plus the image width to the right with direction 1.
            if(direction == 0 || direction == 6 || direction == 4 || direction == 3) {
                effect.posX -= 6;
            } else {
                effect.posX += 6 + image.getWidth();
            }

            effect.stopY = effect.posY = y + Game.instance.stage.offsetY;
            effect.speed = -8;
            if(direction == 0 || direction == 6 || direction == 4 || direction == 3) {
                effect.direction = -1;
            } else {
                effect.direction = 1;
            }

            int jitterX = GameUtil.randomRange(-10, 20-10);
            int jitterY = GameUtil.randomRange(-10, 20-10);
            effect.posX += jitterX;
            effect.posY += jitterY;
            // The final stopY is 48 pixels above the jittered start. At speed -4 the effect
            // reaches it after 12 updates.
            effect.stopY = effect.posY - 48;
            effect.speed = -4;
            return effect;
        }
    }

    public final boolean collidesWith(AnimatedSprite other) {
        if(other != null && this.animation != null && other.visible) {
            byte[] box;
            // Hit box bytes are read as left, top, right and bottom, relative to the sprite.
            if((box = this.animation.getHitBox()) == null) {
                return false;
            } else {
                int left = box[0];
                int right = box[2];
                if(this.animation.isFlipped()) {
                    // mirror the hit box around the sprite's origin
                    int mirroredRight = -left;
                    int mirroredLeft = -right;
                    left = mirroredLeft;
                    right = mirroredRight;
                }

                // The box is placed at posX + 12 and posY + 24 and tested against the other
                // actor's posX/posY rectangle of size targetX by targetY.
                int boxX = this.posX + 12 + left;
                int boxY = this.posY + 24 + box[1];
                int boxWidth = Math.abs(left - right);
                int boxHeight = Math.abs(box[3] - box[1]);
                // A zero-width or zero-height box never collides.
                return boxWidth != 0 && boxHeight != 0?GameUtil.rectsOverlap(boxX, boxY, boxWidth, boxHeight, other.posX, other.posY, other.targetX, other.targetY):false;
            }
        } else {
            return false;
        }
    }

    public final int getFrameIndex() {
        return this.animation == null?-1:this.animation.getFrameIndex();
    }

    public final boolean isFlipped() {
        return this.animation == null?false:this.animation.isFlipped();
    }

    public final Animation getAnimation() {
        return this.animation;
    }

    /**
     * The animation's loop limit, or -1 when there is no animation.
     */
    public final int getLoopLimit() {
        return this.animation == null?-1:this.animation.getLoopLimit();
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        if(text != null && text.length() > 0) {
            this.text = text;
        }

    }

    public final SpriteAnimation getResource() {
        return this.resource;
    }

    public final boolean hasAnimation(int id) {
        // Probes only the unflipped selection, so it reports whether the id exists at all.
        return this.resource != null && this.resource.selectAnimation(id, false) != null;
    }

    public final int getLastFrameIndex() {
        return this.animation == null?0:this.animation.getLastIndex();
    }

    public void update(int x, int y) {
        this.advanceAnimation();
    }

    public final int directionTo(Actor target, boolean inTiles) {
        if(target == null) {
            // A null target keeps the current level as the direction.
            return this.level;
        } else {
            int dx = target.posX - this.posX;
            int dy = target.posY - this.posY;
            if(inTiles) {
                // Integer division truncates toward zero, so differences under 12 pixels count as
                // 0 tiles.
                dx /= 12;
                dy /= 12;
            }

            // Result 0 means right, 1 left, 2 down and 3 up. For diagonals the horizontal result
            // wins only when |dx| > |dy|, so ties go vertical. For example, dx 50 and dy 20 give
            // 0, and dx 30 and dy -40 give 3. Equal positions return level.
            return dx == 0 && dy < 0?3:(dx == 0 && dy > 0?2:(dx > 0 && dy == 0?0:(dx < 0 && dy == 0?1:(dx > 0 && dy > 0?(Math.abs(dx) > Math.abs(dy)?0:2):(dx < 0 && dy > 0?(Math.abs(dx) > Math.abs(dy)?1:2):(dx > 0 && dy < 0?(Math.abs(dx) > Math.abs(dy)?0:3):(dx < 0 && dy < 0?(Math.abs(dx) > Math.abs(dy)?1:3):this.level)))))));
        }
    }

}
