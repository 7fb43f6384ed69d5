/*
 * Runs a slot screen with three pages. A carousel at the top picks the page, a row of slots sits
 * below it, a card grid fills the middle, and a detail view and tooltip share the bottom strip.
 * The default page shows the player's four equipment slots and swaps creatures in and out of them.
 * The second page pairs a gear unit with a creature and consumes the creature. The third page
 * takes a collected recipe and two creatures whose levels match it, and builds a new creature from
 * them. Keys move through three modes in order (carousel menu, slot board, card pick), and Back
 * steps outward again; each change reruns layoutSlots, refreshItems and refreshSelection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns its child widgets from init until destroy or reset. Every handler reads the shared layout,
 * mode and selectedIndex fields to decide which branch applies.
 */
public final class GameScreen extends Widget
{

	private ImageCarousel buttonBar = null;

	private ItemGrid cardList = null;

	private ItemView detailView = null;

	private Tooltip tooltip = null;

	/**
	 * The item the detail view and tooltip describe. In board mode it is the selected slot's
	 * content; in pick mode it is the card under the grid cursor; in menu mode it is null.
	 */
	private Drawable focused = null;

	private ScrollingLabel3 infoLabel = null;

	/**
	 * One entry per slot position. In the default layout this is the player's own equipment array
	 * returned by getEquipment, so writes to it change the player's equipment directly. The other
	 * layouts use a fresh four-entry array.
	 */
	private Drawable[] slots = null;

	public boolean ready = false;

	/**
	 * Holds an x,y pair per slot, at indices 2i and 2i+1. paint fills them and updateTooltip reads
	 * them in board mode, so they hold Integer.MAX_VALUE until the first paint after layoutSlots.
	 */
	private int[] slotBounds = { Integer.MAX_VALUE, Integer.MAX_VALUE,
			Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
			Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };

	/**
	 * Starts at 0, which matches none of the three modes, so onKey ignores every key until
	 * setFocus switches to menu mode.
	 */
	private byte mode = 0;

	private byte modeMenu = 1;

	private byte modeBoard = 2;

	private byte modePick = 3;

	/**
	 * Holds the carousel's selected index, set in onKey. So carousel page 0 is the equipment page,
	 * 1 the pairing page and 2 the recipe page.
	 */
	private int layout = 0;

	private int layoutNone = 0;

	private int layoutSingle = 1;

	private int layoutDouble = 2;

	private int selectedIndex = 0;

	/**
	 * Fixed slot positions compared against selectedIndex. Nothing ever reassigns them.
	 */
	private int firstIndex = 0;

	private int secondIndex = 1;

	private int thirdIndex = 2;

	private int fourthIndex = 3;

	/**
	 * Horizontal spacing in pixels, both before the first slot and between slots. layoutSlots
	 * recomputes it for each layout.
	 */
	private int gap = 2;

	private int slotCount = 4;

	/**
	 * The number of slots that board-mode left/right navigation cycles through. The pairing and
	 * recipe pages start at 1 and raise it as each slot is filled, which locks later slots until
	 * earlier ones are chosen.
	 */
	private int columns = 4;

	/**
	 * Both starting values are replaced in init, which places them from the carousel's position
	 * instead.
	 */
	private int topY = 2 + Game.getImage(68).getHeight() + 2;

	private int listY = topY + StripeBackground.stripeCount + 2 + 14 + 2;

	public GameScreen()
	{
		super();
	}

	/**
	 * icon and backImage are fields inherited from Widget.
	 */
	public GameScreen(Image icon, Image backImage)
	{
		super();
		this.icon = icon;
		this.backImage = backImage;
	}

	/**
	 * Builds every child in dependency order. The detail view must exist before updateCursor and
	 * refreshItems write its mode, and the card list must exist before refreshItems fills it. The
	 * grid is centred vertically in the space between listY and the 52-pixel bottom strip. For
	 * example, with height 320 and listY 54, availableHeight is 268 and remaining is 214; if a
	 * cell plus its gap is 30, listHeight is 90 and topPadding is (214 - 90) >> 1 = 62.
	 */
	public final void init()
	{
		this.gap = (this.width - this.slotCount * 24) / (this.slotCount + 1);
		// Carousel pages 1 and 2 exist only once player stat 2 reaches 36. Below that, the
		// carousel holds a single image, so layout stays on the equipment page.
		boolean unlocked = Game.instance.player.getStat(2) >= 36;
		if (unlocked)
		{
			this.buttonBar = new ImageCarousel(new Image[] { Game.getImage(70),
					Game.getImage(68), Game.getImage(69) });
		}
		else
		{
			this.buttonBar = new ImageCarousel(
					new Image[] { Game.getImage(70) });
		}
		this.buttonBar.posX = 0;
		this.buttonBar.posY = 0;
		this.buttonBar.width = this.width;
		this.buttonBar.height = this.height;
		this.buttonBar.layout();
		addChild(this.buttonBar);
		// Recomputed from the carousel: with posY 0 this makes topY 26 and listY 54.
		this.topY = this.buttonBar.posY + 24 + 2;
		this.listY = this.topY + 2 + 24 + 2;
		this.cardList = new ItemGrid();
		this.cardList.visibleRows = 3;
		int cellHeight = this.cardList.cellSize + this.cardList.cellGap;
		int listHeight = this.cardList.visibleRows * cellHeight;
		int availableHeight = this.height - 50 - 2;
		int areaTop = this.listY;
		int remaining = availableHeight - areaTop;
		int topPadding = (remaining - listHeight) >> 1;
		this.cardList.posX = this.buttonBar.posX + 8;
		this.cardList.posY = this.listY + StripeBackground.stripeCount
				+ topPadding;
		this.cardList.width = this.width - 16;
		this.cardList.height = listHeight;
		this.cardList.drawMode = 1;
		this.cardList.setCursorVisible(false);
		this.cardList.setItems(new Vector());
		addChild(this.cardList);
		this.detailView = new ItemView();
		this.detailView.posX = this.buttonBar.posX + 4;
		// The detail view and the tooltip both sit in the 50-pixel strip at the bottom of the
		// screen.
		this.detailView.posY = this.height - 50;
		this.detailView.width = this.width - 8;
		this.detailView.height = 48;
		this.detailView.mode = ItemView.MODE_DETAIL;
		this.detailView.textColor = 4746854;
		addChild(this.detailView);
		updateCursor();
		this.tooltip = new Tooltip();
		this.tooltip.posX = this.offsetX;
		this.tooltip.posY = this.height - 50;
		this.tooltip.width = this.width;
		this.tooltip.height = GameUtil.fontHeight + 8;
		this.tooltip.loadIcon();
		this.tooltip.setLastTime(System.currentTimeMillis());
		addChild(this.tooltip);
		this.infoLabel = new ScrollingLabel3();
		this.infoLabel.posX = this.offsetX;
		// The hint label is placed 20 pixels above the widget's own offset and starts hidden.
		// updateHint shows it on entering board mode.
		this.infoLabel.posY = this.offsetY - 20;
		this.infoLabel.width = this.width;
		this.infoLabel.height = GameUtil.fontHeight + 8;
		this.infoLabel.setShowing(false);
		addChild(this.infoLabel);
		// layoutSlots runs after the children exist because the default layout binds slots to
		// player equipment, which refreshItems and paint read. refreshSelection returns at once
		// unless focus is already set.
		layoutSlots();
		refreshItems(false);
		refreshSelection();
	}

