/*
 * A three-step crafting screen: the player picks a recipe card, then an item whose sprite matches
 * the card's first ingredient, then a creature slot matching its second ingredient. After that the
 * gold and gems are charged, both ingredients are removed and the product is granted. init must
 * run before paint or onKey, since both use the slot array and child widgets it builds, and reset
 * drops them again. onKey drives a two-state machine (slot row versus grid cursor) and after each
 * key rebuilds the grid through refreshItems, the info panel through refreshSelection and the top
 * label through updateHint. The tooltip is placed from slot positions recorded during the last
 * paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.GameScreen;

public final class CombineScreen extends Widget
{

	/**
	 * Grid of candidates for the current step; refreshItems replaces its contents each time the
	 * step changes.
	 */
	private ItemGrid itemList = null;

	private ItemView infoPanel = null;

	private Tooltip tooltip = null;

	/**
	 * Item under focus: the slot contents in state 0, or the grid cell in the select state. It
	 * feeds the info panel, the tooltip and the pick logic in onKey.
	 */
	private Drawable selectedItem = null;

	private ScrollingLabel3 hintLabel = null;

	/**
	 * Chosen recipe card at index 0, then the two ingredient slots; a new empty array is built by
	 * init and after each finished craft.
	 */
	private Drawable[] slots = null;

	/**
	 * Image 82 height plus 12, giving a 6-pixel margin above and below the header image that paint
	 * centres in it.
	 */
	private int headerHeight;

	// x/y pairs of each slot, recorded while painting and used to place the tooltip
	private int[] slotPositions = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};

	/**
	 * Current step, 0 to 2; the left/right keys keep it below activeSlots.
	 */
	private int selectedSlot = 0;

	/**
	 * 0 means focus is on the slot row; selectState (1) means the grid cursor is active.
	 */
	private byte state = 0;
	private byte lastState = 0;
	private byte selectState = 1;

	/**
	 * Step indices into slots; selectedSlot is compared against these to choose the grid contents,
	 * the hint text and the pick action.
	 */
	private int firstSlot = 0;

	private int secondSlot = 1;

	private int thirdSlot = 2;

	private int fourthSlot = 3;

	private int slotGap = 2;

	/**
	 * Number of slots drawn by paint and the length of the array built by init.
	 */
	private int slotCount = 3;
	/**
	 * How many steps are reachable with left/right: it grows to 2 and then 3 as each pick is made,
	 * so later steps can't be entered early, and drops back to 1 after a craft.
	 */
	private int activeSlots = 1;

	/**
	 * Vertical layout measured from the widget top, computed once in init.
	 */
	private int contentTop;
	private int slotsTop;
	private int bottomY;

	public final void init()
	{
		hasFocus = true;

		headerHeight = Game.getImage(82).getHeight() + 12;

		selectedSlot = 0;
		activeSlots = 1;
		slots = new Drawable[slotCount];

		// Spaces the slots evenly: each slot takes its image plus connector image 119, and the
		// leftover width is split into slotCount + 1 gaps; e.g. width 240, slot 30 and connector
		// 10 give (240 - 120) / 4 = 30.
		slotGap = (super.width - (slotCount * (Game.slotImage.getWidth() + Game.getImage(119).getWidth()))) / (slotCount + 1);

		contentTop = headerHeight + 2;
		// Leaves 2 pixels, the 14-pixel gold/gems row drawn by paint, and 2 more pixels before the
		// slot row.
		slotsTop = contentTop + 2 + 14 + 2;
		// bottomY is the first pixel below the slot row, with 4 pixels of margin on each side of
		// the slot image.
		bottomY = slotsTop + 4 + Game.slotImage.getHeight() + 4;

		itemList = new ItemGrid();

		itemList.visibleRows = 3;

		int gridHeight = itemList.visibleRows * (itemList.cellSize + itemList.cellGap);

		// This is the space between the slot row and the info panel, which sits 50 + 2 pixels
		// above the bottom. The grid is centred in it, and pad goes negative if the grid does not
		// fit.
		int available = height - 50 - 2 - bottomY;
		int pad = (available - gridHeight) >> 1;

		itemList.posX = 8;
		// With height 320, bottomY 100 and a 132-pixel grid, available is 168, pad is 18 and the
		// grid starts at 118.
		itemList.posY = bottomY + pad;
		itemList.width = super.width - 16;
		itemList.height = gridHeight;
		itemList.drawMode = 0;
		// The grid starts without a cursor because focus begins on the slot row (state 0).
		itemList.setCursorVisible(false);

		addChild(itemList);

		infoPanel = new ItemView();

		infoPanel.posX = 4;

		// Bottom-anchored: the 50-pixel panel ends 2 pixels above the widget's bottom edge.
		infoPanel.posY = height - 50 - 2;
		infoPanel.width = super.width - 8;
		infoPanel.height = 50;
		infoPanel.textColor = 4746854;

		addChild(infoPanel);

		tooltip = new Tooltip();

		tooltip.posX = offsetX;
		// This position is replaced by setPosition in updateTooltip before the tooltip is shown.
		tooltip.posY = height - 50;
		tooltip.width = super.width;
		tooltip.height = (GameUtil.fontHeight + 8);

		tooltip.loadIcon();
		// Starts the timer that onKey checks with isDue before refreshing the tooltip.
		tooltip.setLastTime(System.currentTimeMillis());

		addChild(tooltip);

		hintLabel = new ScrollingLabel3();

		hintLabel.posX = offsetX;
		hintLabel.posY = offsetY;
		hintLabel.width = super.width;
		hintLabel.height = (GameUtil.fontHeight + 8);

		// updateHint returns at once while hintLabel is null, so it must run after the label is
		// created.
		updateHint();
		addChild(hintLabel);

		// Fills the grid for step one, since selectedSlot was reset to 0 above.
		refreshItems();
	}

	private void refreshItems()
	{
		// Cleared because the grid contents are about to change; refreshSelection sets it again.
		selectedItem = null;

		Vector vector = new Vector();

		if (selectedSlot == firstSlot)
		{
			infoPanel.mode = ItemView.MODE_ITEM_PAIR;

			GameResources.resetPictures();

			Vector recipes;

			// Step one lists recipe cards of kinds 4 and 5 that have a recipe; marking them
			// collected is what lets refreshSelection show them in the info panel.
			if ((recipes = GameResources.collectByTypes(new int[]{4, 5})) != null && !recipes.isEmpty())
			{
				int count = recipes.size();

				for (int i = 0; i < count; i++)
				{
					ObjectState card;

					if ((card = (ObjectState) recipes.elementAt(i)).hasRecipe())
					{
						card.setCollected(true);

						vector.addElement(card);
					}
				}
			}
		}
		else if (selectedSlot == secondSlot)
		{
			infoPanel.mode = ItemView.MODE_DETAIL;

			if (slots[0] != null)
			{
				short type = ((ObjectState) slots[0]).getFirstIngredient();

				byte kind = ((ObjectState) slots[0]).kind;

				// The card kind picks the ingredient inventory: kind 4 looks in slots of kind 21
				// and kind 5 in kind 22, and any other kind is used unchanged.
				if (kind == 4)
				{
					kind = 21;
				}
				else if (kind == 5)
				{
					kind = 22;
				}

				Vector container;

				if (!(container = Game.instance.getSlotsOfKind(kind)).isEmpty())
				{
					int count = container.size();

					for (int i = 0; i < count; i++)
					{
						Slot slot;

						Item2 unit;

						// Only units whose sprite index equals the card's first ingredient are
						// listed and enabled; the rest are disabled, which the pick code in onKey
						// checks through isEnabled.
						if ((unit = (slot = (Slot) container.elementAt(i)).unit).getSpriteIndex() == type)
						{
							unit.setEnabled(true);

							vector.addElement(slot);
						}
						else
						{
							unit.setEnabled(false);
						}
					}
				}
			}
		}
		else if (selectedSlot == thirdSlot)
		{
			infoPanel.mode = ItemView.MODE_ACTIONS;

			if (slots[0] != null)
			{
				short type = ((ObjectState) slots[0]).getSecondIngredient();

				Vector container;

				// Step three searches slots of kind 25 and lists creatures whose record level
				// equals the card's second ingredient; non-matching units are left as they are.
				if (!(container = Game.instance.getSlotsOfKind(25)).isEmpty())
				{
					int i = 0;
					int count = container.size();

					for (; i < count; i++)
					{
						Slot slot;

						Creature creature;

						if ((creature = (Creature) (slot = (Slot) container.elementAt(i)).unit).getRecord().getLevel() == type)
						{
							creature.setEnabled(true);
							vector.addElement(slot);
						}
					}
				}
			}
		}

		// The list is set even when empty, so a step with no candidates shows an empty grid.
		itemList.setItems(vector);

		// nothing left to pick for this step: try to finish the recipe directly
		if ((selectedSlot == secondSlot || selectedSlot == thirdSlot) && vector.isEmpty())
		{
			if (slots[0] != null)
			{
				Item2 card;

				// The product is resolved from the card's type, and the tooltip is refreshed.
				// canCraft then asks for confirmation, and on a yes completeCraft grants the
				// product and resets to step one.
				if ((card = GameResources.resolveObject(((ObjectState) slots[0]).getType())) != null)
				{
					updateTooltip();

					if (canCraft(card))
					{
						completeCraft(card);
					}
				}
			}
		}
	}

	/**
	 * Adds the crafted item and shows a 2 second popup. The first craft of a Weapon or Animal
	 * also grants status entry 24 or 25. It then resets to step one with empty slots. It returns
	 * at once on null.
	 */
	private void completeCraft(Item2 product)
	{
		if (product == null)
		{
			return;
		}

		Game.instance.addItem(product, 1);

		// The shared buffer is emptied first because canCraft and tryCombine build their messages
		// in it too.
		GameUtil.buffer.delete(0, GameUtil.buffer.length());

		GameUtil.buffer.append(TextTable.getText(44));
		GameUtil.buffer.append(TextTable.getText(46));
		GameUtil.buffer.append(" ");
		GameUtil.buffer.append(product.getName());
		GameUtil.buffer.append("!");

		new TextPopup(GameUtil.buffer.toString(), 2000L).run();

		if (product instanceof Weapon)
		{
			ItemInfo entry;

			// A null entry from getCharacter skips the unlock even on a first craft.
			if (!Game.instance.player.hasFlag(24) && (entry = GameResources.getCharacter(24)) != null)
			{
				Game.instance.unlockAchievement(entry);
			}
		}
		else if (product instanceof Animal)
		{
			ItemInfo entry;

			if (!Game.instance.player.hasFlag(25) && (entry = GameResources.getCharacter(25)) != null)
			{
				Game.instance.unlockAchievement(entry);
			}
		}

		selectedSlot = 0;
		activeSlots = 1;
		// A fresh slot array means the next recipe starts with no card or ingredients;
		// refreshItems then rebuilds the step-one list.
		slots = new Drawable[4];

		refreshItems();
	}

	/**
	 * The confirm popup blocks on the player's answer. It returns false with no running game, with
	 * Settings disabled, when the player declines, or when the inventory is full; the full case
	 * also shows its own popup. Otherwise the result is option 15.
	 */
	public static boolean canCraft(Item2 card)
	{
		if (Game.instance == null)
		{
			return false;
		}

		if (!Settings.enabled)
		{
			return false;
		}

		new TextPopup(TextTable.getText(147), -1L).run();

		if (!PagedTextBox.confirm(true))
		{
			return false;
		}

		if (Game.instance.isFull(card))
		{
			GameUtil.buffer.delete(0, GameUtil.buffer.length());

			GameUtil.buffer.append(TextTable.getText(34));
			GameUtil.buffer.append(TextTable.getText(87));
			GameUtil.buffer.append(" !");

			new TextPopup(GameUtil.buffer.toString(), 2000L).run();

			return false;
		}

		return Settings.tryLoad(15, false);
	}

	/**
	 * Does nothing; the children are released by reset.
	 */
	public final void destroy()
	{

	}

	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		if (Game.instance != null && Game.instance.backgroundImage != null)
		{
			// The background is drawn only when a game is running and has one; every later layer
			// is drawn regardless.
			GameUtil.drawImageWidth(g, Game.instance.backgroundImage, 0, 0, 20);
		}

		// Layers go back to front: the bevelled body, a 2-pixel inset fill, the content area from
		// contentTop, then the header box with its centred image and frame.
		FramedWidget.paintBevel(g, Palette.paletteBorder, offsetX, offsetY + headerHeight, width, height - headerHeight);

		GameUtil.fillRectColor(g, 9226386, offsetX + 2, offsetY + headerHeight + 2, width - 4, height - headerHeight - 4);

		GameUtil.fillRectColor(g, 16449448, offsetX + 4, offsetY + contentTop, width - 8, height - headerHeight - 50);

		FramedWidget.paintBox(g, 9226386, offsetX + 1, offsetY + 1, width - 2, headerHeight - 2);

		int headerX = (width - Game.getImage(82).getWidth()) >> 1;
		int headerY = (headerHeight - Game.getImage(82).getHeight()) >> 1;

		GameUtil.drawImageWidth(g, Game.getImage(82), offsetX + headerX, offsetY + headerY, 20);

		FramedWidget.paintDefaultFrame(g, offsetX, offsetY, width, headerHeight);

		FramedWidget.paintFrameImage(g, offsetX, offsetY, width, headerHeight);

		if (Game.instance != null)
		{
			int goldX = offsetX + 8;
			int rowY = offsetY + contentTop + 2;

			// Vertically centres the digit glyphs in the 14-pixel row reserved by init.
			int textY = (14 - GameResources.bgImage.getHeight()) >> 1;

			IconCell.drawCellAt(g, 1, 1, goldX, rowY, 20);
			// 18 pixels skip the icon before the number; the gems pair starts at the horizontal
			// middle.
			goldX += 18;

			GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, Game.instance.getGold(), goldX, rowY + textY, 20);

			int gemsX = offsetX + (width / 2);

			IconCell.drawCellAt(g, 1, 2, gemsX, rowY, 20);
			gemsX += 18;

			GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, Game.instance.getGems(), gemsX, rowY + textY, 20);
		}

		int firstX = offsetX + slotGap;

		// The slot row sits StripeBackground.stripeCount + 2 pixels below slotsTop.
		int slotRowY = offsetY + slotsTop + StripeBackground.stripeCount + 2;

		for (int slot = 0; slot < slotCount; slot++)
		{
			int slotX = firstX + slot * (slotGap + Game.slotImage.getWidth() + Game.getImage(119).getWidth());

			// The focused slot gets a 2-pixel border in one colour while the slot row has focus
			// and another while the grid is active.
			if (hasFocus && selectedSlot == slot)
			{
				if (state == 0)
				{
					GameUtil.fillRectColor(g, 15763719, slotX - 2, slotRowY - 2, Game.slotImage.getWidth() + 4, Game.slotImage.getHeight() + 4);
				}
				else
				{
					GameUtil.fillRectColor(g, 7174538, slotX - 2, slotRowY - 2, Game.slotImage.getWidth() + 4, Game.slotImage.getHeight() + 4);
				}
			}

			// Each slot stores its x and y in slotPositions at indexes 2*slot and 2*slot+1, read
			// back by updateTooltip when the tooltip follows the slot row.
			if (slot + 1 < slotPositions.length)
			{
				slotPositions[slot << 1] = slotX;
				slotPositions[(slot << 1) + 1] = slotRowY;
			}

			GameUtil.drawImageWidth(g, Game.slotImage, slotX, slotRowY, 20);

			int offX = (Game.slotImage.getWidth() - 14) >> 1;
			int offY = (Game.slotImage.getHeight() - 14) >> 1;

			// A filled slot draws its contents; an empty one shows a placeholder icon for its
			// step.
			if (slots[slot] != null)
			{
				slots[slot].draw(g, slotX, slotRowY, Game.slotImage.getWidth(), 0);
			}
			else if (slot == 0)
			{
				IconCell.drawCellAt(g, 1, 9, slotX + offX, slotRowY + offY, 20);
			}
			else if (slot == 1)
			{
				IconCell.drawCellAt(g, 1, 46, slotX + offX, slotRowY + offY, 20);
			}
			else if (slot == 2)
			{
				IconCell.drawCellAt(g, 1, 47, slotX + offX, slotRowY + offY, 20);
			}
			else if (slot == 3)
			{
				IconCell.drawCellAt(g, 1, 9, slotX + offX, slotRowY + offY, 20);
			}

			// Connectors to the next slot: image 119 after the card slot and image 118 after each
			// ingredient slot, placed at the slot's right and raised from its bottom edge by the
			// height of image 116 or 120.
			if (slot == 0)
			{
				GameUtil.drawImageWidth(g, Game.getImage(119), slotX + Game.slotImage.getWidth(), slotRowY + Game.slotImage.getHeight() - Game.getImage(116).getHeight(), 20);
			}
			else if (slot == 1 || slot == 2)
			{
				GameUtil.drawImageWidth(g, Game.getImage(118), slotX + Game.slotImage.getWidth(), slotRowY + Game.slotImage.getHeight() - Game.getImage(120).getHeight(), 20);
			}

			// The pulse marks the slot only while focus is on the slot row.
			if (hasFocus && selectedSlot == slot && state == 0)
			{
				Pulse.getInstance().setBounds(slotX - 2, slotRowY - 2, Game.slotImage.getWidth() + 4, Game.slotImage.getHeight() + 4);
				Pulse.getInstance().draw(g);
			}
		}

		// Children are painted last, so the grid, info panel, tooltip and hint label lie over the
		// slots.
		paintChildren(g, offsetX, offsetY);
	}

	private void updateHint()
	{
		if (hintLabel == null)
		{
			return;
		}

		// Text 158 for the card step, 159 for the first ingredient, 157 otherwise.
		if (selectedSlot == firstSlot)
		{
			hintLabel.setText(TextTable.getText(158));
		}
		else if (selectedSlot == secondSlot)
		{
			hintLabel.setText(TextTable.getText(159));
		}
		else
		{
			hintLabel.setText(TextTable.getText(157));
		}

		// A missing text hides the label instead of showing an empty bar.
		hintLabel.setShowing(hintLabel.getText() != null);
	}

	// Key codes: digits 2/4/6/8 move, 5 selects, '*' and '#' page the info panel
	public final boolean onKey(int keyCode, int heldKey)
	{
		boolean result = false;

		// In state 0 keys move between slots or enter the grid; in the select state they move the
		// grid cursor or pick an item.
		if (state == 0)
		{
			if (itemList != null)
			{
				// 53 is '5', 56 is '8' and 52/54 are '4'/'6'; -6 and -7 are the soft keys.
				switch(keyCode)
				{
					case -6:
					case 56:
					case 53:
						if (itemList != null)
						{
							// Focus moves into the grid, and refreshSelection then shows the cell
							// under the cursor.
							state = selectState;
							itemList.setCursorVisible(true);
						}
						refreshSelection();
						break;
					case -7:
						// -7 on the slot row is the only key that makes onKey return true.
						result = true;
						break;
					case 35:
						if (infoPanel.isActionMode())
						{
							infoPanel.selectPrevious();
						}
						break;
					case 42:
						if (infoPanel.isActionMode())
						{
							infoPanel.selectNext();
						}
						break;
					case 52:
						// Adding activeSlots keeps the dividend non-negative, since Java's % keeps
						// the dividend's sign; with two active slots, 4 on slot 0 gives (0 - 1 +
						// 2) % 2 = 1.
						selectedSlot = ((selectedSlot - 1) + activeSlots) % activeSlots;
						refreshItems();
						refreshSelection();
						updateHint();
						break;
					case 54:
						// With three active slots, 6 on slot 2 gives (2 + 1 + 3) % 3 = 0, wrapping
						// to the card slot.
						selectedSlot = ((selectedSlot + 1) + activeSlots) % activeSlots;
						refreshItems();
						refreshSelection();
						updateHint();
						break;
				}
			}
		}
		else if (state == selectState)
		{
			if (itemList != null)
			{
				switch(keyCode)
				{
					case -6:
					case 53:
						// A pick needs an item under the cursor and, for each step, the right type
						// in an enabled state; anything else leaves the step unchanged.
						if (selectedItem != null)
						{
							if (selectedSlot == firstSlot)
							{
								if (selectedItem instanceof ObjectState)
								{
									if (((ObjectState) selectedItem).isEnabled())
									{
										// A new card clears both ingredients, so changing recipe
										// discards earlier picks, and opens only the second step.
										slots[firstSlot] = selectedItem;
										slots[secondSlot] = null;
										slots[thirdSlot] = null;
										selectedSlot = secondSlot;
										activeSlots = 2;
										itemList.setCursorVisible(false);
										state = 0;
										refreshItems();
									}
								}
							}
							else if (selectedSlot == secondSlot)
							{
								if (selectedItem instanceof Slot)
								{
									if (((Slot) selectedItem).unit.isEnabled())
									{
										// The ingredient is kept and the third step opens, with
										// focus returned to the slot row until the player enters
										// the grid again.
										slots[secondSlot] = selectedItem;
										selectedSlot = thirdSlot;
										activeSlots = 3;
										itemList.setCursorVisible(false);
										itemList.setItems(new Vector());
										state = 0;
										refreshItems();
									}
								}
							}
							else if (selectedSlot == thirdSlot)
							{
								if (selectedItem instanceof Slot)
								{
									if (((Slot) selectedItem).unit.isEnabled())
									{
										slots[thirdSlot] = selectedItem;
										// On a failed check tryCombine clears only this slot and
										// the screen stays in the grid state for another pick; on
										// success completeCraft resets everything.
										tryCombine();
									}
								}
							}
							else if (selectedSlot == fourthSlot)
							{
								tryCombine();
							}
						}
						refreshSelection();
						updateHint();
						break;
					case -7:
						// -7 in the grid leaves it without picking.
						itemList.setCursorVisible(false);
						state = 0;
						refreshSelection();
						break;
					case 35:
						if (infoPanel.isActionMode())
						{
							infoPanel.selectPrevious();
						}
						break;
					case 42:
						if (infoPanel.isActionMode())
						{
							infoPanel.selectNext();
						}
						break;
					case 50:
						itemList.moveUp();
						// Moving up from the top row hides the cursor; the screen then returns to
						// the slot row with the cursor reset.
						if (!itemList.isCursorVisible())
						{
							state = 0;
							itemList.resetCursor();
						}
						refreshSelection();
						break;
					case 54:
						itemList.moveRight();
						refreshSelection();
						break;
					case 56:
						itemList.moveDown();
						refreshSelection();
						break;
					case 52:
						itemList.moveLeft();
						refreshSelection();
						break;
				}
			}
		}

		long now = System.currentTimeMillis();

		// The tooltip is refreshed only when its timer is due, and any key or held key then
		// restarts the timer and hides it. So it stays visible only after a due call where both
		// codes are 0.
		if (tooltip.isDue(now))
		{
			tooltip.setLastTime(now);
			updateTooltip();
		}

		if (keyCode != 0 || heldKey != 0)
		{
			tooltip.setLastTime(now);
			tooltip.setVisible(false);
		}

		return result;
	}

	/**
	 * Runs only when all three slots hold the expected types. The gold and gems checks come
	 * before the ingredient match. A failure at any point clears only the third slot, so the
	 * player can retry that step.
	 */
	private void tryCombine()
	{
		if (slots[firstSlot] == null || slots[secondSlot] == null || slots[thirdSlot] == null)
		{
			return;
		}

		if (!(slots[firstSlot] instanceof ObjectState) || !(slots[secondSlot] instanceof Slot) || !(slots[thirdSlot] instanceof Slot))
		{
			return;
		}

		ObjectState card;
		short firstType = (card = (ObjectState) slots[0]).getFirstIngredient();
		short secondType = card.getSecondIngredient();
		short gemCost = card.getGemCost();
		short goldCost = card.getGoldCost();

		int matches = 0;

		// Gold is checked before gems, so a player short of both sees only the gold message.
		if (Game.lacksGold(goldCost))
		{
			slots[thirdSlot] = null;
			Game.showLacksGold(goldCost);

			return;
		}

		if (Game.lacksGems(gemCost))
		{
			slots[thirdSlot] = null;
			Game.showLacksGems(gemCost);

			return;
		}

		Slot firstIngredient = (Slot) slots[secondSlot];

		Slot secondIngredient = (Slot) slots[thirdSlot];

		// the two ingredients may be given in either order
		if (firstIngredient.unit.getSpriteIndex() == firstType && secondIngredient.unit.getSpriteIndex() == secondType)
		{
			matches = 1;
		}

		if (firstIngredient.unit.getSpriteIndex() == secondType && secondIngredient.unit.getSpriteIndex() == firstType)
		{
			matches = 1;
		}

		if (matches == 0)
		{
			slots[thirdSlot] = null;

			GameUtil.buffer.delete(0, GameUtil.buffer.length());

			GameUtil.buffer.append(TextTable.getText(49));
			GameUtil.buffer.append(TextTable.getText(52));
			GameUtil.buffer.append(TextTable.getText(20));
			GameUtil.buffer.append(TextTable.getText(47));
			GameUtil.buffer.append("!");

			new TextPopup(GameUtil.buffer.toString(), 2000L).run();

			return;
		}

		Item2 product;

		// A card whose type resolves to nothing ends here with all three slots kept.
		if ((product = GameResources.resolveObject(card.getType())) == null)
		{
			return;
		}

		// A Weapon or Animal product takes its data from the first ingredient's unit when that
		// unit is of the same class; other products are granted as resolved.
		if (product instanceof Weapon && firstIngredient.unit instanceof Weapon)
		{
			((Weapon) product).copyFrom((Weapon) firstIngredient.unit);
		}
		else if (product instanceof Animal && firstIngredient.unit instanceof Animal)
		{
			((Animal) product).copyFrom((Animal) firstIngredient.unit);
		}

		// Both prices are deducted only after every check has passed, just before the
		// ingredients are removed and the item is granted. gemCost (getGemCost) is shown with icon cell
		// 2 and goldCost (getGoldCost) with icon cell 1 (ItemView.drawCommodityPair).
		Game.instance.addGems(-gemCost);
		Game.instance.addGold(-goldCost);

		// Both ingredient slots leave the inventory before completeCraft grants the product.
		Game.instance.removeSlot(firstIngredient);
		Game.instance.removeSlot(secondIngredient);

		completeCraft(product);
	}

	/**
	 * Picks the slot contents on the slot row, or the grid cell under the cursor in the list.
	 * ObjectState cards reach the info panel only while they are marked collected.
	 */
	private Drawable refreshSelection()
	{
		selectedItem = null;
		// The panel target is cleared first so an empty slot or cell leaves it blank.
		infoPanel.setTarget(null);

		if (state == 0)
		{
			if (slots != null)
			{
				selectedItem = slots[selectedSlot];
			}
		}
		else if (state == selectState)
		{
			if (itemList != null && itemList.isCursorVisible())
			{
				selectedItem = itemList.currentItem();
			}
		}

		if (selectedItem == null)
		{
			return null;
		}

		if (selectedItem instanceof ObjectState)
		{
			ObjectState card;

			if ((card = (ObjectState) selectedItem).isCollected())
			{
				// Uncollected cards leave the panel empty; the step-one cards are marked collected
				// by refreshItems.
				infoPanel.setItem(card);
			}
		}
		else
		{
			infoPanel.setTarget(selectedItem);
		}

		return selectedItem;
	}

	private void updateTooltip()
	{
		if (tooltip == null || itemList == null)
		{
			return;
		}

		// With nothing focused the tooltip is emptied and hidden.
		if (selectedItem == null)
		{
			tooltip.setText(null);
			tooltip.setVisible(false);

			return;
		}

		String label = null;

		if (selectedItem instanceof Slot)
		{
			label = ((Slot) selectedItem).unit.getName();
		}
		else if (selectedItem instanceof Item2)
		{
			label = ((Item2) selectedItem).getName();
		}

		tooltip.setText(label);
		tooltip.setVisible(true);

		// The label width plus 12 pixels of padding, used only for the right-edge check.
		int width = GameUtil.font.stringWidth(label) + 12;

		int x = itemList.cursorX();
		int y = itemList.cursorY();

		if (state == 0)
		{
			// On the slot row the tooltip goes directly under the slot, at the coordinates the
			// last paint recorded.
			x = slotPositions[selectedSlot << 1];
			y = slotPositions[(selectedSlot << 1) + 1] + Game.slotImage.getHeight();
		}
		else if (state == selectState)
		{
			x = itemList.cursorX();
			y = itemList.cursorY();

			// keep the tooltip inside the screen on the right edge
			if (x + width >= offsetX + GameScreen.frameWidth)
			{
				// With cursor x 200, label width 60, offsetX 0, frame width 240 and 24-pixel
				// cells: 260 >= 240, so x becomes max(164, 0) = 164, ending the tooltip at the
				// cell's right edge.
				x = Math.max(x - width + itemList.cellSize, offsetX);
			}

			// Rows past index 2 put the tooltip above the cursor by a font height plus 4; earlier
			// rows put it one font height below.
			if (itemList.cursorRow() > 2)
			{
				y -= GameUtil.fontHeight + 4;
			}
			else
			{
				y += GameUtil.fontHeight;
			}
		}

		tooltip.setPosition(x, y);
	}

	public final void reset()
	{
		// Each child is reset and dropped, so init must run again before paint or onKey, which use
		// these fields without null checks.
		super.reset();

		if (itemList != null)
		{
			itemList.reset();
			itemList = null;
		}

		if (infoPanel != null)
		{
			infoPanel.reset();
			infoPanel = null;
		}

		if (tooltip != null)
		{
			tooltip.reset();
			tooltip = null;
		}

		if (hintLabel != null)
		{
			hintLabel.reset();
			hintLabel = null;
		}

		selectedItem = null;
		slots = null;
	}
}
