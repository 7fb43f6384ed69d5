/*
 * A widget that shows a row of images as overlapping cards above a bevelled panel, with one card
 * raised as the selection. layout turns the image count and widget width into per-card x offsets,
 * and paint reads those offsets, so layout must run after the images are set and before the first
 * paint. selectPrevious and selectNext move the selection with wraparound. setState picks whether
 * the raised card gets a highlight and a pulse, and each layout call resets the state to idle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCarousel extends Widget2 {
    public static int STATE_SELECTED;
    public static int STATE_IDLE;
    private int state;
    private Image[] images;
    private int selected;
    private int[] offsets;

    /**
     * The raised card is moved down 2 pixels and the others 6, so the selected card sits 4 pixels
     * above the rest. Each card draws a frame image first (90 if raised, 89 if not) and then the
     * item image inset by 5 and 4 pixels.
     */
    private void paintItem(final Graphics graphics, final int index, int x, int y, final int width, final int height, final boolean raised) {
        if (!raised) {
            y += 6;
        }
        if (raised) {
            y += 2;
            GameUtil.drawImageWidth(graphics, Game.getImage(90), x, y, 20);
            // The highlight rectangle and the pulse bounds both reach 2 pixels past the image on
            // every side, which is why 2 is taken off the position and 4 is added to the size.
            if (this.state == ImageCarousel.STATE_SELECTED) {
                GameUtil.drawBevelRect(graphics, 15763719, x + 5 - 2, y + 4 - 2, width + 4, height + 4);
            }
            GameUtil.drawImageWidth(graphics, this.images[index], x + 5, y + 4, 20);
            if (this.state == ImageCarousel.STATE_SELECTED) {
                Pulse.getInstance().setBounds(x + 5 - 2, y + 4 - 2, width + 4, height + 4);
                Pulse.getInstance().draw(graphics);
            }
        }
        else {
            GameUtil.drawImageWidth(graphics, Game.getImage(89), x, y, 20);
            GameUtil.drawImageWidth(graphics, this.images[index], x + 5, y + 4, 20);
        }
    }

    public final void reset() {
        super.reset();
        this.images = null;
        this.offsets = null;
    }

    public ImageCarousel() {
        super(11);
        this.state = ImageCarousel.STATE_IDLE;
        this.offsets = null;
    }

    public ImageCarousel(final Image[] images) {
        super(11);
        this.state = ImageCarousel.STATE_IDLE;
        this.offsets = null;
        this.images = images;
    }

    /**
     * When images is null, layout returns early and the offsets keep their old value, which is
     * null after reset.
     */
    public final void layout() {
        this.state = ImageCarousel.STATE_IDLE;
        if (this.images == null) {
            return;
        }
        final int length = this.images.length;
        this.offsets = new int[length];
        // Items are 32 wide with a 10 pixel margin; 16 pixels of the widget width are reserved.
        // Example: width 200 and 6 images gives span = 142, and 5 * 42 = 210 > 142, so items are
        // spaced 142 / 5 = 28 apart.
        final int width = super.width - 16;
        final int span = width - (10 + 32);
        // squeeze the items together when they don't fit the available width
        if ((length - 1) * (10 + 32) > span) {
            final int step = span / (length - 1);
            for (int i = 0; i < length; ++i) {
                // Offsets start at 0 for the first card and grow with the index, so the last card
                // ends near the right edge of the reserved width.
                this.offsets[i] = i * step;
            }
        }
        else {
            for (int j = 0; j < length; ++j) {
                this.offsets[j] = j * (10 + 32);
            }
        }
    }

    public final void setState(final int state) {
        this.state = state;
    }

    public final int getSelected() {
        return this.selected;
    }

    public final void selectPrevious() {
        if (this.images == null) {
            return;
        }
        // Adding the length before taking the remainder keeps the result non-negative; for
        // example, with 5 images, 0 moves to 4.
        this.selected = (this.selected - 1 + this.images.length) % this.images.length;
    }

    public final void selectNext() {
        if (this.images == null) {
            return;
        }
        // Wraps from the last index back to 0; for example, with 5 images, 4 moves to 0.
        this.selected = (this.selected + 1 + this.images.length) % this.images.length;
    }

    public final void paint(final Graphics graphics, final int x, final int y) {
        if (this.images == null) {
            return;
        }
        final int width = super.width;
        final int panelHeight = super.height - 24;
        final int itemsX = x + 5 + 3;
        // Cards are drawn from the last index down to the first, so lower-indexed cards are
        // painted on top of higher ones. The selected card and any null images are skipped here.
        for (int i = this.images.length - 1; i >= 0; --i) {
            if (i != this.selected && this.images[i] != null) {
                this.paintItem(graphics, i, itemsX + this.offsets[i], y, this.images[i].getWidth(), this.images[i].getHeight(), false);
            }
        }
        // The panel starts 24 pixels below the top and is drawn over the unselected cards; the
        // selected card is drawn last so it sits on top of everything.
        final int panelY = y + 24;
        FramedWidget.paintBevel(graphics, Palette.paletteBackground, x, panelY, width, panelHeight);
        GameUtil.drawBevelRect(graphics, 16449448, x + 3, panelY + 1, width - 6, panelHeight - 2);
        // The x position x + 5 + 3 is the same as itemsX, so the raised card stays in its row
        // position.
        this.paintItem(graphics, this.selected, x + 5 + 3 + this.offsets[this.selected], y, this.images[this.selected].getWidth(), this.images[this.selected].getHeight(), true);
    }

    static {
        // The state constants are 1 and 2, which the state comparisons in paintItem test against.
        ImageCarousel.STATE_SELECTED = 1;
        ImageCarousel.STATE_IDLE = 2;
    }
}