	/**
	 * Clears every earlier pick by replacing the slot array, and puts the board cursor back on the
	 * first slot. The gap divides the free width into slotCount + 1 equal parts. For example, on a
	 * width of 240 with 24-pixel slots, the default page gives (240 - 96) / 5 = 28. On the pairing
	 * page, with a 16-pixel connector image, each cell is 40 wide and the gap is (240 - 80) / 3 =
	 * 53.
	 */
	private void layoutSlots()
	{
		this.selectedIndex = 0;
		this.slots = new Drawable[4];
		// Stale positions from the previous layout are wiped, so the tooltip cannot be placed over
		// a slot that no longer exists.
		for (int i = 0; i < this.slotBounds.length; i++)
		{
			this.slotBounds[i] = Integer.MAX_VALUE;
		}
		if (this.layout == this.layoutSingle)
		{
			this.slotCount = 2;
			this.columns = 1;
			int cellW = Game.slotImage.getWidth() + Game.getImage(116).getWidth();
			this.gap = (this.width - this.slotCount * cellW)
					/ (this.slotCount + 1);
		}
		else if (this.layout == this.layoutDouble)
		{
			this.slotCount = 3;
			this.columns = 1;
			int cellW = Game.slotImage.getWidth() + Game.getImage(117).getWidth();
			this.gap = (this.width - this.slotCount * cellW)
					/ (this.slotCount + 1);
		}
		else if (this.layout == this.layoutNone)
		{
			// Only the default layout reuses the player's array; slot contents there persist
			// across layout changes.
			this.slots = Game.instance.player.getEquipment();
			this.slotCount = 4;
			this.columns = 4;
			this.gap = (this.width - this.slotCount * Game.slotImage.getWidth())
					/ (this.slotCount + 1);
		}
	}

	/**
	 * Rebuilds the card list for the current layout and slot. The pairing page is handled inline,
	 * the recipe page goes to refreshCards, and the default page goes to refreshAll. autoGenerate
	 * only reaches refreshCards.
	 */
	private void refreshItems(boolean autoGenerate)
	{
		Vector items;
		if (this.layout == this.layoutSingle)
		{
			items = new Vector();
			if (this.selectedIndex == this.firstIndex)
			{
				// The first pairing slot lists gear. A gear unit whose isActive reports true is
				// disabled, and the pick handler refuses disabled units.
				items = Game.instance.getGear();
				if (!items.isEmpty())
				{
					int total = items.size();
					for (int i = 0; i < total; i++)
					{
						Slot slot = (Slot) items.elementAt(i);
						Interactable unit = (Interactable) slot.unit;
						if (unit.isActive())
						{
							((Item2) unit).setEnabled(false);
						}
						else
						{
							((Item2) unit).setEnabled(true);
						}
					}
				}
			}
			else if (this.selectedIndex == this.secondIndex)
			{
				this.detailView.mode = ItemView.MODE_DETAIL;
				if (this.slots[0] != null)
				{
					// The second pairing slot lists creatures only after gear is chosen; otherwise
					// the list stays empty. The chosen gear sets the limits: a Weapon gives its
					// rank and effect, an Animal its power and effect, and any other unit leaves
					// both at 0.
					items = Game.instance.getSlotsOfKind(25);
					byte weight = 0;
					byte kind = 0;
					if (this.slots[0] instanceof Slot)
					{
						if (((Slot) this.slots[0]).unit instanceof Weapon)
						{
							Weapon consumable = (Weapon) ((Slot) this.slots[0]).unit;
							weight = consumable.getRank();
							kind = consumable.getEffect();
						}
						else if (((Slot) this.slots[0]).unit instanceof Animal)
						{
							Animal animal = (Animal) ((Slot) this.slots[0]).unit;
							weight = animal.getPower();
							kind = animal.getEffect();
						}
					}
					if (!items.isEmpty())
					{
						int total = items.size();
						for (int i = 0; i < total; i++)
						{
							Slot slot = (Slot) items.elementAt(i);
							Creature creature = (Creature) slot.unit;
							byte level = creature.getRecord().getSpeed();
							// Example: with gear weight 3 and kind 2, a creature of speed 2 and
							// variant 2 is enabled, while one of speed 4 or variant 1 is disabled.
							byte variant = creature.getVariant();
							// -1 accepts any variant
							if (level <= weight && (kind == -1 || variant == kind))
							{
								creature.setEnabled(true);
							}
							else
							{
								creature.setEnabled(false);
							}
						}
					}
				}
			}
			this.cardList.setItems(items);
		}
		else if (this.layout == this.layoutDouble)
		{
			refreshCards(autoGenerate);
		}
		else if (this.layout == this.layoutNone)
		{
			refreshAll();
		}
	}

