package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.GameScreen;

/**
 * Chooses one item from the collected entries of a list, showing its name, three stats and an
 * animated preview; the left and right keys cycle through the choices.
 */
public final class ItemPicker extends Widget {

    private ItemView detailPanel = null;
    private ObjectState selectedItem = null;
    private Animation previewSprite = null;
    private Vector items = null;
    private int itemCount;
    private int selectedIndex;
    private int blinkTimer;
    private int savedWeaponTopFrame = 0;
    private int savedWeaponFrame = 0;
    private int savedBodyFrame = 0;
    private int previewX;
    private int previewY;
    private int statsX;
    private int statsY;
    private int iconIndex = 75;
    /**
     * Reads image 75 while the object is being built, so the image table must already be loaded;
     * init() later overwrites this value with 28.
     */
    private int headerHeight = 6 + Game.getImage(75).getHeight() + 2;

    public ItemPicker(Vector source, ObjectState selected, int iconIndex) {
    this.iconIndex = iconIndex;
        
        Vector filtered = new Vector();
        int count = source.size();
        
    // Only items reporting isCollected() are offered; an empty result leaves itemCount at 0.
    for(int i = 0; i < count; i++) {  
            ObjectState item;
            
            if((item = (ObjectState)source.elementAt(i)).isCollected()) {
                
                filtered.addElement(item);
            }
        }
        
        // Becomes -1 when the preselected item is not among the filtered ones, and loadPreview()
        // then shows nothing until a key moves the index.
        this.selectedIndex = filtered.indexOf(selected);
        this.itemCount = filtered.size();
        this.items = filtered;
        
        this.selectedItem = selected;
    }

    /**
     * Stores the player's three outfit frames (weapon top, weapon, body) so that the cancel key can put them back when the
     * picker closes.
     */
    public final void init() {
        this.savedWeaponTopFrame = Game.instance.player.weaponTopFrame;
        this.savedWeaponFrame = Game.instance.player.weaponFrame;
        this.savedBodyFrame = Game.instance.player.bodyFrame;
        headerHeight = 28;
        this.detailPanel = new ItemView();
        this.detailPanel.posX = 4;
        // The detail panel occupies a 50-pixel strip 4 pixels above the bottom edge, inset 4 pixels
        // on each side.
        this.detailPanel.posY = this.height - 50 - 4;
        this.detailPanel.width = this.width - 8;
        this.detailPanel.height = 50;
        this.detailPanel.textColor = 0x486E66;
        this.addChild(this.detailPanel);
        // This must run after detailPanel is created so the panel receives the first selected item
        // as its target.
        this.loadPreview();
        this.previewX = this.offsetX + 60;
        this.previewY = this.offsetY + 130;
        this.statsX = this.offsetX + 102;
        this.statsY = this.offsetY + 60;
        // On frames at least 240 wide, only the stats column moves, from 102 to 106; the preview
        // keeps its position.
        if(GameScreen.frameWidth>=240)
        {
        	this.previewX = this.offsetX + 60;
    	    this.previewY = this.offsetY + 130;
    	    this.statsX = this.offsetX + 106;
    	    this.statsY = this.offsetY + 60;
        }
    }

    public final void destroy() {
    }

