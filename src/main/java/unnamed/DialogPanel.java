/*
 * Shows an item-picking dialog: a header icon, a line with the player's gold and gems, an ItemGrid
 * of the given items, an ItemView detail panel below it, and a Tooltip that shows the selected
 * item's name near the cursor. init must run after width and height are set, since it lays out and
 * adds the three children from them and then fills the selection. onKey moves the grid cursor,
 * calls updateSelection to refresh the selected item and the detail panel, and places or hides the
 * ticker. It returns true on the back key or when an enabled slot is picked. reset releases the
 * children.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.GameScreen;

/**
 * <p> Title: 对话框主窗口 </p>
 */
public final class DialogPanel extends Widget
{

	/**	道具列表	*/
	private ItemGrid			itemList;

	/**	物品详细信息	*/
	private ItemView			detailView;

	/**	显示物品名称	*/
	private Tooltip				ticker;

	/**	选择项	*/
	private Drawable			selected;

	/**	物品列表	*/
	private Vector				items;

	/**	对话框的全局父容器	*/
	private Widget				parent;

	/**	对话框使用的菜单ID	*/
	private int		iconId;

	/**	对话框菜单的高度	*/
	private int		headerHeight;

	/**	该对话框的背景信息栏Y坐标	*/
	private int		bodyTop;

	/**	物品列表栏的基准Y坐标	*/
	private int		gridTop;

	/**
	 * Keeps the caller's Vector itself, and init hands it to the grid.
	 */
	public DialogPanel(Widget parent, Vector items, int data)
	{
		itemList = null;
		detailView = null;
		ticker = null;

		selected = null;
		this.items = null;
		this.parent = null;

		this.parent = parent;
		this.items = items;

		iconId = 72;
	}

	public final void init()
	{
		// 绘制模式改变
		hasFocus = true;

		// For an icon 20 px high, headerHeight is 32, bodyTop 34 and gridTop 52, leaving a 14 px
		// row with 2 px margins under the body top.
		headerHeight = Game.getImage(iconId).getHeight() + 12;
		bodyTop = headerHeight + 2;
		gridTop = bodyTop + 2 + 14 + 2;

		itemList = new ItemGrid();
		itemList.visibleRows = 4;

		// The grid is centred between gridTop and the detail band 52 px above the bottom. With
		// height 300, gridTop 52 and h 120, the free space is 300 − 52 − 52 − 120 = 76, so y = 52
		// + 38 = 90.
		int h = itemList.visibleRows * (itemList.cellSize + itemList.cellGap);

		// 计算该对话框物品列表栏的Y坐标
		int y = gridTop + (((height - 50 - 2 - gridTop) - h) >> 1);

		itemList.posX = 8;
		itemList.posY = y;
		itemList.width = width - 16;
		itemList.height = h;
		itemList.drawMode = 0;

		// 显示游标
		itemList.setCursorVisible(true);

		// 显示物品列表
		itemList.setItems(items);

		addChild(itemList);

		detailView = new ItemView();
		detailView.posX = 4;
		// The panel fills the 50 px band that ends 2 px above the bottom, which is the same space
		// the grid centring leaves free.
		detailView.posY = height - 50 - 2;
		detailView.width = width - 8;
		detailView.height = 50;
		detailView.mode = ItemView.MODE_WEAPON_COMPARE;
		addChild(detailView);

		ticker = new Tooltip();
		ticker.posX = offsetX;
		ticker.posY = height - 50;
		ticker.width = width;
		ticker.height = GameUtil.fontHeight + 8;
		ticker.loadIcon();
		// Starts the ticker's timer now, so isDue in onKey measures from creation.
		ticker.setLastTime(System.currentTimeMillis());
		addChild(ticker);

		//设置游标
		updateSelection();
	}

	public final void destroy()
	{
	}

