package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget that draws one horizontal line for each Palette.paletteBorder colour, stacked from its
 * top edge across its width. Its height equals the number of colours.
 */
public final class StripeBackground extends Widget2 {
    public static final int stripeCount = Palette.paletteBorder.length;

    private int offset = 0;

    public StripeBackground() {
        super(5);
        this.height = stripeCount;
    }

    public final void paint(final Graphics g, int tx, int ty) {
        // With four colours, lines go at ty to ty+3, each from tx to tx+width-1.
        for (int i = 0; i < Palette.paletteBorder.length; i++) {
            GameUtil.drawLine(g, Palette.paletteBorder[i], tx, ty + i, tx + this.width - 1, ty + i);
        }
    }
}