	/**
	 * Fills the list for the recipe page. The first slot lists recipe entries; the second and
	 * third slots list creatures whose record level matches one of the recipe's two ingredients.
	 * Clears focused first, so a stale pick is not carried into the new list.
	 */
	private void refreshCards(boolean autoGenerate)
	{
		this.focused = null;
		Vector items = new Vector();
		if (this.selectedIndex == this.firstIndex)
		{
			this.detailView.mode = ItemView.MODE_ITEM_COMPARE;
			GameResources.resetPictures();
			// The result can be null. The autoGenerate check below only calls isEmpty for the
			// second and third slots, where items is always the local Vector.
			items = GameResources.collectByType(11);
			if (items != null && !items.isEmpty())
			{
				// Only objects whose id appears in collectedIds are marked collected; those without
				// slots are also disabled, so refreshSelection and the pick handler both skip
				// them.
				if (!Game.instance.collectedIds.isEmpty())
				{
					int total = items.size();
					Game.instance.collectedIds.startIteration();
					while (Game.instance.collectedIds.hasNext())
					{
						// Every collected id is compared against every entry, so the cost grows
						// with ids times entries. A repeated id only sets the same flags again.
						short objectId = (Short) Game.instance.collectedIds.next();
						for (int j = 0; j < total; j++)
						{
							ObjectState entry = (ObjectState) items.elementAt(j);
							if (objectId == entry.getId())
							{
								entry.setCollected(true);
								if (!entry.hasRecipe())
								{
									entry.setEnabled(false);
								}
							}
						}
					}
				}
			}
		}
		else if (this.selectedIndex == this.secondIndex
				|| this.selectedIndex == this.thirdIndex)
		{
			this.detailView.mode = ItemView.MODE_DETAIL;
			if (this.slots[0] != null)
			{
				// The recipe in slot 0 gives the two wanted levels. Creatures already placed in
				// slots 1 and 2 are dropped from the candidates, and their levels are recorded as
				// taken.
				ObjectState recipe = (ObjectState) this.slots[0];
				short wantedFirst = recipe.getFirstIngredient();
				short wantedSecond = recipe.getSecondIngredient();
				short takenFirst = -1;
				short takenSecond = -1;
				Vector candidates = Game.instance.getSlotsOfKind(25);
				if (!candidates.isEmpty())
				{
					if (this.slots[1] != null)
					{
						candidates.removeElement(this.slots[1]);
						Creature creature = (Creature) ((Slot) this.slots[1]).unit;
						takenFirst = creature.getRecord().getLevel();
					}
					if (this.slots[2] != null)
					{
						candidates.removeElement(this.slots[2]);
						Creature creature = (Creature) ((Slot) this.slots[2]).unit;
						takenSecond = creature.getRecord().getLevel();
					}
					int total = candidates.size();
					for (int i = 0; i < total; i++)
					{
						Slot slot = (Slot) candidates.elementAt(i);
						Creature creature = (Creature) slot.unit;
						// A candidate is listed only if its level is one of the wanted levels and
						// has not been taken. Example: the recipe wants 3 and 5, and slot 1 holds
						// a level-3 creature; for the third slot, only level-5 creatures are
						// offered. Non-matching creatures are not added, and their enabled flag is
						// left as it was.
						if (creature.getRecord().getLevel() != takenFirst
								&& creature.getRecord().getLevel() != takenSecond
								&& (creature.getRecord().getLevel() == wantedFirst || creature
										.getRecord().getLevel() == wantedSecond))
						{
							creature.setEnabled(true);
							items.addElement(slot);
						}
					}
				}
			}
		}
		this.cardList.setItems(items);
		boolean emptyPick = false;
		if (this.selectedIndex == this.secondIndex)
		{
			emptyPick = this.slots[1] == null;
		}
		else if (this.selectedIndex == this.thirdIndex)
		{
			emptyPick = this.slots[2] == null;
		}
		// When the slot being filled is empty and nothing can fill it, the recipe's own type is
		// resolved. If CombineScreen.canCraft accepts it, it is granted at once through useCard,
		// which also resets the slots.
		if (autoGenerate && emptyPick && items.isEmpty())
		{
			if (this.slots[0] != null)
			{
				ObjectState recipeCard = (ObjectState) this.slots[0];
				Item2 type = GameResources.resolveObject(recipeCard.getType());
				if (type != null)
				{
					updateTooltip();
					if (CombineScreen.canCraft(type))
					{
						useCard(type);
					}
				}
			}
		}
	}

	/**
	 * On the equipment page, every creature of kind 25 is listed and enabled, and the detail view
	 * switches to action mode.
	 */
	private void refreshAll()
	{
		Vector items = new Vector();
		this.detailView.mode = ItemView.MODE_ACTIONS;
		items = Game.instance.getSlotsOfKind(25);
		if (!items.isEmpty())
		{
			int total = items.size();
			for (int i = 0; i < total; i++)
			{
				Slot slot = (Slot) items.elementAt(i);
				slot.unit.setEnabled(true);
			}
		}
		this.cardList.setItems(items);
	}

	/**
	 * Adds one of the item to the inventory, announces it, and grants achievement 45 on first use.
	 * It then resets the page to its first slot. A null item does nothing.
	 */
	private void useCard(Item2 item)
	{
		if (item == null)
		{
			return;
		}
		Game.instance.addItem(item,1);
		// GameUtil.buffer is shared, so it is emptied before each message is assembled.
		GameUtil.buffer.delete(0, GameUtil.buffer.length());
		GameUtil.buffer.append(TextTable.getText(44));
		GameUtil.buffer.append(" ");
		GameUtil.buffer.append(item.getName());
		GameUtil.buffer.append(" ");
		GameUtil.buffer.append(TextTable.getText(20));
		GameUtil.buffer.append(TextTable.getText(21));
		GameUtil.buffer.append("!");
		// A duration of -1 is passed here, whereas the pairing and failure popups pass 2000.
		new TextPopup(GameUtil.buffer.toString(), -1L).run();
		PlayerCharacter character = Game.instance.player;
		if (!character.hasFlag(45))
		{
			ItemInfo badge = GameResources.getCharacter(45);
			if (badge != null)
			{
				Game.instance.unlockAchievement(badge);
			}
		}
		// layoutSlots sets selectedIndex to 0 and columns to 1 on the pairing and recipe pages, so
		// the next round starts over from the first slot.
		layoutSlots();
		refreshItems(false);
	}

	/**
	 * Sets the layout back to the default page, detaches all children, then resets and drops the
	 * carousel, grid, detail view and tooltip.
	 */
	public final void destroy()
	{
		this.layout = this.layoutNone;
		clearChildren();
		if (this.buttonBar != null)
		{
			this.buttonBar.reset();
			this.buttonBar = null;
		}
		if (this.cardList != null)
		{
			this.cardList.reset();
			this.cardList = null;
		}
		if (this.detailView != null)
		{
			this.detailView.reset();
			this.detailView = null;
		}
		if (this.tooltip != null)
		{
			this.tooltip.reset();
			this.tooltip = null;
		}
		this.slots = null;
		this.focused = null;
	}