	public final void paint(Graphics g, int x, int y)
	{
		// 绘制显示背景层
		if (Game.instance != null && Game.instance.backgroundImage != null)
		GameUtil.drawImageWidth(g, Game.instance.backgroundImage,
			0,
			0,
			20);

		// 绘制全局边框
		FramedWidget.paintBevel(g, Palette.paletteBorder, x, y + headerHeight, width, height - headerHeight);
		GameUtil.fillRectColor(g, 0x8cc892, x + 2, y + headerHeight + 2, width - 4, height - headerHeight
				- 4);
		GameUtil.drawBevelRect(g, 0xfaffa8, x + 4, y + bodyTop, width - 8, height - headerHeight - 50);

		// 绘制菜单边框
		FramedWidget.paintBox(g, 0x8cc892, x + 1, y + 1, width - 2, headerHeight - 2);

		// 绘制对话框菜单
		GameUtil.drawImageWidth(g, Game.getImage(iconId), x + ((width - Game.getImage(iconId).getWidth()) >> 1), y + ((headerHeight - Game.getImage(iconId).getHeight()) >> 1), 20);
		FramedWidget.paintDefaultFrame(g, x, y, width, headerHeight);
		FramedWidget.paintFrameImage(g, x, y, width, headerHeight);

		// 绘制该对话框上面显示的道具信息
		if (Game.instance != null)
		{
			// Number glyphs are centred in a 14 px cell with dy = (14 − glyph height) / 2. Each
			// number starts 18 px right of its icon, gold at the left and gems at mid-width.
			final int cellHeight = 14,	dy = ((cellHeight - GameResources.bgImage.getHeight()) >> 1);
			int cx = x + 8, cy = y + bodyTop + 8;

			IconCell.drawCellAt(g, 1, 1, cx, cy, 20);
			cx += ((cellHeight + 4));

			GameUtil.drawNumber(
			g, GameResources.bgImage, GameResources.bgGlyphWidth, Game.instance.getGold(), cx, cy + dy, 20);
			cx = x + (width >> 1);

			IconCell.drawCellAt(g, 1, 2, cx, cy, 20);
			cx += ((cellHeight + 4));

			GameUtil.drawNumber(
			g, GameResources.bgImage, GameResources.bgGlyphWidth, Game.instance.getGems(), cx, cy + dy, 20);
		}
		// Children are painted last, so the grid, detail panel and ticker sit over the background
		// and frames.
		paintChildren(g, x, y);
	}

	public final boolean onKey(int keyCode, int heldKey)
	{
		boolean done = false;

		// Key handling needs the grid and the ticker; after reset nulls them, keys are ignored.
		if (itemList != null)
		switch (keyCode)
		{
			case -7:	// right soft key: back
			{
				done = true;
				break;
			}
			case Canvas.KEY_POUND:
			{
				// # and * only step the detail panel while it is in action mode.
				if (detailView.isActionMode())
				detailView.selectPrevious();
				break;
			}
			case Canvas.KEY_STAR:
			{
				if (detailView.isActionMode())
				detailView.selectNext();
				break;
			}

			// ---------------------------------------------------------------- 数字键 ----------------------------------------------------
			case Canvas.KEY_NUM2:
			{
				// Only moving up re-shows the grid cursor; the other directions leave its
				// visibility as it is.
				itemList.moveUp();
				itemList.setCursorVisible(true);
				updateSelection();
				break;
			}
			case Canvas.KEY_NUM4:
			{
				itemList.moveLeft();
				updateSelection();
				break;
			}
			case Canvas.KEY_NUM6:
			{
				itemList.moveRight();
				updateSelection();
				break;
			}
			case Canvas.KEY_NUM8:
			{
				itemList.moveDown();
				updateSelection();
				break;
			}
			case Canvas.KEY_NUM5:
			{
				// Without a parent, the select key does nothing.
				if (parent == null)	break;
				// Refreshes selected from the current cursor before acting on it.
				updateSelection();
				if (selected != null && selected instanceof Slot)
				{
					Item2 unit = ((Slot) selected).unit;
					// A disabled unit goes to Game with its level and never marks a change; an
					// enabled one is handed to a card table parent as pending.
					if (!unit.isEnabled())
					{
						byte level = 0;
						if (unit instanceof Weapon)
						level = ((Weapon) unit).getItem().getLevel();
						else if (unit instanceof Animal)
						level = ((Animal) unit).getItem().getLevel();
						if (Game.lacksLevel(level))	Game.showLacksLevel(level);
						break;
					}
					// done becomes true for any parent, but only a CardTablePanel receives the
					// slot.
					if (parent instanceof CardTablePanel)
					((CardTablePanel) parent).setPending((Slot) selected);
					done = true;
				}
				break;
			}

			// ----------------------------------------------------------------
		}

		long time = System.currentTimeMillis();
		// Checked on every call, including calls with no key, so the name appears once the
		// ticker's delay has run since the last reset of its time.
		if (ticker != null && ticker.isDue(time))
		{
			ticker.setLastTime(time);

			if (ticker != null && itemList != null)
			{
				// 无物品时，不显示Ticker
				if (selected == null)
				{
					ticker.setText(null);
					ticker.setVisible(false);
				}
				else	// 否则显示物品
				{
					String name = null;
					if (selected instanceof Slot )
					name = ((Slot) selected).unit.getName();
					else if (selected instanceof Item2)
					name = ((Item2) selected).getName();

					ticker.setText(name);
					ticker.setVisible(true);

					// A ticker that would pass the screen's right edge is moved to end at the
					// cursor cell's right side, but no further left than offsetX. With offsetX 0,
					// screen width 240, cursor x 200, cellSize 16 and a 60 px name, tx is 72 and
					// 272 ≥ 240, so x = 200 − 72 + 16 = 144.
					int tx = GameUtil.font.stringWidth(name) + 12;
					// 上游标位置
					int x = itemList.cursorX(), y = itemList.cursorY();

					// 精灵框体位置校正
					if (x + tx >= offsetX + GameScreen.screenWidth)
					{
						tx = x - tx + itemList.cellSize;
						x = Math.max(tx, offsetX);
					}
					// Rows after index 2 put the ticker above the cursor; earlier rows put it one
					// font height below.
					y = itemList.cursorRow() > 2 ? y - GameUtil.fontHeight - 4 : y + GameUtil.fontHeight;
					// 设置框体坐标
					ticker.setPosition(x, y);
				}
			}
		}

		// Any key press or held key hides the ticker and restarts its delay.
		if (ticker != null && (keyCode != 0 || heldKey != 0))
		{
			//	记录Ticker更新时间
			ticker.setLastTime(time);
			//	隐藏Ticker
			ticker.setVisible(false);
		}

		return done;
	}

