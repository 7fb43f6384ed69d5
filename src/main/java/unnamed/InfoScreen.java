/*
 * Fills a list with one row per character resource, uses a fixed placeholder text for characters
 * whose player flag is not set, and shows the selected entry in a bottom panel. init reads the
 * widget's width and height, so these must be set before init runs, and the icon loaded in the
 * constructor must exist. Key presses move the selection and refresh the panel. reset drops both
 * children, so init has to run again before paint or onKey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that shows the achievement points in a header above a list of character entries and an info
 * panel for the selected entry.
 */
public final class InfoScreen extends Widget {
    private ListMenu3 list = null;
    private ItemView infoPanel = null;
    /**
     * Both defaults are placeholders that init replaces using the icon size.
     */
    private int headerHeight = GameUtil.fontHeight + 8;
    private int labelWidth = GameUtil.fontHeight + 8;

    public InfoScreen() {
        this.icon = Game.getImage(78);
    }

    public final void init() {
        // The header is 12 pixels taller than the icon, which leaves 6 pixels above and 6 below
        // when paint centres the icon.
        this.headerHeight = this.icon.getHeight() + 12;
        // Room is made for the digits of the points plus six more glyph widths; 250 points gives 9
        // glyphs.
        int glyphs = GameUtil.digitCount(Game.instance.achievementPoints) + 6;
        this.labelWidth = this.icon.getWidth() + GameResources.bgGlyphWidth * glyphs;
        this.list = new ListMenu3();
        this.list.posX = 4;
        this.list.posY = this.headerHeight + 4;
        this.list.width = this.width - 8;
        // Example with a height of 320 and a header of 30: the list starts at 34, is 230 tall and
        // ends at 264. The info panel starts at 268 and is 48 tall, which leaves 4 pixels at the
        // bottom.
        this.list.height = this.height - this.headerHeight - 8 - 50 - 2;

        // With no characters the list holds a single text row.
        if (GameResources.characters == null || GameResources.characters.length == 0) {
            this.list.addItem(TextTable.getText(16), null);
        } else {
            for (int n = 0; n < GameResources.characters.length; n++) {
                ItemInfo item = GameResources.getCharacter(n);
                // A null character adds no row.
                if (item != null) {
                    // A locked character shows text 15 in the list, but updateInfo still uses the
                    // same index for the panel's description and power.
                    if (!Game.instance.player.hasFlag(n)) {
                        this.list.addItem(TextTable.getText(15), null);
                    } else {
                        // GameUtil.buffer is shared, so it is cleared before each use. The row
                        // reads as the name, then a plus sign, then the power, for example
                        // "Name+3".
                        GameUtil.buffer.delete(0, GameUtil.buffer.length());
                        GameUtil.buffer.append(item.getName());
                        GameUtil.buffer.append("+");
                        GameUtil.buffer.append(item.getPower());
                        this.list.addItem(GameUtil.buffer.toString(), null);
                    }
                }
            }
        }

        this.addChild(this.list);
        this.infoPanel = new ItemView();
        this.infoPanel.posX = 4;
        this.infoPanel.posY = this.height - 50 - 2;
        this.infoPanel.width = this.width - 8;
        this.infoPanel.height = 48;
        this.infoPanel.borderColor = 4030579;
        this.updateInfo();
        this.addChild(this.infoPanel);
    }

    /**
     * Code -7 returns true. Codes 50 and 56, which are Canvas KEY_NUM2 and KEY_NUM8, move the
     * selection and refresh the panel but still return false.
     */
    public final boolean onKey(int keyCode, int heldKey) {
        switch (keyCode) {
            case -7:
                return true;
            case 50:
                this.list.moveUp();
                this.updateInfo();
                break;
            case 56:
                this.list.moveDown();
                this.updateInfo();
                break;
        }
        return false;
    }

    /**
     * The selected list index is used directly as the character index.
     */
    private void updateInfo() {
        ItemInfo item = GameResources.getCharacter(this.list.getSelectedIndex());
        ItemView panel = this.infoPanel;
        GameUtil.buffer.delete(0, GameUtil.buffer.length());
        GameUtil.buffer.append(item.getDescription());
        GameUtil.buffer.append("\n");
        GameUtil.buffer.append(TextTable.getText(30));
        GameUtil.buffer.append("+");
        GameUtil.buffer.append(item.getPower());
        panel.setPlainText(GameUtil.buffer.toString());
    }

    /**
     * The body frame and the children are drawn first, and the header box comes after them, so the
     * header stays on top of any list content that overlaps it.
     */
    public final void paint(Graphics g, int x, int y) {
        if (Game.instance != null && Game.instance.backgroundImage != null) {
            GameUtil.drawImageWidth(g, Game.instance.backgroundImage, 0, 0, 20);
        }

        FramedWidget.paintBevel(g, Palette.paletteBorder, x, y + this.headerHeight, this.width, this.height - this.headerHeight);
        GameUtil.fillRectColor(g, 9226386, x + 2, y + this.headerHeight + 2, this.width - 4, this.height - this.headerHeight - 4);
        this.paintChildren(g, x, y);
        FramedWidget.paintBox(g, 9226386, x + 1, y + 1, this.width - 2, this.headerHeight - 2);
        // Centres labelWidth, the width init reserved for the icon and the number glyphs.
        int offsetX = this.width - this.labelWidth >> 1;
        int offsetY = this.headerHeight - this.icon.getHeight() >> 1;
        int cursorX = x + offsetX + GameUtil.drawImageWidth(g, this.icon, x + offsetX, y + offsetY, 20);
        offsetY = this.headerHeight - GameResources.bgImage.getHeight() >> 1;
        // bgGlyphWidth is added as spacing both before and after the drawn points number.
        cursorX += GameResources.bgGlyphWidth + GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.achievementPoints, cursorX + GameResources.bgGlyphWidth, y + offsetY, 20);
        // Frame 14 of bgImage goes after the points, then the literal 1000 is drawn, with the
        // cursor advanced by each drawn width.
        cursorX += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, cursorX, y + offsetY, 20);
        GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1000, cursorX, y + offsetY, 20);
        FramedWidget.paintDefaultFrame(g, x, y, this.width, this.headerHeight);
        FramedWidget.paintFrameImage(g, x, y, this.width, this.headerHeight);
    }

    public final void destroy() {
    }

    /**
     * The children are reset and nulled, so the next init builds them again.
     */
    public final void reset() {
        if (this.list != null) {
            this.list.reset();
            this.list = null;
        }

        if (this.infoPanel != null) {
            this.infoPanel.reset();
            this.infoPanel = null;
        }

    }
}