	/**
	 * Draws the background, then either the loading text or the children plus the slot row. While
	 * painting, it records slot positions into slotBounds. A slot's x position is ox + gap + i *
	 * (gap + cell width). For example, with gap 28 and 24-pixel slots, slot 2 starts at ox + 28 +
	 * 2 * 52 = ox + 132.
	 */
	public final void paint(Graphics g, int ox, int oy)
	{
		GameUtil.fillRectColor(g, 4030579, ox, oy, this.width, this.height);
		if (this.ready)
		{
			paintChildren(g, ox, oy);
			if (this.layout == this.layoutSingle)
			{
				int startX = ox + this.gap;
				int rowY = oy + this.topY + 4;
				for (int i = 0; i < this.slotCount; i++)
				{
					int sx = startX + i
							* (this.gap + Game.slotImage.getWidth() + Game.getImage(116).getWidth());
					// The selected slot gets a backdrop 2 pixels larger on each side, in one
					// colour in board mode and another otherwise. Board mode also adds the Pulse
					// effect at the end of the loop.
					if (this.hasFocus && this.selectedIndex == i)
					{
						if (this.mode == this.modeBoard)
						{
							GameUtil.fillRectColor(g, 15763719,
									sx - 2, rowY - 2,
									Game.slotImage.getWidth() + 4,
									Game.slotImage.getHeight() + 4);
						}
						else
						{
							GameUtil.fillRectColor(g, 7174538,
									sx - 2, rowY - 2,
									Game.slotImage.getWidth() + 4,
									Game.slotImage.getHeight() + 4);
						}
					}
					if (i + 1 < this.slotBounds.length)
					{
						this.slotBounds[i << 1] = sx;
						this.slotBounds[(i << 1) + 1] = rowY;
					}
					GameUtil.drawImageWidth(g, Game.slotImage, sx, rowY, 20);
					// Centres a 14-pixel placeholder cell in the slot. A 24-pixel slot gives an
					// inset of 5.
					int cellInset = (Game.slotImage.getWidth() - 14) >> 1;
					int yOffset = (Game.slotImage.getHeight() - 14) >> 1;
					// Empty slots show a placeholder icon that differs by position. Filled slots
					// draw their own content at the slot's width.
					if (this.slots != null && this.slots[i] != null)
					{
						this.slots[i].draw(g, sx, rowY, Game.slotImage.getWidth(), 0);
					}
					else
					{
						if (i == 0)
						{
							IconCell.drawCellAt(g, 1, 46,
									sx + cellInset,
									rowY + yOffset, 20);
						}
						else if (i == 1)
						{
							IconCell.drawCellAt(g, 1, 47,
									sx + cellInset,
									rowY + yOffset, 20);
						}
						else if (i == 2)
						{
							IconCell.drawCellAt(g, 1, 9,
									sx + cellInset,
									rowY + yOffset, 20);
						}
					}
					// The connector image is drawn right after the slot, aligned to the slot's
					// bottom edge.
					if (i == 0)
					{
						GameUtil.drawImageWidth(g,
								Game.getImage(116),
								sx + Game.slotImage.getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(116).getHeight(),
								20);
					}
					else if (i == 1)
					{
						GameUtil.drawImageWidth(g,
								Game.getImage(120),
								sx + Game.slotImage.getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(120).getHeight(),
								20);
					}
					if (this.hasFocus && this.selectedIndex == i
							&& this.mode == this.modeBoard)
					{
						Pulse.getInstance().setBounds(sx - 2, rowY - 2,
								Game.slotImage.getWidth() + 4,
								Game.slotImage.getHeight() + 4);
						Pulse.getInstance().draw(g);
					}
				}
			}
			else if (this.layout == this.layoutDouble)
			{
				int startX = ox + this.gap;
				int rowY = oy + this.topY + 4;
				for (int i = 0; i < this.slotCount; i++)
				{
					int sx = startX + i
							* (this.gap + Game.slotImage.getWidth() + Game.getImage(117).getWidth());
					if (this.hasFocus && this.selectedIndex == i)
					{
						if (this.mode == this.modeBoard)
						{
							GameUtil.fillRectColor(g, 15763719,
									sx - 2, rowY - 2,
									Game.slotImage.getWidth() + 4,
									Game.slotImage.getHeight() + 4);
						}
						else
						{
							GameUtil.fillRectColor(g, 7174538,
									sx - 2, rowY - 2,
									Game.slotImage.getWidth() + 4,
									Game.slotImage.getHeight() + 4);
						}
					}
					if (i + 1 < this.slotBounds.length)
					{
						this.slotBounds[i << 1] = sx;
						this.slotBounds[(i << 1) + 1] = rowY;
					}
					GameUtil.drawImageWidth(g, Game.slotImage, sx, rowY, 20);
					int cellInset = (Game.slotImage.getWidth() - 14) >> 1;
					int yOffset = (Game.slotImage.getHeight() - 14) >> 1;
					if (this.slots != null && this.slots[i] != null)
					{
						this.slots[i].draw(g, sx, rowY, Game.slotImage.getWidth(), 0);
					}
					else
					{
						if (i < 3)
						{
							IconCell.drawCellAt(g, 1, 47,
									sx + cellInset,
									rowY + yOffset, 20);
						}
						else if (i == 3)
						{
							IconCell.drawCellAt(g, 1, 9,
									sx + cellInset,
									rowY + yOffset, 20);
						}
					}
					if (i == 0)
					{
						GameUtil.drawImageWidth(g,
								Game.getImage(117),
								sx + Game.slotImage.getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(117).getHeight(),
								20);
					}
					else if (i == 1 || i == 2)
					{
						GameUtil.drawImageWidth(g,
								Game.getImage(118),
								sx + Game.slotImage.getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(118).getHeight(),
								20);
					}
					if (this.hasFocus && this.selectedIndex == i
							&& this.mode == this.modeBoard)
					{
						Pulse.getInstance().setBounds(sx - 2, rowY - 2,
								Game.slotImage.getWidth() + 4,
								Game.slotImage.getHeight() + 4);
						Pulse.getInstance().draw(g);
					}
				}
			}
			else if (this.layout == this.layoutNone)
			{
				int startX = ox + this.gap;
				int rowY = oy + this.topY + 4;
				for (int i = 0; i < this.slotCount; i++)
				{
					// The default page has no connector images, so slots are spaced by slot width
					// and gap alone.
					int sx = startX + i
							* (this.gap + Game.slotImage.getWidth());
					if (this.hasFocus && this.selectedIndex == i)
					{
						if (this.mode == this.modeBoard)
						{
							GameUtil.fillRectColor(g, 15763719,
									sx - 2, rowY - 2,
									Game.slotImage.getWidth() + 4,
									Game.slotImage.getHeight() + 4);
						}
						else
						{
							GameUtil.fillRectColor(g, 7174538,
									sx - 2, rowY - 2,
									Game.slotImage.getWidth() + 4,
									Game.slotImage.getHeight() + 4);
						}
					}
					if (i + 1 < this.slotBounds.length)
					{
						this.slotBounds[i << 1] = sx;
						this.slotBounds[(i << 1) + 1] = rowY;
					}
					// Each equipment position has its own background image and, below, its own
					// sprite-sheet frame and a badge at the bottom-right corner.
					if (i == 0)
					{
						GameUtil.drawImageWidth(g, Game.slotImageA, sx, rowY,
								20);
					}
					else if (i == 1)
					{
						GameUtil.drawImageWidth(g, Game.slotImageB, sx, rowY,
								20);
					}
					else if (i == 2 || i == 3)
					{
						GameUtil.drawImageWidth(g, Game.slotImageC, sx, rowY,
								20);
					}
					else
					{
						GameUtil.drawImageWidth(g, Game.slotImage, sx, rowY, 20);
					}
					int cellInset = (Game.slotImage.getWidth() - 14) >> 1;
					int yOffset = (Game.slotImage.getHeight() - 14) >> 1;
					if (this.slots != null && this.slots[i] != null)
					{
						this.slots[i].draw(g, sx, rowY, Game.slotImage.getWidth(), 0);
					}
					else
					{
						IconCell.drawCellAt(g, 1, 47,
								sx + cellInset,
								rowY + yOffset, 20);
					}
					if (i == 0)
					{
						GameUtil.drawFrame(g, GameResources.buttonImage,
								GameResources.bgGlyphWidth,
								1,
								sx,
								rowY, 20);
						GameUtil.drawImageWidth(g,
								Game.getImage(97),
								sx + Game.slotImage.getWidth()
										- Game.getImage(97).getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(97).getHeight(),
								20);
					}
					else if (i == 1)
					{
						GameUtil.drawFrame(g, GameResources.titleImage,
								GameResources.bgGlyphWidth,
								3,
								sx,
								rowY, 20);
						GameUtil.drawImageWidth(g,
								Game.getImage(98),
								sx + Game.slotImage.getWidth()
										- Game.getImage(98).getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(98).getHeight(),
								20);
					}
					else if (i == 2)
					{
						GameUtil.drawFrame(g, GameResources.iconImage,
								GameResources.bgGlyphWidth,
								7,
								sx,
								rowY, 20);
						GameUtil.drawImageWidth(g,
								Game.getImage(99),
								sx + Game.slotImage.getWidth()
										- Game.getImage(99).getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(99).getHeight(),
								20);
					}
					else if (i == 3)
					{
						GameUtil.drawFrame(g, GameResources.iconImage,
								GameResources.bgGlyphWidth,
								9,
								sx,
								rowY, 20);
						GameUtil.drawImageWidth(g,
								Game.getImage(99),
								sx + Game.slotImage.getWidth()
										- Game.getImage(99).getWidth(),
								rowY
										+ Game.slotImage.getHeight()
										- Game.getImage(99).getHeight(),
								20);
					}
					if (this.hasFocus && this.selectedIndex == i
							&& this.mode == this.modeBoard)
					{
						Pulse.getInstance().setBounds(sx - 2, rowY - 2,
								Game.slotImage.getWidth() + 4,
								Game.slotImage.getHeight() + 4);
						Pulse.getInstance().draw(g);
					}
				}
			}
		}
		else
		{
			// Shown until ready is set. It is centred horizontally and raised 10 pixels above the
			// vertical middle.
			String loading = TextTable.getText(150);
			GameUtil.drawOutlinedText(g, Palette.paletteLabel[0],
					Palette.paletteLabel[1], loading,
					ox + ((this.width - GameUtil.font.stringWidth(loading)) >> 1),
					oy + ((this.height - GameUtil.fontHeight) >> 1) - 10,
					20);
		}
	}

