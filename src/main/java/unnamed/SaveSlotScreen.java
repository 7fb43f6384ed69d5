/*
 * A load and save screen that lists slot sprites in a ScrollMenu and acts on the chosen slot. Keys
 * 2 and 8 move the selection, and key 5 either loads the slot's record 2 into
 * MainMenuScreen.savedGame or saves the current game into it, asking first when that would replace
 * existing data. saveGame writes a 50 by 50 thumbnail sprite as record 1 and the game snapshot as
 * record 2 to one of two record stores. After a successful load or save, the key handler sets
 * TabMenu.locked and returns true.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Save and load slot screen; MODE_LOAD (0) loads the chosen slot and MODE_SAVE (1) saves
 * into it.
 */
public final class SaveSlotScreen extends Widget implements Tables {
    private ScrollMenu layout;
    private Sprite[] slots;
    /**
     * A static thumbnail buffer shared by saveGame and cleared by clearPixels and reset.
     */
    private static int[] pixels;
    public static byte MODE_LOAD;
    public static byte MODE_SAVE;
    private byte mode;

    public SaveSlotScreen(final int mode, final String title) {
        super(title);
        this.layout = null;
        this.slots = null;
        this.mode = 0;
        // The int mode is narrowed to a byte to compare against MODE_LOAD and MODE_SAVE.
        this.mode = (byte)mode;
    }

    @Override
    public final void init() {
        // The slots come from ScrollMenu.createDefaultItems, where a null entry marks an empty
        // slot; the menu is inset 4 pixels on each side.
        this.slots = ScrollMenu.createDefaultItems();
        (this.layout = new ScrollMenu(this.slots)).setBounds(4, 4, super.width - 8, super.height - 8);
        this.addChild(this.layout);
    }

    @Override
    public final void destroy() {
        this.reset();
    }

    public final void paint(final Graphics graphics, final int x, final int y) {
        // The border is painted after the children so it stays on top of the menu.
        FramedWidget.paintBox(graphics, 9226386, x, y, super.width, super.height);
        super.paintChildren(graphics, x, y);
        FramedWidget.paintBorder(graphics, Palette.paletteBorder, x, y, super.width, super.height);
    }