	//	Updates the selected item from the ItemGrid and refreshes the detail view for it.
	private Drawable updateSelection()
	{
		// With the cursor hidden nothing is selected.
		selected = null;
		if (itemList != null && itemList.isCursorVisible())
		{
			selected = itemList.currentItem();
		}

		if (detailView != null)
		{
			// Cleared first, so an uncollected ObjectState leaves the panel empty.
			detailView.setTarget(null);

			if (selected instanceof ObjectState)
			{
				ObjectState state = (ObjectState) selected;
				if (state.isCollected())
				{
					detailView.setTarget(selected);
					if (state != null && state.hasRecipe())
					{
						String firstName = null, secondName = null;
						// The recipe line is set only when both ingredient keys resolve. It is
						// built in the shared GameUtil.buffer, which is emptied first, as text 49,
						// the two names and the gem cost joined by " + ", then text 22.
						ObjectState first = GameResources.findPicByKey(state.getFirstIngredient());
						if (first != null)
						firstName = first.getName();
						ObjectState second = GameResources.findPicByKey(state.getSecondIngredient());
						if (second != null)
						secondName = second.getName();
						if (firstName != null && secondName != null)
						{
							GameUtil.buffer.delete(0, GameUtil.buffer.length());
							GameUtil.buffer.append(TextTable.getText(49));
							GameUtil.buffer.append(" ");
							GameUtil.buffer.append(firstName);
							GameUtil.buffer.append(" + ");
							GameUtil.buffer.append(secondName);
							GameUtil.buffer.append(" + ");
							GameUtil.buffer.append(state.getGemCost());
							GameUtil.buffer.append(TextTable.getText(22));
							detailView.setText(GameUtil.buffer.toString());
						}
					}
				}
			}
			else
			{
				detailView.setTarget(selected);
				Item2 unit = null;
				if (selected instanceof Slot)	unit = ((Slot) selected).unit;

				// Weapons are compared with the player's slot 0 and animals with slot 1; other
				// units keep the previous mode.
				if (unit instanceof Weapon)
				{
					detailView.mode = ItemView.MODE_WEAPON_COMPARE;
					detailView.setDetail(Game.instance.player.getSlot(0), null);
				}
				else if (unit instanceof Animal)
				{
					detailView.mode = ItemView.MODE_ANIMAL_COMPARE;
					detailView.setDetail(Game.instance.player.getSlot(1), null);
				}
			}
		}
		return selected;
	}

	public final void reset()
	{
		// 释放全局物品栏
		super.reset();

		// Once the children are nulled, onKey ignores keys and updateSelection leaves selected
		// null until init runs again.
		if (itemList != null)
		{
			itemList.reset();
			itemList = null;
		}
		// 重置对话框属性详细信息
		if (detailView != null)
		{
			detailView.reset();
			detailView = null;
		}
		// 重置对话框图标提示栏
		if (ticker != null)
		{
			ticker.reset();
			ticker = null;
		}

		selected = null;
	}

}