	/**
	 * Dispatches keys by mode, then handles the tooltip timer on every call. It always returns
	 * false. Calls with both codes 0 let the tooltip appear once it is due; any real key press
	 * hides it and restarts the timer.
	 */
	public final boolean onKey(int keyCode, int heldKey)
	{
		// Input is ignored until setFocus has set hasFocus; Back in menu mode clears it again.
		if (!this.hasFocus)
		{
			return false;
		}
		if (this.mode == this.modeMenu)
		{
			switch (keyCode)
			{
			// Back leaves the screen: it discards slot picks, re-enables the owner and drops
			// focus. After this, keys are ignored until setFocus runs again.
			case -7:
			case Canvas.KEY_NUM2:
				layoutSlots();
				refreshItems(false);
				if (this.owner != null)
				{
					this.owner.setEnabled(true);
				}
				this.buttonBar.setState(ImageCarousel.STATE_IDLE);
				this.hasFocus = false;
				break;
			case Canvas.KEY_NUM4:
				this.buttonBar.selectPrevious();
				// The carousel's index becomes the layout directly, and the slots and list are
				// rebuilt for the new page.
				this.layout = this.buttonBar.getSelected();
				layoutSlots();
				refreshItems(false);
				break;
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM8:
				updateHint();
				this.buttonBar.setState(ImageCarousel.STATE_IDLE);
				this.mode = this.modeBoard;
				// autoGenerate is true here, so entering the board on a recipe page whose open
				// slot has no candidates can grant the recipe at once.
				refreshItems(true);
				refreshSelection();
				break;
			case Canvas.KEY_NUM6:
				this.buttonBar.selectNext();
				this.layout = this.buttonBar.getSelected();
				layoutSlots();
				refreshItems(false);
				break;
			}
		}
		else if (this.mode == this.modeBoard)
		{
			// Board mode moves between slots and sends the detail view's action cycling to # and
			// *.
			if (this.cardList != null)
			{
				switch (keyCode)
				{
				case -7:
				case Canvas.KEY_NUM2:
					if (this.infoLabel != null)
					{
						this.infoLabel.setText(null);
						this.infoLabel.setShowing(false);
					}
					this.mode = this.modeMenu;
					this.buttonBar.setState(ImageCarousel.STATE_SELECTED);
					refreshItems(false);
					refreshSelection();
					break;
				case Canvas.KEY_POUND:
					if (this.detailView.isActionMode())
					{
						this.detailView.selectNext();
					}
					break;
				case Canvas.KEY_STAR:
					if (this.detailView.isActionMode())
					{
						this.detailView.selectPrevious();
					}
					break;
				case Canvas.KEY_NUM4:
					// Wraps within columns; adding columns keeps the left operand non-negative.
					// Example: with columns 2 at slot 0, (0 - 1 + 2) % 2 = 1. With columns 1, both
					// keys stay on slot 0.
					this.selectedIndex = (this.selectedIndex - 1 + this.columns)
							% this.columns;
					updateCursor();
					updateHint();
					refreshItems(true);
					refreshSelection();
					break;
				case Canvas.KEY_NUM5:
				case Canvas.KEY_NUM8:
					// Hands the keys to the card grid and shows its cursor.
					this.mode = this.modePick;
					if (this.cardList != null)
					{
						this.cardList.setCursorVisible(true);
					}
					refreshSelection();
					break;
				case Canvas.KEY_NUM6:
					this.selectedIndex = (this.selectedIndex + 1 + this.columns)
							% this.columns;
					updateCursor();
					updateHint();
					refreshItems(true);
					refreshSelection();
					break;
				}
			}
		}
		else if (this.mode == this.modePick)
		{
			if (this.cardList != null)
			{
				switch (keyCode)
				{
				case -7:
					this.cardList.setCursorVisible(false);
					this.mode = this.modeBoard;
					refreshSelection();
					break;
				case Canvas.KEY_POUND:
					if (this.detailView.isActionMode())
					{
						this.detailView.selectNext();
					}
					break;
				case Canvas.KEY_STAR:
					if (this.detailView.isActionMode())
					{
						this.detailView.selectPrevious();
					}
					break;
				case Canvas.KEY_NUM2:
					this.cardList.moveUp();
					// Moving up past the grid's top hides its cursor. That is taken as leaving the
					// grid, so control returns to the board with the cursor reset.
					if (!this.cardList.isCursorVisible())
					{
						this.mode = this.modeBoard;
						this.cardList.resetCursor();
					}
					refreshSelection();
					break;
				case Canvas.KEY_NUM4:
					this.cardList.moveLeft();
					refreshSelection();
					break;
				case Canvas.KEY_NUM5:
					// Confirms the card under the cursor. What that does depends on the layout and
					// on which slot is selected; afterwards the selection and hint always refresh.
					if (this.layout == this.layoutSingle)
					{
						if (this.focused != null && this.focused instanceof Slot)
						{
							if (this.selectedIndex == this.firstIndex)
							{
								if (((Slot) this.focused).unit.isEnabled())
								{
									this.slots[0] = this.focused;
									this.slots[this.secondIndex] = null;
									this.selectedIndex = this.secondIndex;
									// Opens the second slot for navigation and lists creatures
									// that fit the chosen gear.
									this.columns = 2;
									this.cardList.setCursorVisible(false);
									this.mode = this.modeBoard;
									refreshItems(false);
								}
							}
							else if (this.selectedIndex == this.secondIndex
									&& ((Slot) this.focused).unit.isEnabled())
							{
								this.slots[this.secondIndex] = this.focused;
								if (this.slots[0] != null
										&& this.slots[1] != null
										&& this.slots[0] instanceof Slot
										&& this.slots[1] instanceof Slot)
								{
									Slot target = (Slot) this.slots[0];
									Slot food = (Slot) this.slots[1];
									// The gem check runs before anything is consumed. If the
									// player cannot pay, the food slot is cleared and both units
									// are kept.
									byte level = ((Creature) food.unit).getRecord().getSpeed();
									int rerollCost = 0;
									// Only a food creature whose level is above 1 costs
									// 1; any lower value is free.
									if (level > 1)
									{
										rerollCost = 1;
									}
									if (Game.lacksGems(rerollCost))
									{
										this.slots[1] = null;
										Game.showLacksGems(rerollCost);
									}
									else
									{
										if (rerollCost > 0)
										{
											Game.instance.addGems(-1);
										}
										// Removes the creature from the inventory and hands it to
										// the gear unit through setMission.
										Game.instance.removeSlot(food);
										((Interactable) target.unit).setMission((Creature) food.unit);
										GameUtil.buffer.delete(0, GameUtil.buffer.length());
										GameUtil.buffer.append(TextTable.getText(45));
										GameUtil.buffer.append(TextTable.getText(40));
										GameUtil.buffer.append("!");
										new TextPopup(GameUtil.buffer.toString(),
												2000L).run();
										PlayerCharacter character = Game.instance.player;
										boolean paid = rerollCost > 0;
										// The counter is incremented first, then passed through
										// clampLong with 9999 and 0, and narrowed back to short.
										character.feedCount = (short) GameUtil.clampLong(++character.feedCount,
												9999, 0);
										ItemInfo badge;
										// Achievements 31, 32 and 33 each unlock once feedCount
										// reaches the threshold their badge gives through
										// getDefense. Achievement 34 needs only a paid pairing.
										if (!character.hasFlag(31)
												&& (badge = GameResources.getCharacter(31)) != null
												&& character.feedCount >= badge.getDefense())
										{
											Game.instance.unlockAchievement(badge);
										}
										if (!character.hasFlag(32)
												&& (badge = GameResources.getCharacter(32)) != null
												&& character.feedCount >= badge.getDefense())
										{
											Game.instance.unlockAchievement(badge);
										}
										if (!character.hasFlag(33)
												&& (badge = GameResources.getCharacter(33)) != null
												&& character.feedCount >= badge.getDefense())
										{
											Game.instance.unlockAchievement(badge);
										}
										if (paid && !character.hasFlag(34)
												&& (badge = GameResources.getCharacter(34)) != null)
										{
											Game.instance.unlockAchievement(badge);
										}
										// Starts the page over at the first slot.
										layoutSlots();
										refreshItems(false);
									}
								}
							}
						}
					}
					else if (this.layout == this.layoutDouble)
					{
						if (this.focused != null)
						{
							if (this.selectedIndex == this.firstIndex)
							{
								// Only enabled, collected recipes can be placed. Choosing one
								// clears both ingredient slots.
								if (this.focused instanceof ObjectState
										&& ((ObjectState) this.focused).isEnabled()
										&& ((ObjectState) this.focused).isCollected())
								{
									this.slots[0] = this.focused;
									this.slots[this.secondIndex] = null;
									this.slots[this.thirdIndex] = null;
									this.selectedIndex = this.secondIndex;
									this.columns = 2;
									this.cardList.setCursorVisible(false);
									this.mode = this.modeBoard;
									// autoGenerate is true, so a recipe with no matching creatures
									// can be granted right away.
									refreshItems(true);
								}
							}
							else if (this.selectedIndex == this.secondIndex)
							{
								if (this.focused instanceof Slot
										&& ((Slot) this.focused).unit.isEnabled())
								{
									this.slots[this.secondIndex] = this.focused;
									this.selectedIndex = this.thirdIndex;
									this.columns = 3;
									this.cardList.setCursorVisible(false);
									// The list is emptied before the refresh, so the just-picked
									// card is not left showing while the third slot's candidates
									// are built.
									this.cardList.setItems(new Vector());
									this.mode = this.modeBoard;
									refreshItems(true);
								}
							}
							else if (this.selectedIndex == this.thirdIndex
									&& this.focused instanceof Slot
									&& ((Slot) this.focused).unit.isEnabled())
							{
								this.slots[this.thirdIndex] = this.focused;
								if (this.slots[0] != null
										&& this.slots[1] != null
										&& this.slots[2] != null
										&& this.slots[0] instanceof ObjectState
										&& this.slots[1] instanceof Slot
										&& this.slots[2] instanceof Slot)
								{
									ObjectState recipe = (ObjectState) this.slots[0];
									short wantedFirst = recipe.getFirstIngredient();
									short wantedSecond = recipe.getSecondIngredient();
									short cost = recipe.getGemCost();
									boolean canGenerate = false;
									// Cost is checked before the ingredients, so an unaffordable
									// pair gets the gem message even if it would not match.
									if (Game.lacksGems(cost))
									{
										this.slots[2] = null;
										Game.showLacksGems(cost);
									}
									else
									{
										Creature first = (Creature) ((Slot) this.slots[1]).unit;
										Creature second = (Creature) ((Slot) this.slots[2]).unit;
										// Either order of ingredients is accepted. Example: the
										// recipe wants 3 and 5, slot 1 holds level 5 and slot 2
										// level 3; the second test matches.
										if (first.getRecord().getLevel() == wantedFirst
												&& second.getRecord().getLevel() == wantedSecond)
										{
											canGenerate = true;
										}
										if (first.getRecord().getLevel() == wantedSecond
												&& second.getRecord().getLevel() == wantedFirst)
										{
											canGenerate = true;
										}
										if (!canGenerate)
										{
											this.slots[2] = null;
											GameUtil.buffer.delete(0, GameUtil.buffer.length());
											GameUtil.buffer.append(TextTable.getText(49));
											GameUtil.buffer.append(TextTable.getText(52));
											GameUtil.buffer.append(TextTable.getText(20));
											GameUtil.buffer.append(TextTable.getText(47));
											GameUtil.buffer.append("!");
											new TextPopup(GameUtil.buffer.toString(),
													2000L).run();
										}
										else
										{
											// The new creature is built from the recipe type and
											// inherits from both ingredients. The gems are paid
											// and the ingredients removed before useCard adds the
											// new creature and resets the page.
											Creature compound = Creature.fromId(recipe.getType());
											Game.instance.addGems(-cost);
											Game.instance.removeSlot((Slot) this.slots[1]);
											Game.instance.removeSlot((Slot) this.slots[2]);
											compound.inheritFrom(first, second);
											useCard(compound);
										}
									}
								}
							}
						}
					}
					else if (this.layout == this.layoutNone)
					{
						if (this.focused == null)
						{
							// With no card under the cursor, confirming unequips the selected slot
							// into the inventory, if the slot holds something.
							if (this.slots[this.selectedIndex] != null)
							{
								Slot slotItem = (Slot) this.slots[this.selectedIndex];
								// When the bag is full, the slot is not removed and a message is
								// shown instead; the else branch moves the unit back into the card
								// list.
								if (Game.instance.isFull(slotItem.unit))
								{
									GameUtil.buffer.delete(0, GameUtil.buffer.length());
									GameUtil.buffer.append(TextTable.getText(34));
									GameUtil.buffer.append(TextTable.getText(35));
									GameUtil.buffer.append("!");
									new TextPopup(GameUtil.buffer.toString(), -1L).run();
								}
								else
								{
									Game.instance.addItem(slotItem.unit, 1);
									this.slots[this.selectedIndex] = null;
									// Both the local copy and the character's slot array are
									// cleared, because in the default layout slots is the
									// character's own array from getEquipment, and the two must agree.
									Game.instance.player.getEquipment()[this.selectedIndex] = null;
									this.focused = slotItem;
									this.cardList.setCurrent(this.focused);
								}
							}
						}
						else if (this.focused instanceof Slot)
						{
							Slot slot = (Slot) this.focused;
							byte level = ((Creature) slot.unit).getRecord().getSpeed();
							// A creature above the player's level cannot be equipped. The table
							// below only sets the number shown in the message; nothing is charged.
							// Levels 1 to 5 map to 1, 10, 20, 30 and 40, and any other level shows
							// 1.
							if (!Game.instance.player.hasLevel(level))
							{
								int cost;
								switch (level)
								{
								case 1:
									cost = 1;
									break;
								case 2:
									cost = 10;
									break;
								case 3:
									cost = 20;
									break;
								case 4:
									cost = 30;
									break;
								case 5:
									cost = 40;
									break;
								default:
									cost = 1;
									break;
								}
								GameUtil.buffer.delete(0, GameUtil.buffer.length());
								GameUtil.buffer.append(TextTable.getText(148));
								GameUtil.buffer.append(level);
								GameUtil.buffer.append(TextTable.getText(20));
								GameUtil.buffer.append(TextTable.getText(21));
								GameUtil.buffer.append(", ");
								GameUtil.buffer.append(TextTable.getText(49));
								GameUtil.buffer.append(cost);
								GameUtil.buffer.append(TextTable.getText(19));
								GameUtil.buffer.append(TextTable.getText(149));
								GameUtil.buffer.append("! ");
								new TextPopup(GameUtil.buffer.toString(), -1L).run();
							}
							else
							{
								// Swap: the creature moves into the slot and the player's
								// equipment, and the previous occupant, which may be null, goes
								// back to the inventory and becomes the grid's current card.
								Slot oldItem = (Slot) this.slots[this.selectedIndex];
								this.slots[this.selectedIndex] = this.focused;
								Game.instance.player.setEquipment(this.selectedIndex, slot);
								Game.instance.swapSlot(oldItem, slot);
								this.focused = oldItem;
								this.cardList.setCurrent(this.focused);
								this.cardList.setCursorVisible(false);
								this.mode = this.modeBoard;
								refreshSelection();
							}
						}
					}
					refreshSelection();
					updateHint();
					break;
				case Canvas.KEY_NUM6:
					this.cardList.moveRight();
					refreshSelection();
					break;
				case Canvas.KEY_NUM8:
					this.cardList.moveDown();
					refreshSelection();
					break;
				}
			}
		}
		// The tooltip refreshes once its interval has passed since the last refresh or key press.
		long now = System.currentTimeMillis();
		if (this.tooltip.isDue(now))
		{
			this.tooltip.setLastTime(now);
			updateTooltip();
		}
		if (keyCode != 0 || heldKey != 0)
		{
			this.tooltip.setLastTime(now);
			this.tooltip.setVisible(false);
		}
		return false;
	}

