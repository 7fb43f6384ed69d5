/*
 * Shows a centred modal list of slots, one row each, with the selected row highlighted by a
 * sliding arrow, and moves the selection with keys 2 and 8. The constructor sizes the window from
 * the row count and the screen frame, render clips to that window and lays out each row, and
 * drawRow paints a slot's icon and name at the offset render computes. destroy hides the list and
 * drops its slots.
 */
package unnamed;

import game.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class OptionList extends FramedWidget {
    // State
    private Slot[] items;
    private boolean showIcons = true;
    private boolean showText = true;
    private boolean showValues = true;
    private int gap = 2;
    private int animTick = 0;

    // Layout
    private int rowHeight;

    private int count = 0;
    private int selected = 0; // index

    public OptionList(Slot[] items, boolean showIcons, boolean showText, boolean showValues) {
        super();
        this.items = items;
        // The flags passed in are not used: icons and names are shown, values are not
        this.showIcons = true;
        this.showText = true;
        this.showValues = false;

        if (this.items != null) {
            this.count = this.items.length;
        }
        // Rows are at least 16 pixels tall so the 14-pixel icons fit, or two pixels taller than
        // the font if that is larger.
        this.rowHeight = Math.max(16, GameUtil.fontHeight + 2);

        // Size the window from its content, limited by the screen
        this.width = GameScreen.frameWidth - 12;
        // The window grows with the rows but is capped at the frame height minus 12: for example,
        // with 20-pixel rows and a 10-pixel image 39, five slots need 5 * 20 + 10 + 8 = 118
        // pixels.
        int contentHeight = this.count * this.rowHeight + Game.getImage(39).getHeight() + 8;
        this.height = Math.min(GameScreen.frameHeight - 12, contentHeight);

        Game.getImage(39).getHeight();

        this.posX = GameScreen.frameX + (GameScreen.frameWidth - this.width) / 2;
        this.posY = GameScreen.frameY + (GameScreen.frameHeight - this.height) / 2;
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * Returns true for the keys that close the list: -6 and 5 also set mode to 0, while -7 returns
     * true without changing it. Navigation keys return false.
     */
    public final boolean onKey(int code, int heldKey) {
        switch (code) {
            case -7:
                return true;
            case -6:
            case Canvas.KEY_NUM5:
                this.mode = 0;
                return true;
            case Canvas.KEY_NUM2:
                // Adding the length before the modulo keeps the index non-negative, so moving up
                // from row 0 wraps to the last row; both wraps divide by the slot count, so the
                // list needs at least one slot.
                selected = (selected - 1 + items.length) % items.length;
                break;
            case Canvas.KEY_NUM8:
                selected = (selected + 1) % items.length;
                break;
        }

        return false;
    }

    public final void render(Graphics g, int x, int y) {
        // Save original clip
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();

        // Confine rendering to the dialog bounds
        g.clipRect(this.posX, this.posY, width, height);

        // The background box is drawn at posX, posY while rows and border use the x, y passed in,
        // so callers are expected to pass the window's own position.
        FramedWidget.paintBox(g, 9226386, this.posX, this.posY,
                this.width, this.height - Game.getImage(39).getHeight());

        int startX = x + 4;
        int startY = y + 4;

        int currentY = startY;

        // Null slots are drawn as a fixed 14-pixel placeholder cell instead of icon and name.
        for (int i = 0; i < items.length; i++) {
            Slot item = items[i];
            // Calculate content width (content only, without padding)
            int w = 0;
            if (items[i] == null) {
                w = 14;
            } else {
                if (showIcons)
                    w += 14 + gap;
                if (showText)
                    w += GameUtil.font.stringWidth(items[i].getName()) + gap;
                if (showValues)
                    w += GameResources.bgGlyphWidth * 3;
            }

            // Center content horizontally within row
            int contentX = startX + ((width - 4 - 4 - w) >> 1);

            // Highlight the selected row
            if (i == selected) {
                // Animate the arrow sliding to the right
                animTick = (animTick + 1) % 20;

                FramedWidget.paintBox(g, 16449448, startX, currentY,
                        width, rowHeight);

                // Center arrow vertically
                int arrowOffsetY = (rowHeight - Game.getImage(35).getHeight()) >> 1;
                GameUtil.drawImageWidth(g, Game.getImage(35), startX + animTick / 5,
                        (currentY + arrowOffsetY), 0x14);
            }

            if (items[i] == null) {
                IconCell.drawCellAt(g, 1, 7, contentX, currentY + ((rowHeight - 14) >> 1), 0x14);
            } else {
                drawRow(g, item, contentX, currentY);
            }

            currentY += rowHeight;
        }

        FramedWidget.paintBorder(g, Palette.paletteBorder, x, y,
                width, height - Game.getImage(39).getHeight());

        // Restore original clip
        g.setClip(origClipX, origClipY, origClipW, origClipH);
    }

    /**
     * Each enabled element is drawn left to right and advances the cursor by its width plus gap,
     * matching the width render assumed when centring.
     */
    private void drawRow(Graphics g, Slot item, int x, int y) {
        int cx = x;

        // icon
        if (showIcons) {
            // Center icon vertically within row
            int iconOffsetY = (rowHeight - 14) >> 1;
            item.unit.draw(g, cx, y + iconOffsetY, 0x14);
            cx += 14 + gap;
        }

        // name
        if (showText) {
            // Center text vertically within row
            int textOffsetY = (rowHeight - GameUtil.fontHeight) >> 1;
            GameUtil.drawOutlinedText(g, 0, 0xFFFFFF, item.getName(), cx, y + textOffsetY, 0x14);
            cx += GameUtil.font.stringWidth(item.getName()) + gap;
        }

        // level
        if (showValues) {
            // Center level vertically within row
            int levelOffsetY = (rowHeight - GameResources.bgImage.getHeight()) >> 1;
            cx += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 10, cx, y + levelOffsetY, 0x14);
            GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, item.count, cx, y + levelOffsetY, 0x14);
        }
    }

    /**
     * Clearing items means render and onKey cannot be used after destroy.
     */
    public final void destroy() {
        super.hide();
        items = null;
    }
}
