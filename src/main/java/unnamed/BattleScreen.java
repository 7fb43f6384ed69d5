package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

public final class BattleScreen extends Widget {
	private ItemGrid cardHand = null;
	private ImageCarousel dialog = null;
	private ItemView cursor = null;
	private Tooltip messageBox = null;
	private Drawable selected = null;
	private boolean inDialog = false;
	private int state = 0;
	private static int STATE_IDLE = 0;
	private static int STATE_SELECT = 1;
	private static int STATE_ATTACK = 2;
	private static int STATE_DEFEND = 3;

	public BattleScreen() {}

	public BattleScreen(Image icon, Image backImage) {
		this.icon = icon;
		this.backImage = backImage;
	}

	public final void init() {
		state = 0;
		dialog = new ImageCarousel(new Image[] { Game.getImage(71), Game.getImage(72), Game.getImage(73), Game.getImage(74) });
		dialog.posX = 0;
		dialog.posY = 0;
		dialog.width = width;
		dialog.height = height;
		dialog.layout();
		addChild(dialog);
		cardHand = new ItemGrid();
		cardHand.visibleRows = 4;
		int totalGridHeight = cardHand.visibleRows * (cardHand.cellSize + cardHand.cellGap);
		// Vertical space left after the 28-pixel top band and the 50-pixel bottom strip, halved
		// below to centre the grid; with height 240 and a 4x(20+4) grid, (240-50-28-96)>>1 = 33.
		int freeSpace = height - 50 - 28 - totalGridHeight;
		int offsetY = freeSpace >> 1;
		cardHand.posX = 8;
		cardHand.posY = 28 + offsetY;
		cardHand.width = width - 16;
		cardHand.height = totalGridHeight;
		cardHand.setCursorVisible(false);
		addChild(cardHand);
		this.cursor = new ItemView();
		this.cursor.posX = 4;
		this.cursor.posY = height - 50;
		this.cursor.width = width - 8;
		this.cursor.height = 48;
		this.cursor.textColor = 4746854;
		addChild(this.cursor);
		messageBox = new Tooltip();
		messageBox.posX = offsetX;
		messageBox.posY = height - 50;
		messageBox.width = width;
		messageBox.height = GameUtil.fontHeight + 8;
		messageBox.loadIcon();
		messageBox.setLastTime(System.currentTimeMillis());
		addChild(messageBox);
		collectCards();
		updateSelection();
	}

	private void collectCards() {
		Vector cardStack = new Vector();
		// The carousel page decides which record heads are gathered, so state must be re-read here
		// before branching.
		state = dialog.getSelected();
		if (state == 0) {
			Vector sideboard = Game.instance.getSlotsOfKind(1);
			for (int j = sideboard.size(), i = 0; i < j; i++)
				cardStack.addElement(sideboard.elementAt(i));
			// The source vector is emptied after copying, so collecting the same page twice in a
			// row yields no cards the second time.
			sideboard.removeAllElements();
		} else if (state == STATE_SELECT) {
			Vector permanents = Game.instance.getSlotsOfKind(21);
			for (int j = permanents.size(), i = 0; i < j; i++)
				cardStack.addElement(permanents.elementAt(i));
			permanents = Game.instance.getSlotsOfKind(22);
			for (int j = permanents.size(), i = 0; i < j; i++)
				cardStack.addElement(permanents.elementAt(i));
			permanents = Game.instance.getSlotsOfKind(6);
			for (int j = permanents.size(), i = 0; i < j; i++)
				cardStack.addElement(permanents.elementAt(i));
			// Only the last of the three gathered heads is cleared; the first two keep their
			// elements.
			permanents.removeAllElements();
		} else if (state == STATE_ATTACK) {
			Vector temporaries = Game.instance.getSlotsOfKind(3);
			for (int j = temporaries.size(), i = 0; i < j; i++)
				cardStack.addElement(temporaries.elementAt(i));
			temporaries.removeAllElements();
		} else if (state == STATE_DEFEND) {
			Vector spellDeck = Game.instance.getSlotsOfKind(2);
			for (int j = spellDeck.size(), i = 0; i < j; i++)
				cardStack.addElement(spellDeck.elementAt(i));
			spellDeck.removeAllElements();
		}
		// Each gathered slot's unit is enabled again, so it is not drawn greyed in the new hand.
		if (!cardStack.isEmpty()) {
			int i;
			int j = cardStack.size();
			for (i = 0; i < j; i++)
				((Slot)cardStack.elementAt(i)).unit.setEnabled(true);
		}
		// collectCards runs from init before the grid is guaranteed, so the null check keeps the
		// first call from failing.
		if (cardHand != null)
			cardHand.setItems(cardStack);
	}

