/*
 * Draws a popup that climbs until it reaches stopY and then notifies its owner. An effect shows
 * either an image (type 4) or a number (type 5). The number is drawn with glyphs from the image,
 * or as black text when there is no image. update calls advance, which moves posY by speed until
 * posY <= stopY, so speed must be negative for the effect to rise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FloatingEffect extends Actor {
    private int number = 0;
    private Image image = null;
    /**
     * Glyph width passed to GameUtil.drawNumber for number effects.
     */
    private int frame = 0;
    public int direction = 0;
    public int speed = 0;
    public int stopY = 0;
    private String label2 = null;

    protected FloatingEffect(byte kind) {
        super((byte)8);
    }

    public FloatingEffect(int number, Image image, int frame) {
        super((byte)5);
        this.number = number;
        if(number < 0) {
            System.out.println(number);
        }

        this.image = image;
        this.frame = frame;
    }

    public FloatingEffect(Image image) {
        super((byte)4);
        this.type = 4;
        this.image = image;
    }

    public void paint(Graphics graphics, int x, int y) {
        switch(this.type) {
        case 4:
            if(this.image != null) {
                graphics.drawImage(this.image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
            break;
        case 5:
            if(this.image != null) {
                GameUtil.drawNumber(graphics, this.image, this.frame, this.number, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                graphics.setColor(0);
                graphics.drawString(this.number + "", x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

    }

    public final boolean advance() {
        // Once at or above stopY this returns true on every call without moving, so update
        // notifies the owner each time.
        if(this.posY <= this.stopY) {
            return true;
        } else {
            this.posY += this.speed;
            return false;
        }
    }

    public void update(int x, int y) {
        if(this.advance()) {
            this.notifyOwner();
        }

    }

}
