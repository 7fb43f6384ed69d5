/*
 * Holds one unit and its count, is stored by SaveData as a presence flag, a count byte and the
 * unit's own record, and draws according to the mode argument. Mode 0 adds two count digits for
 * item-like units or a row of pips for Interactable units, and mode 1 adds the pips only. Nothing
 * at all is drawn, not even the selection frame, when the unit is null or not Drawable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Inventory cell that pairs a unit with a count. It draws the unit, then an overlay based
 * on the unit type, then a selection frame.
 */
public final class Slot implements Drawable {
    /**
     * May be null; getName returns an empty string in that case.
     */
    public Item2 unit = null;
    public int count = 0;
    public boolean selected = false;

    public Slot() {
    }

    public Slot(Item2 unit, int count) {
        this.unit = unit;
        this.count = count;
    }

    public final String getName() {
        return this.unit == null ? "" : this.unit.getName();
    }

    public final void draw(Graphics g, int x, int y, int w, int mode) {
        if (this.unit instanceof Drawable) {
            Drawable drawable = (Drawable) this.unit;
            drawable.draw(g, x, y, w, mode);
            if (mode == 0) {
                // Item-like units show the count as two digits in the bottom-right corner.
                // Interactable units instead show one pip per unit of capacity.
                if (this.unit instanceof Item || this.unit instanceof TextItem || this.unit instanceof LabeledItem) {
                    // Two glyph widths are set back from the right edge, plus a 2-pixel margin, so
                    // the count reads right-aligned above the bottom edge.
                    GameUtil.drawTwoDigits(g, GameResources.splashImage, GameResources.splashGlyphWidth, this.count, x + w - 2 - (GameResources.splashGlyphWidth << 1), y + w - GameResources.splashImage.getHeight() - 2, 20);
                } else if (this.unit instanceof Interactable) {
                    Interactable interactable;
                    // getDirection gives the filled pips and getKind the total. Example with a
                    // total of 3 and 2 filled: the boxes sit at x+2, x+7 and x+12, and the first
                    // two get a red 4-by-4 fill under their black 3-by-3 outline.
                    byte filled = (interactable = (Interactable) this.unit).getDirection();
                    byte capacity = interactable.getKind();

                    for (int n = 0; n < capacity; ++n) {
                        if (n < filled) {
                            g.setColor(16711680);
                            g.fillRect(x + 2 + n * 5, y + w - 3 - 3, 4, 4);
                        }

                        g.setColor(0);
                        g.drawRect(x + 2 + n * 5, y + w - 3 - 3, 3, 3);
                    }

                }
            } else if (mode == 1 && this.unit instanceof Interactable) {
                Interactable interactable;
                byte filled = (interactable = (Interactable) this.unit).getDirection();
                byte capacity = interactable.getKind();

                for (int n = 0; n < capacity; ++n) {
                    if (n < filled) {
                        g.setColor(16711680);
                        // In mode 1 the pips start one pixel further right than in mode 0.
                        g.fillRect(x + 3 + n * 5, y + w - 3 - 3, 4, 4);
                    }

                    g.setColor(0);
                    g.drawRect(x + 3 + n * 5, y + w - 3 - 3, 3, 3);
                }
            }

            // The frame is drawn last so it sits over the unit and any overlay.
            if (this.selected) {
                GameUtil.drawFrame(g, GameResources.splashImage, GameResources.splashGlyphWidth, 19, x, y, 20);
            }

        }
    }
}