	/**
	 * The argument is not used. Focus always restarts in menu mode with fresh slots; the card list
	 * keeps whatever refreshItems last put in it.
	 */
	public final void setFocus(boolean marking)
	{
		this.hasFocus = true;
		this.mode = this.modeMenu;
		this.buttonBar.setState(ImageCarousel.STATE_SELECTED);
		layoutSlots();
	}

	/**
	 * Picks the detail view's mode, and on the default page its selected part, for the current
	 * slot. The first pairing slot leaves the mode unchanged.
	 */
	private void updateCursor()
	{
		if (this.layout == this.layoutSingle)
		{
			if (this.selectedIndex == this.secondIndex)
			{
				this.detailView.mode = ItemView.MODE_DETAIL;
			}
		}
		else if (this.layout == this.layoutDouble)
		{
			if (this.selectedIndex == this.firstIndex)
			{
				this.detailView.mode = ItemView.MODE_ITEM;
			}
			else
			{
				this.detailView.mode = ItemView.MODE_DETAIL;
			}
		}
		else if (this.layout == this.layoutNone)
		{
			this.detailView.mode = ItemView.MODE_ACTIONS;
			if (this.selectedIndex == this.firstIndex)
			{
				this.detailView.selection = ItemView.PART_WHOLE;
			}
			else if (this.selectedIndex == this.secondIndex)
			{
				this.detailView.selection = ItemView.PART_SECOND;
			}
			else if (this.selectedIndex == this.thirdIndex
					|| this.selectedIndex == this.fourthIndex)
			{
				this.detailView.selection = 0;
			}
		}
	}

