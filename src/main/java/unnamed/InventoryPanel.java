/*
 * A two-tab shop screen: the first tab lists items resolved from the ids given at construction,
 * for buying, and the second lists the party's own bag, for selling. init builds four children (a
 * tab carousel, an item grid, a detail view and a name tooltip), and must run before paint or
 * onKey. onKey moves focus between the tab bar (state 0) and the grid (activeState), and
 * refreshItems rebuilds the grid whenever the tab changes. Confirming an item either runs a
 * blocking quantity prompt that draws and reads keys itself, or shows a yes/no box; buy or sell
 * then moves the gold and items. The selected field is shared by paint, onKey and selectedItem,
 * and selectedItem keeps it in step with the grid cursor.
 */
package unnamed;

import java.util.Vector;

import game.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryPanel extends Widget {

	/**
	 * Tab selector; its selected index is copied into mode on left and right keys.
	 */
	private ImageCarousel tabs = null;
	/**
	 * Grid of Item2 entries in the buy tab or Slot entries in the sell tab, filled by
	 * refreshItems.
	 */
	private ItemGrid list = null;
	/**
	 * Detail view below the grid; selectedItem passes it the current entry and picks a compare
	 * mode.
	 */
	private ItemView actionBar = null;
	private Tooltip tooltip = null;
	/**
	 * Entry under the grid cursor, or null while the tab bar has focus; either an Item2 (buy tab)
	 * or a Slot (sell tab).
	 */
	private Drawable selected = null;

	/**
	 * Ids of the goods on offer; null leaves the buy tab empty.
	 */
	private int[] itemIds = null;
	
	
	/**
	 * Height of the top banner: banner image 79 plus 12 pixels of padding, set in init.
	 */
	private int headerHeight;
	/**
	 * Index of the current tab: 0 is the buy tab, secondMode the sell tab.
	 */
	private int mode = 0;
	private int spare = 0;
	private int secondMode = 1;

	/**
	 * Focus state: 0 means the tab bar reads keys, activeState means the grid does.
	 */
	private byte state = 0;
	private byte maxCount = 0;
	private byte activeState = 1;

	/**
	 * listY is the top of the gold row under the tabs, and listTop the top of the area where the
	 * grid is centred.
	 */
	private int listY;
	private int listTop;

	/**
	 * The id array is kept as given, not copied.
	 */
	public InventoryPanel(int[] ids) {
		itemIds = ids;
	}

	/**
	 * Lays out the children from this widget's width and height, so both must be set first; the
	 * tab bar starts focused and the grid cursor hidden.
	 */
	public final void init() {
		headerHeight = Game.getImage(79).getHeight() + 12;

		hasFocus = true;
		state = 0;
		tabs = new ImageCarousel(new Image[] { Game.getImage(80),
				Game.getImage(81) });
		tabs.posX = 2;
		// The carousel starts 2 pixels below the banner and fills the body less a 2-pixel inset on
		// each side.
		tabs.posY = headerHeight + 2;
		tabs.width = width - 4;
		tabs.height = height - headerHeight - 4;
		tabs.layout();
		tabs.setState(ImageCarousel.STATE_SELECTED);
		addChild(tabs);

		// Tab strip height of 24 plus a 2-pixel gap gives the gold row; a 14-pixel row with 2
		// pixels above and below it puts listTop 18 pixels lower.
		listY = tabs.posY + 24 + 2;
		listTop = listY + 2 + 14 + 2;

		list = new ItemGrid();
		list.visibleRows = 3;
		// Three rows tall; the grid is centred in the space between listTop and the detail view's
		// top at height - 52. For example, with height 300, listTop 100 and 30 pixels per row,
		// totalHeight is 148, rowsHeight 90 and the offset 29.
		int rowsHeight = list.visibleRows * (list.cellSize + list.cellGap);
		int totalHeight = height - 50 - 2 - listTop;
		int listOffset = (totalHeight - rowsHeight) >> 1;
		list.posX = tabs.posX + 8;
		list.posY = listTop + listOffset;
		list.width = width - 20;
		list.height = rowsHeight;
		list.drawMode = 0;
		list.setCursorVisible(false);
		// The grid is filled before it is attached, using the mode of 0 that the field starts
		// with, so the buy tab shows first.
		refreshItems();
		addChild(list);

		actionBar = new ItemView();
		actionBar.posX = tabs.posX + 2;
		// The detail view takes the bottom 48 pixels above a 2-pixel margin.
		actionBar.posY = height - 50 - 2;
		actionBar.width = width - 8;
		actionBar.height = 48;
		addChild(actionBar);

		tooltip = new Tooltip();
		// The tooltip's height fits one line of text, and its start time begins its first waiting
		// period.
		tooltip.posX = offsetX;
		tooltip.posY = height - 50;
		tooltip.width = width;
		tooltip.height = GameUtil.fontHeight + 8;
		tooltip.loadIcon();
		tooltip.setLastTime(System.currentTimeMillis());
		addChild(tooltip);
	}

	/**
	 * Rebuilds the grid for the current mode and clears selected, because the old entry may no
	 * longer be listed.
	 */
	private void refreshItems() {
		selected = null;
		Vector vector = new Vector(); // build list per selected mode
		// Buy tab: ids that resolve to null are skipped, so the grid can hold fewer entries than
		// itemIds.
		if (mode == 0) {
			if (itemIds != null) {
				int i;
				Item2 item;
				for (i = 0; i < itemIds.length; i++)
					if ((item = GameResources.resolveObject(itemIds[i])) != null)
						vector.addElement(item);
				if (!vector.isEmpty()) {
					int size = vector.size();
					for (i = 0; i < size; i++) {
						item = (Item2) vector.elementAt(i);
						item.setEnabled(true);
					}
				}
			}
		} else if (mode == secondMode) {
			// Sell tab: the grid is handed the inventory Vector itself, so changes to slots show
			// in the grid directly.
			vector = Game.instance.getInventory();
			int i;
			Slot slot;
			if (!vector.isEmpty()) {
				int size = vector.size();
				for (i = 0; i < size; i++) {
					slot = (Slot) vector.elementAt(i);
					slot.unit.setEnabled(true);
				}
			}
			if (!vector.isEmpty()) {
				int size = vector.size();
				for (i = 0; i < size; i++) {
					slot = (Slot) vector.elementAt(i);
					slot.unit.setEnabled(true);
				}
			}
		}
		// In a mode that is neither tab, the new empty Vector clears the grid.
		list.setItems(vector); // replace items in the grid list
	}

	public final void destroy() {
	}

	/**
	 * Draws the background snapshot, the framed body and the banner, then the children, and then
	 * the gold row on top of them so it overlays the carousel.
	 */
	public final void paint(Graphics graphics, int x, int y) {
		// paint the game snapshot behind the panel
		if (Game.instance != null && Game.instance.backgroundImage != null)
			GameUtil.drawImageWidth(graphics, Game.instance.backgroundImage, 0, 0, 20);
		// paint body panel background with border
		FramedWidget.paintBevel(graphics, Palette.paletteBorder,
				x, y + headerHeight, width, height - headerHeight);
		// Inner fill leaves the 2-pixel bevel visible on each side.
		GameUtil.fillRectColor(graphics, 9226386,
				x + 2, y + headerHeight + 2,
				width - 4, height - headerHeight - 4);
		// paint header panel
		FramedWidget.paintBox(graphics, 9226386, x + 1, y + 1, width - 2, headerHeight - 2);
		// Shift binds looser than minus in Java, so this is (width - imageWidth) >> 1, which
		// centres the banner image; imgY likewise centres it vertically.
		int imgX = width - Game.getImage(79).getWidth() >> 1;
		int imgY = headerHeight - Game.getImage(79).getHeight() >> 1;
		GameUtil.drawImageWidth(graphics, Game.getImage(79),
				x + imgX, y + imgY, 20);
		FramedWidget.paintDefaultFrame(graphics, x, y, width, headerHeight);
		FramedWidget.paintFrameImage(graphics, x, y, width, headerHeight);
		paintChildren(graphics, x, y); // paint children (tabs, list, etc.)
		// paint gold amount and the selected item's value
		if (Game.instance != null) { // display gold amount
			// The gold row sits 4 pixels below listY; the icon takes 14 pixels plus a 4-pixel gap,
			// hence the +18 below.
			int iconX = x + 8, rowY = y + listY + 4;
			// Centres the number glyph strip in the 14-pixel icon row, e.g. (14 - 8) >> 1 = 3 for
			// 8-pixel glyphs.
			int iconPad = 14 - GameResources.bgImage.getHeight() >> 1;
			IconCell.drawCellAt(graphics, 1,
					1, iconX, rowY, 20);
			iconX += 18;
			GameUtil.drawNumber(graphics, GameResources.bgImage,
					GameResources.bgGlyphWidth, Game.instance.getGold(), iconX, rowY + iconPad,
					20);
			// The right half of the row labels the selected entry's price with image 27 in the buy
			// tab, or image 28 in the sell tab.
			if (mode == 0) {
				int midX = x + (width >> 1);
				GameUtil.drawImageWidth(graphics, Game.getImage(27),
						midX, rowY, 20);
				if (selected != null && selected instanceof Item2
						&& ((Item2) selected).getPrice() > 0) {
					// In buy mode the number drawn is the selected item's getPrice(), the same value
					// used as the unit price when buying.
					int valueX = midX + (Game.getImage(27).getWidth() + 2);
					GameUtil.drawNumber(graphics, GameResources.bgImage,
							GameResources.bgGlyphWidth, ((Item2) selected).getPrice(),
							valueX, rowY + iconPad, 20);
				}
			} else if (mode == secondMode) {
				int midX = x + (width >> 1);
				GameUtil.drawImageWidth(graphics, Game.getImage(28),
						midX, rowY, 20);
				// The sale value is half the base value, matching the price sell is given; e.g.
				// base 15 shows 7.
				if (selected != null && selected instanceof Slot) {
					int valueX = midX + (Game.getImage(28).getWidth() + 2);
					GameUtil.drawNumber(graphics,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							((Slot) selected).unit.getBaseValue() >> 1,
							valueX, rowY + iconPad,
							20);
				}
			}
		}
	}

	/**
	 * Returns true only for key -7 while the tab bar has focus; every other key, handled or not,
	 * returns false. After any key handling the tooltip is refreshed when due, and then hidden on
	 * any key.
	 */
	public final boolean onKey(int key, int heldKey) {
		boolean handled = false;
		// tab bar has focus
		if (state == 0) {
			// Key codes 50, 52, 53, 54 and 56 are the Canvas digit keys 2, 4, 5, 6 and 8; 42 and
			// 35 are star and pound.
			switch (key) {
				case -7:
					handled = true;
					break;
				// Fire or down on the tab bar hands focus to the grid and shows its cursor, then
				// selectedItem reads the entry under it.
				case -6:
				case 53:
				case 56:
					tabs.setState(ImageCarousel.STATE_IDLE);
					if (list != null) {
						state = activeState; // move focus to the item list
						list.setCursorVisible(true);
						selectedItem();
					}
					break;
				// Changing tab rebuilds the grid straight away, which also clears selected.
				case 52:
					tabs.selectPrevious(); // navigate selector on tab bar
					mode = tabs.getSelected();
					refreshItems();
					break;
				case 54:
					tabs.selectNext(); // navigate selector on tab bar
					mode = tabs.getSelected();
					refreshItems();
					break;
			}
		}
		// item list has focus
		else if (state == activeState)
			if (list != null) {
				// Grid focus: 2/4/6/8 move the cursor, star and pound cycle the detail view, fire
				// confirms, and -7 goes back to the tab bar.
				switch (key) {
					case -7: // return focus to the tab bar
						list.setCursorVisible(false);
						tabs.setState(ImageCarousel.STATE_SELECTED);
						state = 0;
						selectedItem();
						break;

					// Every path out of the labelled confirm block ends at selectedItem below, so
					// the detail view is refreshed after buying, selling or cancelling.
					case -6:
					case 53:
						confirm: {
							if (selected != null) {
								if (mode == 0) { // buying
									Item2 unit;

									if (selected instanceof Item2
											&& (unit = (Item2) selected).getPrice() > 0) {
										// When the bag has no room for the item, a popup is shown
										// and it is not bought.
										if (Game.instance.isFull(unit)) {
											// prepare prompt
											GameUtil.buffer.delete(0, GameUtil.buffer.length());
											GameUtil.buffer.append(TextTable.getText(34));
											GameUtil.buffer.append(TextTable.getText(35));
											GameUtil.buffer.append("!");
											new TextPopup(GameUtil.buffer.toString(), 2000L).run();
										} else if (unit instanceof Item) {
											// Without the gold for one, the quantity prompt is
											// skipped for the message of showLacksGold. Nothing is
											// bought then.
											if (!Game.lacksGold(unit.getPrice())) {
												// limit the quantity by the stack already owned
												Slot owned = Game.instance.findSlot(unit);
												// At most 99 of an item fit in one stack; an owned
												// stack of 95 leaves room for 4.
												int room = 99;

												if (owned != null) {
													if (owned.count >= 99) {
														// prepare prompt
														GameUtil.buffer.delete(0, GameUtil.buffer.length());
														GameUtil.buffer.append(unit.getName());
														GameUtil.buffer.append(TextTable.getText(36));
														GameUtil.buffer.append(TextTable.getText(35));
														GameUtil.buffer.append(", ");
														GameUtil.buffer.append(TextTable.getText(32));
														GameUtil.buffer.append(TextTable.getText(37));
														GameUtil.buffer.append("!");
														new TextPopup(GameUtil.buffer.toString(), 2000L).run();
														break confirm;
													}
													room = 99 - owned.count;
												}
												// The upper bound is how many the gold covers, for
												// example 250 gold at a price of 30 gives 8, limited
												// by room. The lower bound of 1 keeps the prompt
												// usable even when the party cannot afford one.
												int maxQuantity = GameUtil.clamp(
														Game.instance.getGold() / unit.getPrice(),
														room, 1);
												// The top row fits the larger of a 14-pixel icon and
												// a text line plus 4.
												int spriteSize = Math.max(GameUtil.fontHeight + 4, 14);
												// The prompt spans the owner less a frame margin
												// each side and is centred in the owner; its height
												// is the top row, two 18-pixel rows and 8 pixels of
												// insets.
												int popWidth = owner.width
														- (FramedWidget.frameMargin << 1);
												int popHeight = spriteSize + 36 + 8;
												int popX = owner.posX
														+ (owner.width - popWidth) / 2;
												int popY = owner.posY
														+ (owner.height
																- popHeight)
																/ 2;
												GameUtil.buffer.delete(0, GameUtil.buffer.length());
												GameUtil.buffer.append(unit.getName());
												int nameWidth = GameUtil.font.stringWidth(GameUtil.buffer.toString());
												int blockWidth = 14 + 2 + nameWidth;
												int contentWidth = popWidth - 8;
												// The prompt starts at a quantity of one, priced at
												// one unit.
												int quantity = 1;
												int totalPrice = 1 * unit.getPrice();
												int costWidth = priceWidth(totalPrice);
												// The prompt draws straight to the screen graphics
												// and flushes each frame, so it blocks onKey until
												// confirm or -7 leaves it.
												Graphics gfx = GameScreen.graphics;
												// pick buy quantity
												int animGate = 0;
												do {
													// animGate counts 0 to 19, and animGate >> 2 gives a
													// 0 to 4 pixel sway for the arrows.
													animGate = (animGate + 1) % 20;
													long frameTime = System.currentTimeMillis();
													// One key is consumed per frame; with no key, the
													// frame is only redrawn.
													switch (GameScreen.consumeKey()) {
														case -6:
														case 53:
															// A count of 0 is rejected by buy. After a
															// successful buy the loop ends, and Game.unlock below
															// is skipped.
															if (buy(unit, quantity, totalPrice)) {
																// exit prompt
																break confirm;
															}
															break;

														// Up adds ten and down takes ten, bounded through
														// GameUtil.clamp, and the total and its width are
														// recomputed each time.
														case 50:
															quantity = GameUtil.clamp(
																	quantity + 10, maxQuantity,
																	quantity);
															totalPrice = quantity * unit.getPrice();
															costWidth = priceWidth(totalPrice);
															break;

														case 56:
															quantity = GameUtil.clamp(
																	quantity - 10, quantity, 1);
															totalPrice = quantity * unit.getPrice();
															costWidth = priceWidth(totalPrice);
															break;

														// Left and right step by one and wrap: with a
														// maximum of 8, left from 1 gives 8 and right from 8
														// gives 1.
														case 52:
															quantity--;
															if (quantity <= 0)
																quantity = maxQuantity;
															else if (quantity > maxQuantity)
																quantity = 1;
															totalPrice = quantity * unit.getPrice();
															costWidth = priceWidth(totalPrice);
															break;

														case 54:
															quantity++;
															if (quantity <= 0)
																quantity = maxQuantity;
															else if (quantity > maxQuantity)
																quantity = 1;
															totalPrice = quantity * unit.getPrice();
															costWidth = priceWidth(totalPrice);
															break;

														// -7 leaves the prompt without buying.
														case -7:
															break confirm;
													}
													// render quantity panel
													FramedWidget.paintBox(gfx, 16449448, popX, popY, popWidth, popHeight);
													final int inset = 4;
													int itemY = popY + inset;
													FramedWidget.paintBox(gfx, 9226386, popX, itemY, popWidth, spriteSize);
													// The icon and name block is centred in the content
													// width, and the name is drawn 16 pixels (14 icon
													// plus 2 gap) to the right of the icon.
													int xOffset = contentWidth - blockWidth >> 1;
													IconCell.drawSprite(gfx, unit, popX + xOffset,
															itemY + (spriteSize - 14 >> 1), 20);
													xOffset += 14 + 2;
													int nameY = spriteSize - GameUtil.fontHeight >> 1;
													GameUtil.drawOutlinedText(gfx, Palette.paletteButton[0],
															Palette.paletteButton[1],
															unit.getName(),
															popX + xOffset, itemY + nameY,
															20);
													itemY += spriteSize;
													// priceWidth includes the 16 pixels of the coin icon
													// and gap, so the icon and digits are centred
													// together.
													int shopOffset = contentWidth - costWidth >> 1;
													IconCell.drawCellAt(gfx, 1,
															1,
															popX + shopOffset, itemY + 2, 20);
													shopOffset += 14 + 2;
													// Centres the digits in the 18-pixel price row.
													int shopY = 18 - GameResources.bgImage.getHeight() >> 1;
													GameUtil.drawNumber(gfx,
															GameResources.bgImage,
															GameResources.bgGlyphWidth, totalPrice,
															popX + shopOffset, itemY + shopY,
															20);
													itemY += 18;
													FramedWidget.paintBox(gfx, 9226386,
															popX, itemY, popWidth,
															18);
													int selY = 18 - GameResources.bgImage.getHeight() >> 1;
													// The quantity is centred using digitCount times
													// GameResources.bgGlyphWidth, which serves as the
													// per-digit width.
													int selOffset = popWidth
															- GameUtil.digitCount(quantity)
																	* GameResources.bgGlyphWidth
															>> 1;
													// The quantity uses the buttonImage glyphs, spaced
													// by the same bgGlyphWidth.
													GameUtil.drawNumber(gfx,
															GameResources.buttonImage,
															GameResources.bgGlyphWidth,
															quantity, popX + selOffset,
															itemY + selY, 20);
													FramedWidget.paintBorder(gfx,
															Palette.paletteBorder, popX, popY, popWidth,
															popHeight);
													// Glyph frames 0 and 2 of fontImage are drawn on the
													// left and right of the quantity row, swaying
													// outward by animGate >> 2.
													int arrowY = 18 - GameResources.fontImage.getHeight() >> 1;
													GameUtil.drawImage(gfx, GameResources.fontImage,
															0,
															popX + inset + 5
																	- (animGate >> 2),
															itemY + arrowY, 20);
													GameUtil.drawImage(
															gfx,
															GameResources.fontImage, 2,
															popX + popWidth - inset
																	- GameResources.fontImage.getWidth() - 5
																	+ (animGate >> 2),
															itemY + arrowY, 20);
													// Targets about 83 ms per frame; a frame that took
													// 30 ms sleeps 53 ms, and a slow frame still sleeps
													// at least 5 ms.
													GameScreen.instance.flushGraphics();
													frameTime = 83L - (System.currentTimeMillis() - frameTime);
													GameUtil.sleep(Math.max(5L, frameTime));
												} while (true);
											}
											// This is reached only without the gold for one. Every
											// other path exits through break confirm.
											Game.showLacksGold(unit.getPrice());
										} else if (unit instanceof Weapon
												|| unit instanceof RecordItem
												|| unit instanceof Animal) {
											// Weapons, record items and animals are bought singly
											// after a yes/no box, with nothing bought when gold is
											// short.
											if (Game.lacksGold(unit.getPrice())) {
												Game.showLacksGold(unit.getPrice());
											} else {
												// Text 37 is the confirm option and text 4 the
												// other; the buy happens only when choice mode is 0
												// and the chosen text equals text 37.
												String[] texts = new String[] {
														TextTable.getText(37),
														TextTable.getText(4) };
												PagedTextBox choice = new PagedTextBox(
														texts, 4, 1, true);
												choice.run();
												String text = null;
												if (choice.getMode() == 0
														&& (text = choice.getSelectedText())
																.equals(TextTable.getText(37))) {
													buy(unit, 1, unit.getPrice());
												}
											}
										}
									}
								} else if (mode == secondMode) { // selling
									// Only a slot whose item is sellable reaches the popup or
									// prompt below; others fall through to selectedItem.
									Item2 unit;
									if (selected instanceof Slot
											&& (unit = ((Slot) selected).unit)
													.isSellable()) {
										// Selling is refused while the gold is at its largest value.
										if (Game.instance.isGoldFull()) {
											// prepare message
											GameUtil.buffer.delete(0, GameUtil.buffer.length());
											GameUtil.buffer.append(TextTable.getText(38));
											GameUtil.buffer.append(TextTable.getText(35));
											GameUtil.buffer.append("!");
											new TextPopup(GameUtil.buffer.toString(), 2000L).run();
										} else if (unit instanceof Item) {
											if (selected != null && selected instanceof Slot) {
												// The sell quantity is capped by the stack size,
												// with no room check.
												int maxQuantity = ((Slot) selected).count;
												int spriteSize = Math.max(GameUtil.fontHeight + 4, 14);
												int popWidth = owner.width
														- (FramedWidget.frameMargin << 1);
												int popHeight = spriteSize + 36 + 8;
												int popX = owner.posX
														+ (owner.width - popWidth) / 2;
												int popY = owner.posY
														+ (owner.height
																- popHeight)
																/ 2;
												GameUtil.buffer.delete(0, GameUtil.buffer.length());
												GameUtil.buffer.append(((Slot) selected).getName());
												int nameWidth = GameUtil.font.stringWidth(GameUtil.buffer.toString());
												int blockWidth = 14 + 2 + nameWidth;
												int contentWidth = popWidth - 8;
												// initialize sell quantity
												int amount = 1;
												// The price is half the base value for each item, here
												// and in the steps below.
												int money = ((Slot) selected).unit.getBaseValue() / 2;
												// Integer division floors the unit price, e.g. base
												// 15 sells for 7 each.
												int shopPrice = 1 * money;
												int costWidth = priceWidth(shopPrice);
												Graphics gfx = GameScreen.graphics;
												// pick sell quantity
												int ticks = 0;
												// Same frame loop as the buy prompt, with amount and
												// shopPrice in place of quantity and totalPrice.
												do {
													ticks = (ticks + 1) % 20;
													long frameTime = System.currentTimeMillis();
													switch (GameScreen.consumeKey()) {
														case -6:
														case 53:
															if (sell((Slot) selected, amount, shopPrice)) {
																// exit prompt
																break confirm;
															}
															break;

														case 50:
															amount = GameUtil.clamp(
																	amount + 10, maxQuantity,
																	amount);
															// The total is re-derived from the base value on
															// every step, not from the money local.
															shopPrice = amount * (((Slot) selected).unit.getBaseValue() / 2);
															costWidth = priceWidth(shopPrice);
															break;

														case 56:
															amount = GameUtil.clamp(
																	amount - 10, amount, 1);
															shopPrice = amount * (((Slot) selected).unit.getBaseValue() / 2);
															costWidth = priceWidth(shopPrice);
															break;

														// Left and right wrap between 1 and the stack size,
														// as in the buy prompt.
														case 52:
															amount--;
															if (amount <= 0)
																amount = maxQuantity;
															else if (amount > maxQuantity)
																amount = 1;
															shopPrice = amount * (((Slot) selected).unit.getBaseValue() / 2);
															costWidth = priceWidth(shopPrice);
															break;

														case 54:
															amount++;
															if (amount <= 0)
																amount = maxQuantity;
															else if (amount > maxQuantity)
																amount = 1;
															shopPrice = amount * (((Slot) selected).unit.getBaseValue() / 2);
															costWidth = priceWidth(shopPrice);
															break;

														// -7 closes the prompt with no sale.
														case -7:
															break confirm;
													}
													// render quantity panel
													FramedWidget.paintBox(gfx, 16449448, popX, popY, popWidth, popHeight);
													final int inset = 4;
													int itemY = popY + inset;
													FramedWidget.paintBox(gfx, 9226386, popX, itemY, popWidth, spriteSize);
													int xOffset = contentWidth - blockWidth >> 1;
													IconCell.drawSprite(gfx,
															((Slot) selected).unit,
															popX + xOffset,
															itemY + (spriteSize - 14 >> 1),
															20);
													xOffset += 14 + 2;
													int nameY = spriteSize - GameUtil.fontHeight >> 1;
													GameUtil.drawOutlinedText(
															gfx,
															Palette.paletteButton[0],
															Palette.paletteButton[1],
															((Slot) selected).getName(),
															popX + xOffset,
															itemY + nameY, 20);
													itemY += spriteSize;
													int shopOffset = contentWidth - costWidth >> 1;
													IconCell.drawCellAt(gfx,
															1,
															1,
															popX + shopOffset, itemY + 2,
															20);
													shopOffset += 14 + 2;
													int shopY = 18 - GameResources.bgImage.getHeight() >> 1;
													GameUtil.drawNumber(gfx,
															GameResources.bgImage,
															GameResources.bgGlyphWidth, shopPrice,
															popX + shopOffset, itemY + shopY,
															20);
													itemY += 18;
													FramedWidget.paintBox(gfx, 9226386,
															popX, itemY, popWidth, 18);
													int selY = 18 - GameResources.bgImage.getHeight() >> 1;
													int selOffset = popWidth
															- GameUtil.digitCount(amount)
																	* GameResources.bgGlyphWidth
															>> 1;
													GameUtil.drawNumber(gfx,
															GameResources.buttonImage,
															GameResources.bgGlyphWidth,
															amount,
															popX + selOffset,
															itemY + selY, 20);
													FramedWidget.paintBorder(
															gfx,
															Palette.paletteBorder,
															popX, popY, popWidth,
															popHeight);
													int arrowY = 18 - GameResources.fontImage.getHeight() >> 1;
													// animated arrows beside the quantity
													GameUtil.drawImage(
															gfx,
															GameResources.fontImage, 0,
															popX + inset + 5
																	- (ticks >> 2),
															itemY + arrowY, 20);
													GameUtil.drawImage(
															gfx,
															GameResources.fontImage,
															2,
															popX + popWidth - inset
																	- GameResources.fontImage.getWidth() - 5
																	+ (ticks >> 2),
															itemY + arrowY, 20);
													GameScreen.instance.flushGraphics();
													frameTime = 83L - (System.currentTimeMillis() - frameTime);
													GameUtil.sleep(Math.max(5L, frameTime));
												} while (true);
											}
										} else if (unit instanceof Weapon
												|| unit instanceof RecordItem
												|| unit instanceof Animal
												|| unit instanceof Creature) {
											// Weapons, record items, animals and creatures sell
											// one at a time for half base value after a yes/no box
											// using text 42.
											String[] names = new String[] {
													TextTable.getText(42),
													TextTable.getText(4) };
											PagedTextBox choice = new PagedTextBox(
													names, 4, 1, true);
											choice.run();
											String text = null;
											if (choice.getMode() == 0
													&& (text = choice.getSelectedText())
															.equals(TextTable.getText(42))) {
												sell((Slot) selected, 1,
														unit.getBaseValue() / 2);
											}
										}
									}
								}
							}
						}
						// Re-reads the cursor entry after any buy, sale or cancel, so selected and
						// the detail view match the grid.
						selectedItem();
						break;
					case 42:
						if (actionBar.isActionMode())
							actionBar.selectPrevious();
						break;

					case 35:
						if (actionBar.isActionMode())
							actionBar.selectNext();
						break;

					// Moving up from the top row hides the grid cursor; that is taken as leaving
					// the grid, so focus returns to the tab bar and the cursor is reset.
					case 50:
						list.moveUp();
						if (!list.isCursorVisible()) {
							state = 0;
							tabs.setState(ImageCarousel.STATE_SELECTED);
							list.resetCursor();
						}
						selectedItem();
						break;

					case 52:
						list.moveLeft();
						selectedItem();
						break;

					case 54:
						list.moveRight();
						selectedItem();
						break;

					case 56:
						list.moveDown();
						selectedItem();
						break;
				}
			}
		// One timestamp serves both the due check and the reset below.
		long idle = System.currentTimeMillis();
		// refresh the tooltip when it is due
		if (tooltip.isDue(idle)) {
			// Restarting the timer spaces tooltip refreshes by the tooltip's own interval.
			tooltip.setLastTime(idle);
			int x, y, tooltipWidth;
			x = 0;
			y = 0;
			// With no selection the tooltip is hidden; otherwise it shows the entry's name next to
			// the grid cursor.
			if (tooltip != null && list != null) {
				if (selected == null) { // hide tooltip window
					tooltip.setText(null);
					tooltip.setVisible(false);
				} else {
					String text = null;
					if (selected instanceof Slot)
						text = ((Slot) selected).unit.getName();
					else if (selected instanceof Item2)
						text = ((Item2) selected).getName();
					// show the selected item's name
					tooltip.setText(text);
					tooltip.setVisible(true);
					// Width is the text width plus 12 pixels of padding.
					tooltipWidth = GameUtil.font.stringWidth(text) + 12;
					x = list.cursorX(); // position next to the cursor
					y = list.cursorY();
					// A tooltip that would pass the right screen edge is moved left so its right
					// side lines up with the cursor cell, but never left of offsetX.
					if (x + tooltipWidth >= offsetX + GameScreen.frameWidth) {
						x = Math.max(x - tooltipWidth + list.cellSize, offsetX);
					}
					// Rows below the third get the tooltip above the cursor; upper rows get it
					// below.
					if (list.cursorRow() > 2) {
						y -= GameUtil.fontHeight + 4;
					} else {
						y += GameUtil.fontHeight;
					}
					tooltip.setPosition(x, y);
				}
			}
		}
		// any key hides the tooltip
		if (key != 0 || heldKey != 0) {
			// Any pressed or held key restarts the timer and hides the tooltip, even one shown
			// earlier in this call, so it appears only after a quiet interval.
			tooltip.setLastTime(idle);
			tooltip.setVisible(false);
		}
		// Only -7 on the tab bar reports the key as consumed.
		return handled;
	}

	/**
	 * Adds cost to gold, takes count from the slot and shows a popup; returns false only for a
	 * count of 0, which leaves gold and slot unchanged.
	 */
	private boolean sell(Slot slot, int count, int cost) {
		if (count == 0)
			return false;
		// The stack size is read before the removal, so the comparison uses the size before it.
		int countBefore = slot.count;
		// receive the sale price
		Game.instance.addGold(cost);
		// remove the sold items from this slot; the grid lists the bag itself, so a slot sold out
		// leaves the bag once, below
		slot.count -= count;
		// whole stack sold
		if (countBefore == count) {
			// When the whole stack was sold, the grid entry under the cursor is cleared.
			list.clearCurrent();
		}
		// prepare message
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		GameUtil.buffer.append(slot.unit.getName()); // item name
		GameUtil.buffer.append(" x");
		GameUtil.buffer.append(count); // quantity
		GameUtil.buffer.append(" ");
		GameUtil.buffer.append(TextTable.getText(42));
		GameUtil.buffer.append(TextTable.getText(40));
		GameUtil.buffer.append("! ");
		new TextPopup(GameUtil.buffer.toString(), 2000L).run();
		return true;
	}

	/**
	 * Pixel width of a price block: digits times glyph width, plus 16 for the 14-pixel coin icon
	 * and 2-pixel gap; three digits at width 6 give 34.
	 */
	private static int priceWidth(int price) {
		int n = GameUtil.digitCount(price)
				* GameResources.bgGlyphWidth;
		n += 16;
		return n;
	}

	/**
	 * Takes cost from gold, adds count copies of the item and shows a popup; returns false for a
	 * count of 0 without charging.
	 */
	private static boolean buy(Item2 unit, int count, int cost) {
		if (count == 0)
			return false;
		// The charge is the total the caller computed, not recomputed from the unit price.
		Game.instance.addGold(-cost); // pay the price
		// unwrap the item before giving it
		Item2 item = unit;
		// A Weapon or an Animal is given as a new copy of its definition, without the
		// upgrades of the shop's copy.
		if (item instanceof Weapon) {
			item = Weapon.create(((Weapon) unit).getItem());
		}
		if (item instanceof Animal) {
			item = Animal.create(((Animal) item).getItem());
		}
		// The bag receives the copy for weapons and animals, and the listed object itself
		// otherwise.
		Game.instance.addItem(item, count);
		// prepare message
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		GameUtil.buffer.append(TextTable.getText(37));
		GameUtil.buffer.append(TextTable.getText(40));
		GameUtil.buffer.append("!");
		new TextPopup(GameUtil.buffer.toString(), 2000L).run();
		return true;
	}

	/**
	 * Sets selected from the grid cursor, or to null when the cursor is hidden, and updates the
	 * detail view. Only a Slot's item picks a mode: weapons and animals compare against player
	 * slots 0 and 1, and creatures show actions; other entries keep the previous mode.
	 */
	private Drawable selectedItem() {
		selected = null;
		if (list != null && list.isCursorVisible())
			selected = list.currentItem();
		// setTarget runs even with a null selection, clearing the view's target.
		if (actionBar != null) { // stats panel selected item info
			actionBar.setTarget(selected);
			Item2 item = null;
			if (selected instanceof Slot)
				item = ((Slot) selected).unit;
			if (item instanceof Weapon) {
				actionBar.mode = ItemView.MODE_WEAPON_COMPARE;
				actionBar.setDetail(Game.instance.player.getSlot(0), null);
			} else if (item instanceof Animal) {
				actionBar.mode = ItemView.MODE_ANIMAL_COMPARE;
				actionBar.setDetail(Game.instance.player.getSlot(1), null);
			} else if (item instanceof Creature) {
				actionBar.mode = ItemView.MODE_ACTIONS;
			}
		}
		return selected;
	}

	public final void reset() {
		// Children are reset and dropped, so init must run again before onKey, which reads the
		// tooltip on every call.
		super.reset();
		if (tabs != null) {
			tabs.reset();
			tabs = null;
		}
		if (list != null) {
			list.reset();
			list = null;
		}
		if (actionBar != null) {
			actionBar.reset();
			actionBar = null;
		}
		if (tooltip != null) {
			tooltip.reset();
			tooltip = null;
		}
		selected = null;
		itemIds = null;
	}
}
