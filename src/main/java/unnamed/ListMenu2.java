/*
 * A one-line horizontal picker that shows the selected string from a list, centred, between two
 * arrows that nudge outward. Keys 6 and 4 step the selection forward and back with wraparound
 * while the picker is enabled. Each paint call advances the arrow animation, so the motion follows
 * the paint rate. reset empties the list but keeps it for reuse.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ListMenu2 extends Widget2
{
    private Vector items;
    public static final int ROW_HEIGHT;
    private int selected;
    private int blinkTick;
    public boolean enabled;
    
    public ListMenu2() {
        super(12);
        this.items = null;
        this.selected = 0;
        this.blinkTick = 0;
        this.enabled = true;
        this.items = new Vector();
    }
    
    /**
     * Every path returns false, so the key is never reported as consumed, even when it changes the
     * selection.
     */
    public final boolean handleKey(final int keyCode) {
        if (!this.enabled) {
            return false;
        }
        switch (keyCode) {
            case Canvas.KEY_NUM6: {
                final int size = this.items.size();
                if (size > 0) {
                    // Wraps forward; for example, with 3 items, 2 moves to 0.
                    this.selected = (this.selected + 1) % size;
                    break;
                }
                break;
            }
            case Canvas.KEY_NUM4: {
                final int size = this.items.size();
                if (size > 0) {
                    // Wraps backward; for example, with 3 items, 0 moves to 2.
                    this.selected = (this.selected - 1 + size) % size;
                    break;
                }
                break;
            }
        }
        return false;
    }
    
    @Override
    public final void paint(final Graphics graphics, final int x, final int y) {
        // Nothing is drawn while the list is empty or the index is out of range.
        if (this.items.size() == 0) {
            return;
        }
        if (this.selected < 0 || this.selected >= this.items.size()) {
            return;
        }
        final String text = (this.selected >= 0 && this.selected < this.items.size()) ? ((this.items.elementAt(this.selected) == null) ? null : (String) this.items.elementAt(this.selected)) : null;
        if (this.enabled) {
            GameUtil.drawBevelRect(graphics, 15584350, x, y, super.width, super.height);
        }
        // Centres the text: for example, a width of 100 and text 40 wide give an offset of 30.
        final int textX = super.width - GameUtil.font.stringWidth(text) >> 1;
        GameUtil.drawOutlinedText(graphics, Palette.paletteButton[0], Palette.paletteButton[1], text, x + textX, y, 20);
        if (this.enabled) {
            // blinkTick cycles from 0 to 19, so blinkTick / 4 runs from 0 to 4 and the left arrow
            // moves up to 4 pixels left while the right arrow moves the same amount right,
            // repeating every 20 paints.
            this.blinkTick = (this.blinkTick + 1) % 20;
            final int arrowY = super.height - GameResources.fontImage.getHeight() >> 1;
            GameUtil.drawImage(graphics, GameResources.fontImage, 0, x + 4 + 5 - this.blinkTick / 4, y + arrowY, 20);
            GameUtil.drawImage(graphics, GameResources.fontImage, 2, x + super.width - GameResources.fontImage.getWidth() - 4 - 5 + this.blinkTick / 4, y + arrowY, 20);
        }
    }
    
    public final void addItem(final String item) {
        this.items.addElement(item);
    }
    
    public final int getSelected() {
        return this.selected;
    }
    
    /**
     * An index outside the current list is ignored and the old selection is kept.
     */
    public final void setSelected(final int selected) {
        if (this.items == null || selected < 0 || selected >= this.items.size()) {
            return;
        }
        this.selected = selected;
    }
    
    @Override
    public final void reset() {
        super.reset();
        if (this.items != null) {
            this.items.removeAllElements();
        }
        // The emptied list is kept, so items can be added again.
        this.selected = 0;
    }
    
    static {
        // The row height is the font height plus 4 pixels of padding.
        ROW_HEIGHT = GameUtil.fontHeight + 4;
    }
}