	/**
	 * Recomputes focused from the mode and points the detail view at it. Without focus it returns
	 * null and leaves focused and the detail view as they were.
	 */
	private Drawable refreshSelection()
	{
		if (!this.hasFocus)
		{
			return null;
		}
		this.focused = null;
		if (this.mode != this.modeMenu)
		{
			if (this.mode == this.modeBoard)
			{
				if (this.slots != null)
				{
					this.focused = this.slots[this.selectedIndex];
				}
			}
			else if (this.mode == this.modePick)
			{
				this.focused = this.cardList.currentItem();
			}
		}
		if (this.detailView != null)
		{
			// The target is cleared first, so an uncollected recipe leaves the detail view empty
			// instead of showing the previous item.
			this.detailView.setTarget(null);
			// Object states that are not collected get no detail view; the target was already
			// cleared above.
			if (this.focused instanceof ObjectState)
			{
				ObjectState entry = (ObjectState) this.focused;
				if (entry.isCollected())
				{
					this.detailView.setItem(entry);
				}
			}
			else
			{
				this.detailView.setTarget(this.focused);
			}
		}
		return this.focused;
	}

	/**
	 * Shows the focused item's name near it. In board mode that is 28 pixels below the recorded
	 * slot; in pick mode it is above the cell on grid rows 2 and lower, and below it on rows 0 and
	 * 1. A missing name clears the text but does not hide the tooltip.
	 */
	private void updateTooltip()
	{
		if (this.tooltip == null || this.cardList == null)
		{
			return;
		}
		if (this.focused == null)
		{
			this.tooltip.setText(null);
			this.tooltip.setVisible(false);
			return;
		}
		String info = null;
		if (this.focused instanceof ObjectState)
		{
			if (((ObjectState) this.focused).isCollected())
			{
				info = ((ObjectState) this.focused).getName();
			}
		}
		else if (this.focused instanceof Slot)
		{
			info = ((Slot) this.focused).unit.getName();
		}
		if (info == null)
		{
			this.tooltip.setText(null);
			return;
		}
		this.tooltip.setText(info);
		this.tooltip.setVisible(true);
		// 12 pixels are added to the text width to allow for the tooltip's padding.
		int textWidth = GameUtil.font.stringWidth(info) + 12;
		int drawX = this.cardList.cursorX();
		int drawY = this.cardList.cursorY();
		if (this.mode == this.modeBoard)
		{
			drawX = this.slotBounds[this.selectedIndex << 1];
			drawY = this.slotBounds[(this.selectedIndex << 1) + 1] + 24 + 4;
		}
		else if (this.mode == this.modePick)
		{
			drawX = this.cardList.cursorX();
			int cellY = this.cardList.cursorY();
			if (this.cardList.cursorRow() >= 2)
			{
				drawY = cellY - GameUtil.fontHeight - 4;
			}
			else
			{
				drawY = cellY + GameUtil.fontHeight;
			}
		}
		// keep the tooltip inside the screen's right edge
		if (drawX + textWidth >= this.offsetX + game.GameScreen.screenWidth)
		{
			// Example: offsetX 0, screenWidth 240, drawX 200, textWidth 80 and cellSize 24. Since
			// 280 >= 240, drawX becomes max(200 - 80 + 24, 0) = 144.
			drawX = Math.max(drawX - textWidth + this.cardList.cellSize,
					this.offsetX);
		}
		this.tooltip.setPosition(drawX, drawY);
	}