    public final void paint(Graphics graphics, int x, int y) {
        GameUtil.drawBevelRect(graphics, 0x3D8073, x,y, this.width, this.height);
        FramedWidget.paintBevel(graphics, Palette.paletteBackground, x + 2, y + this.headerHeight + 2, this.width - 4, this.height - this.headerHeight - 4);
        GameUtil.fillRectColor(graphics, 0xFAFFA8, x + 8, y + this.headerHeight + 4, this.width - 16, this.height - this.headerHeight - 50);
        this.paintChildren(graphics, x, y);
        int rowY = y+6;
        // The header frame is three icon widths wide and is centred horizontally; for example,
        // width 176 with a 20-pixel icon gives frameWidth 60 and frameX 58.
        int frameWidth = Game.getImage(iconIndex).getWidth() * 3;
        int frameHeight = Game.getImage(iconIndex).getHeight()+2+8;
        int frameX = this.width - frameWidth >> 1;
        FramedWidget.paintBevel(graphics, Palette.paletteBackground, x + frameX, rowY + 1, frameWidth, frameHeight);
        GameUtil.drawBevelRect(graphics, 0xFAFFA8, x + frameX + 2, rowY + 4, frameWidth - 4, frameHeight);
        
        int offset = this.width - Game.getImage(iconIndex).getWidth() >> 1;
        GameUtil.drawImageWidth(graphics, Game.getImage(iconIndex), x + offset, rowY + 6, 0x14);

        if(this.selectedItem != null) {
            int barX = x + 8;
            int barY = y + this.headerHeight + 3;
            int barWidth = this.width - 16;
            int barHeight = GameUtil.fontHeight + 4;
            offset = barWidth - GameUtil.font.stringWidth(this.selectedItem.getName()) >> 1;
            GameUtil.fillRectColor(graphics, 0xEDCC5E, barX, barY, barWidth, barHeight);
            GameUtil.drawColoredText(graphics, Palette.paletteLabel[0], this.selectedItem.getName(), barX + offset, barY + 2, 0x14);
            if(this.itemCount > 1) {
                // arrows sway left and right while more than one item can be chosen
                this.blinkTimer = (this.blinkTimer + 1) % 20;
                // The blink timer cycles through 0 to 19, so each arrow drifts outward by 0 to 3
                // pixels, moving one pixel every 5 frames.
                offset = GameUtil.fontHeight - GameResources.fontImage.getHeight() >> 1;
                GameUtil.drawImage(graphics, GameResources.fontImage, 0, x + 8 - this.blinkTimer / 5, barY + offset, 0x14);
                GameUtil.drawImage(graphics, GameResources.fontImage, 2, x + this.width - GameResources.fontImage.getWidth() - 4 - 4 + this.blinkTimer / 5, barY + offset, 0x14);
            }
        }
        if(this.selectedItem != null) {
            int columnX = this.statsX;
            rowY = this.statsY;
            
            // Vertically centres the digit strip against the stat icons; the same offset is reused
            // on all three rows.
            offset = Game.getImage(30).getHeight() - GameResources.bgImage.getHeight() >> 1;
            GameUtil.drawImageWidth(graphics, Game.getImage(30), columnX, rowY, 0x14);
            columnX += Game.getImage(30).getWidth() + 2;
            GameUtil.drawNumber(graphics, GameResources.bgImage, GameResources.bgGlyphWidth, this.selectedItem.getId(), columnX, rowY + offset, 0x14);
            columnX = this.statsX;
            rowY += Game.getImage(30).getHeight() + 2;
            GameUtil.drawImageWidth(graphics, Game.getImage(31), columnX, rowY, 0x14);
            columnX += Game.getImage(31).getWidth() + 2;
            GameUtil.drawNumber(graphics, GameResources.bgImage, GameResources.bgGlyphWidth, this.selectedItem.getRow(), columnX, rowY + offset, 0x14);
            columnX = this.statsX;
            rowY += Game.getImage(31).getHeight() + 2;
            GameUtil.drawImageWidth(graphics, Game.getImage(22), columnX, rowY, 0x14);
            columnX += Game.getImage(22).getWidth() + 2;
            // Values of getCol() outside 0 to 3 draw only the label icon, with no value icon
            // beside it.
            switch(this.selectedItem.getCol()) {
                case 0:
                    GameUtil.drawImageWidth(graphics, Game.getImage(23), columnX, rowY, 0x14);
                    break;
                case 1:
                    GameUtil.drawImageWidth(graphics, Game.getImage(24), columnX, rowY, 0x14);
                    break;
                case 2:
                    GameUtil.drawImageWidth(graphics, Game.getImage(25), columnX, rowY, 0x14);
                    break;
                case 3:
                    GameUtil.drawImageWidth(graphics, Game.getImage(26), columnX, rowY, 0x14);
            }
        }
        
        if (this.previewSprite != null) {
            this.previewSprite.draw(graphics, this.previewX, this.previewY);
            // The frame is advanced after drawing, so the animation speed is tied to the paint
            // rate.
            this.previewSprite.update();
        }
    }