    @Override
    public final boolean onKey(final int keyCode, final int heldKey) {
        if (keyCode == Canvas.KEY_NUM2) {
            this.layout.selectPrevious();
        }
        else if (keyCode == Canvas.KEY_NUM8) {
            this.layout.selectNext();
        }
        else if (keyCode == Canvas.KEY_NUM5) {
            final int selectedIndex = this.layout.getSelectedIndex();
            boolean done;
            // MODE_LOAD reads the slot's record 2 into MainMenuScreen.savedGame after confirmation;
            // an empty slot shows a message and nothing changes.
            if (this.mode == SaveSlotScreen.MODE_LOAD) {
                if (this.slots[selectedIndex] == null) {
                    GameUtil.buffer.delete(0, GameUtil.buffer.length());
                    GameUtil.buffer.append(TextTable.getText(16));
                    GameUtil.buffer.append(TextTable.getText(6));
                    GameUtil.buffer.append("!");
                    new TextPopup(GameUtil.buffer.toString(), -1L).run();
                    done = false;
                }
                else {
                    // The load goes ahead only when the prompt ends with mode 0 and the chosen
                    // text equals text 7; any other answer leaves savedGame unchanged.
                    final String[] loadChoices = { TextTable.getText(7), TextTable.getText(4) };
                    final PagedTextBox loadPrompt = new PagedTextBox(loadChoices, 4, 1, true);
                    loadPrompt.run();
                    if (loadPrompt.getMode() == 0) {
                        final String answer = loadPrompt.getSelectedText();
                        if (TextTable.getText(7).equals(answer)) {
                            MainMenuScreen.savedGame = null;
                            // Slot 1 uses the store arpg2_d1 and every other index uses arpg2_d0,
                            // the same mapping saveGame uses.
                            final String storeName = (selectedIndex == 1) ? "arpg2_d1" : "arpg2_d0";
                            MainMenuScreen.savedGame = GameUtil.readRecord(storeName, 2);
                            done = true;
                        }
                        else {
                            done = false;
                        }
                    }
                    else {
                        done = false;
                    }
                }
            }
            else if (this.mode == SaveSlotScreen.MODE_SAVE) {
                // An empty slot is saved without asking; an occupied slot first asks for
                // confirmation with text 5.
                if (this.slots[selectedIndex] == null) {
                    done = this.saveSlot(selectedIndex);
                }
                else {
                    final String[] overwriteChoices = { TextTable.getText(5), TextTable.getText(4) };
                    final PagedTextBox overwritePrompt = new PagedTextBox(overwriteChoices, 4, 1, true);
                    overwritePrompt.run();
                    if (overwritePrompt.getMode() == 0) {
                        final String answer = overwritePrompt.getSelectedText();
                        if (TextTable.getText(5).equals(answer)) {
                            done = this.saveSlot(selectedIndex);
                        }
                        else {
                            done = false;
                        }
                    }
                    else {
                        done = false;
                    }
                }
            }
            else {
                done = false;
            }
            // Only a completed load or save locks the tab menu and reports the key as handled;
            // every other path returns false.
            if (done) {
                TabMenu.locked = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Writes record 1 as a thumbnail sprite and record 2 as the full snapshot into the store
     * chosen by slot; fails only when no game data is loaded.
     */
    public static boolean saveGame(final int slot) {
        if (Game.instance == null) {
            return false;
        }
        // Slot 1 selects the second store, and any other value falls back to the first.
        final String storeName = (slot == 1) ? "arpg2_d1" : "arpg2_d0";
        final boolean secondSlot = slot == 1;
        // A thumbnail the game already holds is reused; otherwise one is cut from the background
        // image around the player.
        if (Game.instance.thumbnail != null) {
            SaveSlotScreen.pixels = Game.instance.thumbnail;
        }
        else {
            SaveSlotScreen.pixels = grabPixels(Game.instance.backgroundImage, Game.instance.player, Game.instance.stage);
        }
        // createRGBImage reads 50 * 50 = 2500 ints, which matches the size of the array grabPixels
        // returns.
        final Image rgbImage = Image.createRGBImage(SaveSlotScreen.pixels, 50, 50, false);
        // Record 1 holds the thumbnail image together with player stat 0, the current date parts
        // and the slot flag.
        GameUtil.saveRecordAt(storeName, new Sprite(rgbImage, Game.instance.player.getStat(0), GameUtil.currentDateParts(), secondSlot).toBytes(), 1);
        final PlayerCharacter player = Game.instance.player;
        // Each save adds one to the save count, capped at 9999 and floored at 0.
        player.saveCount = (short) GameUtil.clamp(++player.saveCount, 9999, 0);
        // Item 37 is granted once, when the player lacks it and the count reaches the value its
        // getDefense returns.
        if (!player.hasFlag(37)) {
            final ItemInfo character = GameResources.getCharacter(37);
            if (character != null && player.saveCount >= character.getDefense()) {
                Game.instance.unlockAchievement(character);
            }
        }
        // The game screen is redrawn before the snapshot is written.
        Game.instance.redraw();
        GameUtil.saveRecordAt(storeName, Game.instance.snapshot().toBytes(), 2);
        // Once the write has run, saveExists is set and true is returned; the record writes give
        // saveGame no way to report failure.
        Settings.saveExists = true;
        return true;
    }

    /**
     * After a save, the slot sprites are rebuilt and passed to the menu so the new thumbnail
     * shows, and then a popup built from texts 6 and 40 is shown. A failed save shows nothing.
     */
    private boolean saveSlot(final int slot) {
        if (saveGame(slot)) {
            this.slots = ScrollMenu.createDefaultItems();
            this.layout.setItems(this.slots);
            GameUtil.buffer.delete(0, GameUtil.buffer.length());
            GameUtil.buffer.append(TextTable.getText(6));
            GameUtil.buffer.append(TextTable.getText(40));
            GameUtil.buffer.append("!");
            new TextPopup(GameUtil.buffer.toString(), -1L).run();
            return true;
        }
        return false;
    }

    // copies a 50x50 area of the map image around the player
    public static int[] grabPixels(final Image image, final PlayerCharacter playerCharacter, final TileMap tileMap) {
        final int[] argb = new int[2500];
        if (image != null && playerCharacter != null && tileMap != null) {
            // The player's screen position (map position minus scroll plus map offset, with a
            // further 12 on x) is moved back 25 pixels so the 50 by 50 area is centred on it.
            final int left = playerCharacter.posX - tileMap.scrollX + 12 + tileMap.offsetX - 25;
            final int top = playerCharacter.posY - tileMap.scrollY + tileMap.offsetY - 25;
            // The corner is clamped into the image: for example, with an image 176 wide, left -10
            // becomes 0 and left 150 becomes 126. When any argument is null, the array is returned
            // with its default zeros.
            image.getRGB(argb, 0, 50, Math.min(Math.max(left, 0), image.getWidth() - 50), Math.min(Math.max(top, 0), image.getHeight() - 50), 50, 50);
        }
        return argb;
    }

    public static void clearPixels() {
        SaveSlotScreen.pixels = null;
    }

    /**
     * Releases the slot images and drops the menu and the shared pixel buffer, so init must run
     * again before the screen is used.
     */
    @Override
    public final void reset() {
        if (this.layout != null) {
            this.layout.reset();
        }
        this.layout = null;
        if (this.slots != null) {
            for (int i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] != null) {
                    this.slots[i].clearImage();
                }
            }
        }
        this.slots = null;
        SaveSlotScreen.pixels = null;
    }

    static {
        // The constants are 0 and 1, and the constructor's mode argument is compared against them.
        SaveSlotScreen.MODE_LOAD = 0;
        SaveSlotScreen.MODE_SAVE = 1;
    }
}