	/**
	 * Sets the hint text for the current page and slot. The label is shown only while it has text,
	 * and any slot without a case keeps its previous hint.
	 */
	private void updateHint()
	{
		if (this.infoLabel == null)
		{
			return;
		}
		if (this.layout == this.layoutSingle)
		{
			if (this.selectedIndex == this.firstIndex)
			{
				this.infoLabel.setText(TextTable.getText(154));
			}
			else if (this.selectedIndex == this.secondIndex)
			{
				this.infoLabel.setText(TextTable.getText(155));
			}
		}
		else if (this.layout == this.layoutDouble)
		{
			if (this.selectedIndex == this.firstIndex)
			{
				this.infoLabel.setText(TextTable.getText(156));
			}
			else
			{
				this.infoLabel.setText(TextTable.getText(157));
			}
		}
		else if (this.layout == this.layoutNone)
		{
			if (this.selectedIndex == this.firstIndex)
			{
				this.infoLabel.setText(TextTable.getText(151));
			}
			else if (this.selectedIndex == this.secondIndex)
			{
				this.infoLabel.setText(TextTable.getText(152));
			}
			else
			{
				this.infoLabel.setText(TextTable.getText(153));
			}
		}
		this.infoLabel.setShowing(this.infoLabel.getText() != null);
	}

	/**
	 * Reports whether player stat 2 has reached 11. This is a lower bar than the 36 that init
	 * needs before it adds the second and third carousel pages.
	 */
	public static boolean isUnlocked()
	{
		if (Game.instance.player.getStat(2) >= 11)
		{
			return true;
		}
		return false;
	}

	/**
	 * Unlike destroy, this also resets the hint label and calls the inherited reset. It leaves
	 * layout unchanged.
	 */
	public final void reset()
	{
		super.reset();
		if (this.buttonBar != null)
		{
			this.buttonBar.reset();
			this.buttonBar = null;
		}
		if (this.cardList != null)
		{
			this.cardList.reset();
			this.cardList = null;
		}
		if (this.detailView != null)
		{
			this.detailView.reset();
			this.detailView = null;
		}
		if (this.tooltip != null)
		{
			this.tooltip.reset();
			this.tooltip = null;
		}
		if (this.infoLabel != null)
		{
			this.infoLabel.reset();
			this.infoLabel = null;
		}
		this.slots = null;
		this.focused = null;
	}
}
