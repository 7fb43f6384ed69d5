/*
 * Runs an inventory screen: a four-page image carousel picks which kinds of slot fill a scrolling
 * item grid, while an info panel and a name tooltip describe the grid entry under the cursor. init
 * builds the children and fills the grid, and must run before onKey, which dereferences them; keys
 * do nothing until setFocus. onKey sends each key either to the carousel or to the grid, depending
 * on inCarousel. The grid's select key opens a menu that equips the selected slot, uses it, or
 * makes a product from it. updateSelection keeps selected and the info panel in step after every
 * move.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

public final class BattleScreen extends Widget {
	private ItemGrid itemGrid = null;
	private ImageCarousel carousel = null;
	private ItemView infoPanel = null;
	private Tooltip tooltip = null;
	/**
	 * Grid entry under the cursor, set by updateSelection and by the menu actions; updateSelection
	 * leaves it null while the carousel has the keys.
	 */
	private Drawable selected = null;
	/**
	 * True while keys go to the carousel, false while they go to the grid; setFocus always starts
	 * it true.
	 */
	private boolean inCarousel = false;
	private int page = 0;
	/**
	 * Page indices in the carousel's image order; collectCards maps each one to the slot kinds it
	 * lists.
	 */
	private static int PAGE_ITEMS = 0;
	private static int PAGE_GEAR = 1;
	private static int PAGE_LABELED = 2;
	private static int PAGE_TEXT = 3;

	public BattleScreen() {}

	public BattleScreen(Image icon, Image backImage) {
		this.icon = icon;
		this.backImage = backImage;
	}

	/**
	 * Lays out the children from this widget's width and height, so both must be set first; the
	 * carousel is created before collectCards, which reads its selected page.
	 */
	public final void init() {
		page = 0;
		carousel = new ImageCarousel(new Image[] { Game.getImage(71), Game.getImage(72), Game.getImage(73), Game.getImage(74) });
		carousel.posX = 0;
		carousel.posY = 0;
		carousel.width = width;
		carousel.height = height;
		carousel.layout();
		addChild(carousel);
		itemGrid = new ItemGrid();
		itemGrid.visibleRows = 4;
		int totalGridHeight = itemGrid.visibleRows * (itemGrid.cellSize + itemGrid.cellGap);
		// Vertical space left after the 28-pixel top band and the 50-pixel bottom strip, halved
		// below to centre the grid; with height 240 and a 4x(20+4) grid, (240-50-28-96)>>1 = 33.
		int freeSpace = height - 50 - 28 - totalGridHeight;
		int offsetY = freeSpace >> 1;
		// The grid is inset 8 pixels on each side, hence width - 16.
		itemGrid.posX = 8;
		itemGrid.posY = 28 + offsetY;
		itemGrid.width = width - 16;
		itemGrid.height = totalGridHeight;
		itemGrid.setCursorVisible(false);
		addChild(itemGrid);
		this.infoPanel = new ItemView();
		this.infoPanel.posX = 4;
		// Info panel and tooltip share the 50-pixel bottom strip; the panel's 48-pixel height
		// leaves a 2-pixel gap under it.
		this.infoPanel.posY = height - 50;
		this.infoPanel.width = width - 8;
		this.infoPanel.height = 48;
		this.infoPanel.textColor = 4746854;
		addChild(this.infoPanel);
		tooltip = new Tooltip();
		tooltip.posX = offsetX;
		tooltip.posY = height - 50;
		tooltip.width = width;
		tooltip.height = GameUtil.fontHeight + 8;
		tooltip.loadIcon();
		tooltip.setLastTime(System.currentTimeMillis());
		addChild(tooltip);
		collectCards();
		updateSelection();
	}

	/**
	 * Rebuilds the grid's list for the current page by copying the slots of one or more kinds into
	 * a fresh vector; the gear page concatenates kinds 21, 22 and 6 in that order, and a page
	 * outside 0 to 3 leaves the grid empty.
	 */
	private void collectCards() {
		Vector gathered = new Vector();
		// The carousel page decides which record heads are gathered, so page must be re-read here
		// before branching.
		page = carousel.getSelected();
		if (page == PAGE_ITEMS) {
			Vector items = Game.instance.getSlotsOfKind(1);
			for (int j = items.size(), i = 0; i < j; i++)
				gathered.addElement(items.elementAt(i));
			// getSlotsOfKind gives a new vector each time, so emptying it after copying leaves the
			// bag as it was.
			items.removeAllElements();
		} else if (page == PAGE_GEAR) {
			Vector gear = Game.instance.getSlotsOfKind(21);
			for (int j = gear.size(), i = 0; i < j; i++)
				gathered.addElement(gear.elementAt(i));
			gear = Game.instance.getSlotsOfKind(22);
			for (int j = gear.size(), i = 0; i < j; i++)
				gathered.addElement(gear.elementAt(i));
			gear = Game.instance.getSlotsOfKind(6);
			for (int j = gear.size(), i = 0; i < j; i++)
				gathered.addElement(gear.elementAt(i));
			// Only the last of the three vectors is emptied; each is a new one, so the bag keeps
			// all its slots.
			gear.removeAllElements();
		} else if (page == PAGE_LABELED) {
			Vector labeled = Game.instance.getSlotsOfKind(3);
			for (int j = labeled.size(), i = 0; i < j; i++)
				gathered.addElement(labeled.elementAt(i));
			labeled.removeAllElements();
		} else if (page == PAGE_TEXT) {
			Vector texts = Game.instance.getSlotsOfKind(2);
			for (int j = texts.size(), i = 0; i < j; i++)
				gathered.addElement(texts.elementAt(i));
			texts.removeAllElements();
		}
		// Each gathered slot's unit is enabled again, so it is not drawn greyed in the new hand.
		if (!gathered.isEmpty()) {
			int i;
			int j = gathered.size();
			for (i = 0; i < j; i++)
				((Slot)gathered.elementAt(i)).unit.setEnabled(true);
		}
		// itemGrid is null after destroy or reset, and the gathered list is then dropped.
		if (itemGrid != null)
			itemGrid.setItems(gathered);
	}

	/**
	 * Detaches the children, resets each one and drops the references, so init must run again
	 * before onKey is used.
	 */
	public final void destroy() {
		clearChildren();
		if (carousel != null) {
			carousel.reset();
			carousel = null;
		}
		if (itemGrid != null) {
			itemGrid.reset();
			itemGrid = null;
		}
		if (infoPanel != null) {
			infoPanel.reset();
			infoPanel = null;
		}
		if (tooltip != null) {
			tooltip.reset();
			tooltip = null;
		}
		selected = null;
	}

	/**
	 * The background is filled first so the children paint over it.
	 */
	public final void paint(Graphics g, int offsetX, int offsetY) {
		GameUtil.fillRectColor(g, 4030579, offsetX, offsetY, width, height);
		paintChildren(g, offsetX, offsetY);
	}

	/**
	 * Returns false on every path. 50, 52, 54 and 56 are the MIDP KEY_NUM2, 4, 6 and 8 codes,
	 * which the grid uses for up, left, right and down; 53 (KEY_NUM5) selects.
	 */
	public final boolean onKey(int keyCode, int heldKey) {
		// Keys are ignored until setFocus has activated this screen.
		if (!hasFocus)
			return false;
		// In the carousel, -7 or up hands control back to the owner and drops focus, left and
		// right turn the page and reload the grid, and select or down moves into the grid.
		if (inCarousel) {
			switch (keyCode) {
				case -7:
				case 50:
					if (owner != null)
						owner.setEnabled(true);
					carousel.setState(ImageCarousel.STATE_IDLE);
					hasFocus = false;
					break;
				case 52:
					carousel.selectPrevious();
					page = carousel.getSelected();
					collectCards();
					break;
				case 53:
				case 56:
					carousel.setState(ImageCarousel.STATE_IDLE);
					if (itemGrid != null) {
						inCarousel = false;
						itemGrid.setCursorVisible(true);
						updateSelection();
					}
					break;
				case 54:
					carousel.selectNext();
					page = carousel.getSelected();
					collectCards();
					break;
			}
		} else if (itemGrid != null)
			switch (keyCode) {
				// -7 hides the grid cursor and gives the keys back to the carousel.
				case -7:
					itemGrid.setCursorVisible(false);
					inCarousel = true;
					carousel.setState(ImageCarousel.STATE_SELECTED);
					updateSelection();
					break;
				// 35 and 42 (MIDP KEY_POUND and KEY_STAR) step through the info panel's actions,
				// but only while it is in action mode.
				case 35:
					if (infoPanel.isActionMode()) {
						infoPanel.selectPrevious();
						break;
					}
					break;
				case 42:
					if (infoPanel.isActionMode()) {
						infoPanel.selectNext();
						break;
					}
					break;
				case 50:
					// When moveUp leaves the cursor hidden, focus goes back to the carousel and
					// the grid cursor is reset.
					itemGrid.moveUp();
					if (!itemGrid.isCursorVisible()) {
						inCarousel = true;
						carousel.setState(ImageCarousel.STATE_SELECTED);
						itemGrid.resetCursor();
					}
					updateSelection();
					break;
				case 52:
					itemGrid.moveLeft();
					updateSelection();
					break;
				case 53:
					// leaving this block early still refreshes the selection below
					handleMenu:
					if (selected != null && page != PAGE_LABELED && page != PAGE_TEXT) {
						Item2 node = ((Slot)selected).unit;
						String[] choice;
						if (node instanceof Item) {
							choice = new String[] { TextTable.getText(33), TextTable.getText(4) };
						} else if (node instanceof Weapon || node instanceof Animal) {
							choice = new String[] { TextTable.getText(46), TextTable.getText(4) };
						} else if (node instanceof RecordItem) {
							choice = new String[] { TextTable.getText(46), TextTable.getText(12), TextTable.getText(4) };
						} else {
							choice = new String[] { TextTable.getText(4) };
						}
						PagedTextBox choiceBox = new PagedTextBox(choice, 4, 1, true);
						choiceBox.run();
						// run() shows the box and its mode is read right after it; only mode 0
						// leads to an action.
						if (choiceBox.getMode() == 0) {
							String picked;
							if ((picked = choiceBox.getSelectedText()).equals(TextTable.getText(46))) {
								if (selected != null) {
									if (((Slot)selected).unit instanceof Weapon) {
										Weapon item;
										// Gear above the hero's level is not put on; a message says so.
										if (Game.lacksLevel((item = (Weapon)((Slot)selected).unit).getItem().getLevel())) {
											Game.showLacksLevel(item.getItem().getLevel());
										} else {
											// Equipping swaps places: the chosen slot goes into
											// player slot 0, and the slot it replaces becomes the
											// selection and takes the chosen one's grid position
											// through swapSlot. recalculate is called only once
											// the new slot is in place.
											Slot equipped = Game.instance.player.getSlot(0);
											Slot chosen = (Slot)selected;
											itemGrid.setCurrent(equipped);
											selected = equipped;
											Game.instance.player.setSlot(chosen, 0);
											Game.instance.player.recalculate(false);
											Game.instance.player.setWeaponTopFrame(item.getItem().getWeaponTopFrame());
											Game.instance.player.setWeaponFrame(item.getItem().getWeaponFrame());
											Game.instance.swapSlot(equipped, chosen);
										}
									} else if (((Slot)selected).unit instanceof Animal) {
										Animal animal;
										if (Game.lacksLevel((animal = (Animal)((Slot)selected).unit).getItem().getLevel())) {
											Game.showLacksLevel(animal.getItem().getLevel());
										} else {
											// The same swap for an animal, using player slot 1 and
											// its body frame.
											Slot equipped = Game.instance.player.getSlot(1);
											Slot chosen = (Slot)selected;
											itemGrid.setCurrent(equipped);
											selected = equipped;
											Game.instance.player.setSlot(chosen, 1);
											Game.instance.player.recalculate(false);
											Game.instance.player.setBodyFrame(animal.getItem().getBodyFrame());
											Game.instance.swapSlot(equipped, chosen);
										}
									} else if (((Slot)selected).unit instanceof RecordItem) {
										// This kind may go into player slot 2 or 3: menu choice 0
										// replaces slot 2 and choice 1 replaces slot 3, and the
										// replaced slot then takes the chosen one's place in the
										// grid.
										Slot[] slotChoices = new Slot[] { Game.instance.player.getSlot(2), Game.instance.player.getSlot(3) };
										OptionList menu = new OptionList(slotChoices, true, true, false);
										menu.run();
										if (menu.getMode() == 0) {
											Slot replaced = null;
											Slot selectedSlot = (Slot)selected;
											if (menu.getSelected() == 0) {
												replaced = Game.instance.player.getSlot(2);
												Game.instance.player.setSlot(selectedSlot, 2);
											} else if (menu.getSelected() == 1) {
												replaced = Game.instance.player.getSlot(3);
												Game.instance.player.setSlot(selectedSlot, 3);
											}
											itemGrid.setCurrent(replaced);
											selected = replaced;
											Game.instance.player.recalculate(false);
											Game.instance.swapSlot(replaced, selectedSlot);
										}
									}
								}
							} else if (picked.equals(TextTable.getText(33))) {
								Slot slot;
								// Every reference is checked before use, so a missing game or
								// player skips the action without a message.
								if (selected != null && selected instanceof Slot && (slot = (Slot)selected).unit instanceof Item && Game.instance != null && Game.instance.player != null) {
									Item item = (Item)slot.unit;
									PlayerCharacter player = Game.instance.player;
									// An HP item is judged only on full HP; the MP check applies
									// only to items that do not restore HP.
									if (item.restoresHp()) {
										if (player.isHpFull()) {
											// GameUtil.buffer is a shared builder, so it is
											// emptied before each message.
											GameUtil.buffer.delete(0, GameUtil.buffer.length());
											GameUtil.buffer.append(player.label);
											GameUtil.buffer.append("#ff0000");
											GameUtil.buffer.append(TextTable.getText(17));
											GameUtil.buffer.append(TextTable.getText(35));
											GameUtil.buffer.append("#");
											GameUtil.buffer.append("!");
											new TextPopup(GameUtil.buffer.toString(), 2000L).run();
											// A full character rejects a potion of what is full; the popup
											// is shown and the whole menu handling is left.
											break handleMenu;
										}
									} else if (item.restoresMp() && player.isMpFull()) {
										GameUtil.buffer.delete(0, GameUtil.buffer.length());
										GameUtil.buffer.append(player.label);
										GameUtil.buffer.append("#ff0000");
										GameUtil.buffer.append(TextTable.getText(18));
										GameUtil.buffer.append(TextTable.getText(35));
										GameUtil.buffer.append("#");
										GameUtil.buffer.append("!");
										new TextPopup(GameUtil.buffer.toString(), 2000L).run();
										break handleMenu;
									}
									// The game is drawn and flushed straight away so the new
									// values show while this handler is still running.
									item.applyEffect(Game.instance.player, false);
									Game.instance.draw(GameScreen.graphics);
									GameScreen.instance.flushGraphics();
									// Each use lowers the count by one; a count of 1 drops to 0,
									// the slot is removed, and the grid is rebuilt so it no longer
									// lists the slot.
									if (--slot.count <= 0) {
										Game.instance.removeSlot(slot);
										collectCards();
									}
								}
							} else if (picked.equals(TextTable.getText(12))) {
								if (selected != null) {
									Slot slot;
									RecordItem recipe;
									// A product id of 0 or less means nothing can be made, and the
									// message at the end of this branch is shown instead.
									if ((recipe = (RecordItem)(slot = (Slot)selected).unit).getProductId() > 0) {
										Item2 resolved;
										// An id that resolves to nothing gives a popup and changes
										// nothing.
										if ((resolved = GameResources.resolveObject(recipe.getProductId())) == null) {
											GameUtil.buffer.delete(0, GameUtil.buffer.length());
											GameUtil.buffer.append(TextTable.getText(43));
											GameUtil.buffer.append(TextTable.getText(12));
											GameUtil.buffer.append("!");
											new TextPopup(GameUtil.buffer.toString(), 2000L).run();
										} else {
											RecordItem product = (RecordItem)resolved;
											FramedWidget detail = new InfoBox(recipe, product);
											detail.run();
											if (detail.getMode() == 0)
												if (!Game.lacksGold(recipe.getCost())) {
													short[][] ingredients;
													int i;
													int j = (ingredients = recipe.getIngredients()).length;
													Item2 ingredient;
													for (i = 0; i < j; i++) {
														ingredient = GameResources.resolveObject(ingredients[i][0]);
														if (resolved != null && ingredients[i][1] > Game.instance.countOf(ingredient)) {
															GameUtil.buffer.delete(0, GameUtil.buffer.length());
															GameUtil.buffer.append(ingredient.getName());
															GameUtil.buffer.append(TextTable.getText(39));
															GameUtil.buffer.append("!");
															new TextPopup(GameUtil.buffer.toString(), 2000L).run();
															break handleMenu;
														}
													}
													// Ingredients and cost are taken, then a new slot
													// holding one product replaces the recipe slot in
													// the grid and, through swapSlot, in the game.
													for (i = 0; i < j; i++)
														Game.instance.spend(ingredients[i][0], ingredients[i][1]);
													Game.instance.addGold(-recipe.getCost());
													selected = new Slot(product, 1);
													itemGrid.setCurrent(selected);
													Game.instance.swapSlot((Slot)selected, slot);
													Game.instance.player.checkAccessoriesHeld();
												} else {
													Game.showLacksGold(recipe.getCost());
												}
										}
									} else {
										GameUtil.buffer.delete(0, GameUtil.buffer.length());
										GameUtil.buffer.append(TextTable.getText(32));
										GameUtil.buffer.append(TextTable.getText(12));
										GameUtil.buffer.append("! ");
										GameUtil.buffer.append(TextTable.getText(79));
										GameUtil.buffer.append(TextTable.getText(13));
										GameUtil.buffer.append("!");
										new TextPopup(GameUtil.buffer.toString(), 2000L).run();
									}
								}
							} else if (picked.equals(TextTable.getText(11))) {}
						}
					}
					// Runs after every select, so the panel shows whatever slot an action swapped
					// in.
					updateSelection();
					break;
				case 54:
					itemGrid.moveRight();
					updateSelection();
					break;
				case 56:
					itemGrid.moveDown();
					updateSelection();
					break;
			}
		// The tooltip update runs on every focused call, even with no key, so the name can appear
		// while nothing is pressed; any key hides it again and restarts its time below.
		long currentTime = System.currentTimeMillis();
		if (tooltip.isDue(currentTime)) {
			tooltip.setLastTime(currentTime);
			if (tooltip != null && itemGrid != null) {
				if (selected == null) {
					tooltip.setText(null);
					tooltip.setVisible(false);
				} else {
					String text = null;
					if (selected instanceof Slot) {
						text = ((Slot)selected).unit.getName();
					} else if (selected instanceof Item2) {
						text = ((Item2)selected).getName();
					}
					if (text == null) {
						tooltip.setText(null);
					} else {
						tooltip.setText(text);
						tooltip.setVisible(true);
						// In the carousel the tooltip keeps its last position.
						if (!inCarousel) {
							// The tooltip is the text width plus 12. If it would reach the frame's
							// right edge, it is shifted to end at the cell's right edge, but not
							// left of offsetX. With cellSize 20, cursorX 200, width 60, frameWidth
							// 240 and offsetX 0, 260 >= 240 gives max(200 - 60 + 20, 0) = 160.
							int nameLength = GameUtil.font.stringWidth(text) + 12;
							int cursorX = itemGrid.cursorX();
							int cursorY = itemGrid.cursorY();
							if (cursorX + nameLength >= offsetX + GameScreen.frameWidth) {
								cursorX = Math.max(cursorX - nameLength + itemGrid.cellSize, offsetX);
							}
							// Past row 2 the tooltip goes fontHeight + 4 above the cursor,
							// otherwise fontHeight below it.
							if (itemGrid.cursorRow() > 2) {
								cursorY -= GameUtil.fontHeight + 4;
							} else {
								cursorY += GameUtil.fontHeight;
							}
							tooltip.setPosition(cursorX, cursorY);
						}
					}
				}
			}
		}
		if (keyCode != 0 || heldKey != 0) {
			tooltip.setLastTime(currentTime);
			tooltip.setVisible(false);
		}
		return false;
	}

	/**
	 * force is not read; focus always starts on the carousel.
	 */
	public final void setFocus(boolean force) {
		hasFocus = true;
		inCarousel = true;
		carousel.setState(ImageCarousel.STATE_SELECTED);
	}

	/**
	 * Without focus it returns null and leaves selected as it was. Otherwise it reads the grid
	 * entry, which is null in the carousel, and hands it to the info panel. For a Weapon or Animal
	 * it adds the equipped slot 0 or 1 as the comparison detail; other units keep the panel's
	 * mode.
	 */
	private Drawable updateSelection() {
		if (!hasFocus)
			return null;
		selected = null;
		if (!inCarousel && itemGrid != null)
			selected = itemGrid.currentItem();
		if (infoPanel != null) {
			infoPanel.setTarget(selected);
			Item2 unit = null;
			if (selected instanceof Slot) {
				unit = ((Slot)selected).unit;
			}
			if (unit instanceof Weapon) {
				infoPanel.mode = ItemView.MODE_ITEM;
				infoPanel.setDetail(Game.instance.player.getSlot(0), null);
			} else if (unit instanceof Animal) {
				infoPanel.mode = ItemView.MODE_ANIMAL_COMPARE;
				infoPanel.setDetail(Game.instance.player.getSlot(1), null);
			}
		}
		return selected;
	}

	/**
	 * The same teardown as destroy, except that super.reset runs in place of clearChildren.
	 */
	public final void reset() {
		super.reset();
		if (carousel != null) {
			carousel.reset();
			carousel = null;
		}
		if (itemGrid != null) {
			itemGrid.reset();
			itemGrid = null;
		}
		if (infoPanel != null) {
			infoPanel.reset();
			infoPanel = null;
		}
		if (tooltip != null) {
			tooltip.reset();
			tooltip = null;
		}
		selected = null;
	}
}