    /**
     * Key -7 restores the player's saved outfit frames and returns true to close the picker; keys 52 and 54
     * step backwards and forwards with wrap-around.
     */
    public final boolean onKey(int keyCode, int extra) {
        switch(keyCode) {
            case -7:
                Game.instance.player.setWeaponFrame(this.savedWeaponFrame);
                // The weapon frame is restored first, unlike the order in which the frames were
                // saved.
                Game.instance.player.setWeaponTopFrame(this.savedWeaponTopFrame);
                Game.instance.player.setBodyFrame(this.savedBodyFrame);
                return true;
            case 52:
                // Adding itemCount keeps the result non-negative, for example (0 - 1 + 5) % 5 = 4.
                // With no items there is nothing to step through.
                if(this.itemCount == 0) {
                    break;
                }
                this.selectedIndex = (this.selectedIndex - 1 + this.itemCount) % this.itemCount;
                this.loadPreview();
                break;
            case 54:
                if(this.itemCount == 0) {
                    break;
                }
                this.selectedIndex = (this.selectedIndex + 1 + this.itemCount) % this.itemCount;
                this.loadPreview();
        }
        return false;
    }

    /**
     * Rebuilds selectedItem and previewSprite from selectedIndex; an index out of range clears
     * both and sets the panel target to null.
     */
    private void loadPreview() {
        this.selectedItem = null;
        if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            this.selectedItem = (ObjectState)this.items.elementAt(this.selectedIndex);
        }
        this.previewSprite = null;
        if(this.selectedItem != null) {
            EquipmentLook look = null;
            if(!this.selectedItem.isActive() && this.selectedItem.kind != 5) {
                SpriteAnimation animationSet;
                byte direction;
                if((direction = this.selectedItem.getDirection()) > 0) {
                    // The resource name is "r" followed by the X position, with "_" and the
                    // direction appended only when the direction is positive.
                    animationSet = SpriteAnimation.load("r" + this.selectedItem.getAnimationId() + "_" + direction);
                } else {
                    animationSet = SpriteAnimation.load("r" + this.selectedItem.getAnimationId());
                }
                if(animationSet != null) {
                    this.previewSprite = animationSet.selectAnimation(0, false);
                }
            } else {
                // Active items and items of kind 5 are drawn from the shared "rpic" look instead
                // of their own sprite; active ones use weapon animation 0 and the rest body animation 1.
                look = new EquipmentLook();
                look.setText("rpic");
                look.loadResource();
                if(this.selectedItem.isActive()) {
                    byte direction = this.selectedItem.getDirection();
                    byte status = this.selectedItem.getStatus();
                    look.setWeaponTop(direction);
                    look.setWeapon(status);
                    this.previewSprite = look.getResource().selectAnimation(0, false);
                } else {
                    look.setBody(this.selectedItem.getDirection());
                    this.previewSprite = look.getResource().selectAnimation(1, false);
                }
            }
        }
        if(this.detailPanel != null) {
            this.detailPanel.setTarget((Object) this.selectedItem);
        }
    }

    /**
     * Clears the items vector in place, which also empties the caller's elements only if they
     * share it; here it is a private filtered copy.
     */
    public final void reset() {
        super.reset();
        if(this.detailPanel != null) {
            this.detailPanel.reset();
            this.detailPanel = null;
        }
        if(this.items != null) {
            this.items.removeAllElements();
            this.items = null;
        }
        this.selectedItem = null;
        this.previewSprite = null;
    }
}
