/*
 * A text label that slides horizontally from its start x to the screen centre, pauses, then slides
 * left off screen and finishes. update advances a phase machine once per call, timed by Game.tick:
 * 1 records the start tick, 2 moves in, 3 pauses, 4 moves out. paint draws the text in a clipped
 * band until the label has finished.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameScreen;

public final class ScrollingLabel2 {
    private int x;
    private int y;
    private String text;
    private boolean finished;
    private boolean highlighted;
    private int textWidth;
    private int phase;
    private int phaseStart;
    private int pauseTicks;
    private int stepTicks;
    private int targetX;

    public final void update() {
        switch (this.phase) {
            case 1: {
                // Phase 1 only records the tick and switches to phase 2, so movement starts on the
                // following update.
                this.phaseStart = Game.tick;
                this.phase = 2;
                break;
            }
            case 2: {
                final int currentTime = Game.tick;
                // The label moves one easeToward step at most once every stepTicks ticks (2 by
                // default).
                if (currentTime - this.phaseStart >= this.stepTicks) {
                    this.x = GameUtil.easeToward(this.x, this.targetX);
                    this.phaseStart = currentTime;
                }
                // Only an exact match with the target ends the slide, and the pause time is
                // counted from that tick.
                if (this.x == this.targetX) {
                    this.phase = 3;
                    this.phaseStart = currentTime;
                    break;
                }
                break;
            }
            case 3: {
                if (Game.tick - this.phaseStart >= this.pauseTicks) {
                    this.phase = 4;
                    // Text is drawn with anchor 17 (TOP | HCENTER), so x is the text's centre; a
                    // target of minus half the width places the right edge at 0, so the text
                    // leaves the screen completely. For example, a width of 80 gives a target of
                    // -40.
                    this.targetX = -this.textWidth >> 1;
                    break;
                }
                break;
            }
            case 4: {
                if (!this.finished) {
                    final int currentTime = Game.tick;
                    if (currentTime - this.phaseStart >= this.stepTicks) {
                        this.x = GameUtil.easeToward(this.x, this.targetX);
                        this.phaseStart = currentTime;
                    }
                    if (this.x == this.targetX) {
                        this.finished = true;
                        // The text is released when the label finishes, and paint returns before
                        // using it.
                        this.text = null;
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    public final void paint(final Graphics graphics) {
        if (this.finished) {
            return;
        }
        int color = 16777215;
        if (this.highlighted) {
            color = 16721210;
        }
        graphics.setColor(color);
        final int[] saveClip = GameUtil.saveClip(graphics);
        // Drawing is clipped 4 pixels in from each side of the screen, so the text is cut off near
        // the edges while it slides.
        graphics.setClip(4, this.y, GameScreen.screenWidth - 8, this.y + 20);
        graphics.drawString(this.text, this.x, this.y, 17);
        GameUtil.restoreClip(graphics, saveClip);
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public ScrollingLabel2(final String text, final int x, final int y, final int n, final boolean highlighted) {
        this.finished = false;
        this.highlighted = false;
        this.textWidth = 0;
        this.phase = 1;
        this.phaseStart = 0;
        this.pauseTicks = 10;
        this.stepTicks = 2;
        this.x = x;
        this.y = y;
        this.text = text;
        this.pauseTicks = 10;
        this.highlighted = highlighted;
        this.textWidth = GameUtil.font.stringWidth(text);
        // The first target is the screen centre, and phase 3 replaces it with the off-screen
        // target once the pause ends.
        this.targetX = GameScreen.screenCenterX;
    }
}