	public final void destroy() {
		clearChildren();
		if (dialog != null) {
			dialog.reset();
			dialog = null;
		}
		if (cardHand != null) {
			cardHand.reset();
			cardHand = null;
		}
		if (cursor != null) {
			cursor.reset();
			cursor = null;
		}
		if (messageBox != null) {
			messageBox.reset();
			messageBox = null;
		}
		selected = null;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		GameUtil.fillRectColor(g, 4030579, offsetX, offsetY, width, height);
		paintChildren(g, offsetX, offsetY);
	}

	public final boolean onKey(int keyCode, int repeatKey) {
		// Keys are ignored until setFocus has activated this screen.
		if (!hasFocus)
			return false;
		if (inDialog) {
			switch (keyCode) {
				// Back or up in the carousel hands focus back to the owner and deactivates this
				// screen.
				case -7:
				case 50:
					if (owner != null)
						owner.setEnabled(true);
					dialog.setState(ImageCarousel.STATE_IDLE);
					hasFocus = false;
					break;
				case 52:
					dialog.selectPrevious();
					state = dialog.getSelected();
					collectCards();
					break;
				// Select or down moves focus into the grid, but only once the grid exists.
				case 53:
				case 56:
					dialog.setState(ImageCarousel.STATE_IDLE);
					if (cardHand != null) {
						inDialog = false;
						cardHand.setCursorVisible(true);
						updateSelection();
					}
					break;
				case 54:
					dialog.selectNext();
					state = dialog.getSelected();
					collectCards();
					break;
			}
		} else if (cardHand != null)
			switch (keyCode) {
				case -7:
					cardHand.setCursorVisible(false);
					inDialog = true;
					dialog.setState(ImageCarousel.STATE_SELECTED);
					updateSelection();
					break;
				case 35:
					if (cursor.isActionMode()) {
						cursor.selectPrevious();
						break;
					}
					break;
				case 42:
					if (cursor.isActionMode()) {
						cursor.selectNext();
						break;
					}
					break;
				// Moving up past the top row hides the grid cursor, which is the signal to return
				// focus to the carousel.
				case 50:
					cardHand.moveUp();
					if (!cardHand.isCursorVisible()) {
						inDialog = true;
						dialog.setState(ImageCarousel.STATE_SELECTED);
						cardHand.resetCursor();
					}
					updateSelection();
					break;
				case 52:
					cardHand.moveLeft();
					updateSelection();
					break;
				case 53:
					// leaving this block early still refreshes the selection below
					handleMenu:
					if (selected != null && state != STATE_ATTACK && state != STATE_DEFEND) {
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
						// The choices offered depend on the unit type; text 4 is present in every
						// list.
						PagedTextBox pic = new PagedTextBox(choice, 4, 1, true);
						pic.run();
						if (pic.getMode() == 0) {
							String picked;
							if ((picked = pic.getSelectedText()).equals(TextTable.getText(46))) {
								if (selected != null) {
									if (((Slot)selected).unit instanceof Weapon) {
										Weapon item;
										// Gear above the hero's level is not put on; a message says so.
										if (Game.lacksLevel((item = (Weapon)((Slot)selected).unit).getItem().getLevel())) {
											Game.showLacksLevel(item.getItem().getLevel());
										} else {
											Slot slotEmpty = Game.instance.player.getSlot(0);
											Slot slotCurrent = (Slot)selected;
											cardHand.setCurrent(slotEmpty);
											selected = slotEmpty;
											// The chosen slot and the character's slot 0 trade
											// places, and the grid cursor follows to the slot that
											// comes back.
											Game.instance.player.setSlot(slotCurrent, 0);
											Game.instance.player.recalculate(false);
											Game.instance.player.setWeaponTopFrame(item.getItem().getWeaponTopFrame());
											Game.instance.player.setWeaponFrame(item.getItem().getWeaponFrame());
											Game.instance.swapSlot(slotEmpty, slotCurrent);
										}
									} else if (((Slot)selected).unit instanceof Animal) {
										Animal creature;
										if (Game.lacksLevel((creature = (Animal)((Slot)selected).unit).getItem().getLevel())) {
											Game.showLacksLevel(creature.getItem().getLevel());
										} else {
											Slot slotId = Game.instance.player.getSlot(1);
											Slot slotCurrent = (Slot)selected;
											cardHand.setCurrent(slotId);
											selected = slotId;
											Game.instance.player.setSlot(slotCurrent, 1);
											Game.instance.player.recalculate(false);
											Game.instance.player.setBodyFrame(creature.getItem().getBodyFrame());
											Game.instance.swapSlot(slotId, slotCurrent);
										}
									} else if (((Slot)selected).unit instanceof RecordItem) {
										// Record items can go into character slot 2 or 3, picked
										// from a second menu.
										Slot[] modeSet = new Slot[] { Game.instance.player.getSlot(2), Game.instance.player.getSlot(3) };
										OptionList menu = new OptionList(modeSet, true, true, false);
										menu.run();
										if (menu.getMode() == 0) {
											Slot item = null;
											Slot selectedSlot = (Slot)selected;
											if (menu.getSelected() == 0) {
												item = Game.instance.player.getSlot(2);
												Game.instance.player.setSlot(selectedSlot, 2);
											} else if (menu.getSelected() == 1) {
												item = Game.instance.player.getSlot(3);
												Game.instance.player.setSlot(selectedSlot, 3);
											}
											cardHand.setCurrent(item);
											selected = item;
											Game.instance.player.recalculate(false);
											Game.instance.swapSlot(item, selectedSlot);
										}
									}
								}
							} else if (picked.equals(TextTable.getText(33))) {
								Slot slot;
								if (selected != null && selected instanceof Slot && (slot = (Slot)selected).unit instanceof Item && Game.instance != null && Game.instance.player != null) {
									Item item = (Item)slot.unit;
									PlayerCharacter creature = Game.instance.player;
									if (item.restoresHp()) {
										if (creature.isHpFull()) {
											GameUtil.buffer.delete(0, GameUtil.buffer.length());
											GameUtil.buffer.append(creature.label);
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
									} else if (item.restoresMp() && creature.isMpFull()) {
										GameUtil.buffer.delete(0, GameUtil.buffer.length());
										GameUtil.buffer.append(creature.label);
										GameUtil.buffer.append("#ff0000");
										GameUtil.buffer.append(TextTable.getText(18));
										GameUtil.buffer.append(TextTable.getText(35));
										GameUtil.buffer.append("#");
										GameUtil.buffer.append("!");
										new TextPopup(GameUtil.buffer.toString(), 2000L).run();
										break handleMenu;
									}
									item.applyEffect(Game.instance.player, false);
									Game.instance.draw(GameScreen.graphics);
									GameScreen.instance.flushGraphics();
									// Each use takes one from the stack; at zero the slot is
									// removed and the hand rebuilt so it disappears from the grid.
									if (--slot.count <= 0) {
										Game.instance.removeSlot(slot);
										collectCards();
									}
								}
							} else if (picked.equals(TextTable.getText(12))) {
								if (selected != null) {
									Slot slot;
									RecordItem info;
									// A value of zero or below means the record has no product,
									// which gets the message below.
									if ((info = (RecordItem)(slot = (Slot)selected).unit).getProductId() > 0) {
										Item2 display;
										if ((display = GameResources.resolveObject(info.getProductId())) == null) {
											GameUtil.buffer.delete(0, GameUtil.buffer.length());
											GameUtil.buffer.append(TextTable.getText(43));
											GameUtil.buffer.append(TextTable.getText(12));
											GameUtil.buffer.append("!");
											new TextPopup(GameUtil.buffer.toString(), 2000L).run();
										} else {
											RecordItem product = (RecordItem)display;
											FramedWidget detail = new InfoBox(info, product);
											detail.run();
											if (detail.getMode() == 0)
												if (!Game.lacksGold(info.getCost())) {
													short[][] ingredients;
													int i;
													int j = (ingredients = info.getIngredients()).length;
													Item2 lookup;
													// Every ingredient is checked before any is taken,
													// so a shortage leaves all counts untouched.
													for (i = 0; i < j; i++) {
														lookup = GameResources.resolveObject(ingredients[i][0]);
														if (display != null && ingredients[i][1] > Game.instance.countOf(lookup)) {
															GameUtil.buffer.delete(0, GameUtil.buffer.length());
															GameUtil.buffer.append(lookup.getName());
															GameUtil.buffer.append(TextTable.getText(39));
															GameUtil.buffer.append("!");
															new TextPopup(GameUtil.buffer.toString(), 2000L).run();
															break handleMenu;
														}
													}
													for (i = 0; i < j; i++)
														Game.instance.spend(ingredients[i][0], ingredients[i][1]);
													Game.instance.addGold(-info.getCost());
													// The product replaces the record in the same place
													// in the hand with a count of 1.
													selected = new Slot(product, 1);
													cardHand.setCurrent(selected);
													Game.instance.swapSlot((Slot)selected, slot);
													Game.instance.player.checkAccessoriesHeld();
												} else {
													Game.showLacksGold(info.getCost());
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
					updateSelection();
					break;
				case 54:
					cardHand.moveRight();
					updateSelection();
					break;
				case 56:
					cardHand.moveDown();
					updateSelection();
					break;
			}
		long currentTime = System.currentTimeMillis();
		// The name tooltip is refreshed only when its timer is due, not on every key.
		if (messageBox.isDue(currentTime)) {
			messageBox.setLastTime(currentTime);
			if (messageBox != null && cardHand != null) {
				if (selected == null) {
					messageBox.setText(null);
					messageBox.setVisible(false);
				} else {
					String text = null;
					if (selected instanceof Slot) {
						text = ((Slot)selected).unit.getName();
					} else if (selected instanceof Item2) {
						text = ((Item2)selected).getName();
					}
					if (text == null) {
						messageBox.setText(null);
					} else {
						messageBox.setText(text);
						messageBox.setVisible(true);
						if (!inDialog) {
							int nameLength = GameUtil.font.stringWidth(text) + 12;
							int cursorX = cardHand.cursorX();
							int cursorY = cardHand.cursorY();
							// A tooltip that would run past the right edge of the frame is shifted
							// left, but never left of offsetX.
							if (cursorX + nameLength >= offsetX + GameScreen.frameWidth) {
								cursorX = Math.max(cursorX - nameLength + cardHand.cellSize, offsetX);
							}
							// Past row 2 the tooltip goes above the cursor, otherwise below it.
							if (cardHand.cursorRow() > 2) {
								cursorY -= GameUtil.fontHeight + 4;
							} else {
								cursorY += GameUtil.fontHeight;
							}
							messageBox.setPosition(cursorX, cursorY);
						}
					}
				}
			}
		}
		// Any key press or held key hides the tooltip and restarts its timer, so it shows only
		// after input stops.
		if (keyCode != 0 || repeatKey != 0) {
			messageBox.setLastTime(currentTime);
			messageBox.setVisible(false);
		}
		return false;
	}

	/**
	 * Activation always starts with focus in the carousel, whatever force is.
	 */
	public final void setFocus(boolean force) {
		hasFocus = true;
		inDialog = true;
		dialog.setState(ImageCarousel.STATE_SELECTED);
	}

	/**
	 * Returns null without touching the selection while the screen is inactive; while the carousel
	 * has focus, the selection is cleared.
	 */
	private Drawable updateSelection() {
		if (!hasFocus)
			return null;
		selected = null;
		if (!inDialog && cardHand != null)
			selected = cardHand.currentItem();
		if (cursor != null) {
			cursor.setTarget(selected);
			Item2 unit = null;
			if (selected instanceof Slot) {
				unit = ((Slot)selected).unit;
			}
			// Consumables and animals are compared against character slots 0 and 1, matching the
			// slots they are swapped into.
			if (unit instanceof Weapon) {
				cursor.mode = ItemView.MODE_ITEM;
				cursor.setDetail(Game.instance.player.getSlot(0), null);
			} else if (unit instanceof Animal) {
				cursor.mode = ItemView.MODE_CREATURE;
				cursor.setDetail(Game.instance.player.getSlot(1), null);
			}
		}
		return selected;
	}

	public final void reset() {
		super.reset();
		if (dialog != null) {
			dialog.reset();
			dialog = null;
		}
		if (cardHand != null) {
			cardHand.reset();
			cardHand = null;
		}
		if (cursor != null) {
			cursor.reset();
			cursor = null;
		}
		if (messageBox != null) {
			messageBox.reset();
			messageBox = null;
		}
		selected = null;
	}
}
