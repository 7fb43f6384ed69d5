package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

public final class MenuScreen extends Widget {

	/**
	 * the category tab bar for switching item types
	 */
	private ImageCarousel tabBar=null;
	/**
	 * a list for item selection
	 */
	private ItemGrid itemList=null;
	/**
	 * a panel to show the descriptions of the items
	 */
	private ItemView detailPanel=null;
	/**
	 * the tool tip showing the name of the selected item
	 */
	private Tooltip tooltip=null;
	private Drawable selectedItem=null;
	private Vector items=null;
	private boolean confirmMode=false;
	private int tabIndex=0;
	private int titleHeight;
	private int completionPercent;
	
	public MenuScreen()
	{
	}
	
	public MenuScreen(Image iconImage, Image backgroundImage)
	{
		icon=iconImage;
		backImage=backgroundImage;
	}
	
	/**
	 * Initializes the menu 
	 */
	public final void init()
	{
		tabBar=new ImageCarousel(new Image[] {
				Game.getImage(75), Game.getImage(76), Game.getImage(77)});
		tabBar.posX=0;
		tabBar.posY=0;
		tabBar.width=width;
		tabBar.height=height;
		tabBar.layout();
		addChild(tabBar);
		// The title area is 24 pixels of tab bar plus a 2-pixel gap below the tab bar's top.
		titleHeight=tabBar.posY+24+2;
		itemList=new ItemGrid();
		itemList.visibleRows=4;
		int itemAreaHeight=itemList.visibleRows*(itemList.cellSize+itemList.cellGap);
		// Centres the grid in the space between the title and the 50 pixels kept for the detail
		// panel, minus a 2-pixel margin.
		int itemAreaY=(height-50-2-titleHeight-itemAreaHeight)>>1;
		itemList.posX=tabBar.posX+8;
		itemList.posY=titleHeight+StripeBackground.stripeCount+itemAreaY;
		itemList.width=width-16;
		itemList.height=itemAreaHeight;
		itemList.drawMode=1;
		itemList.setCursorVisible(false);
		// refreshItems runs before the grid is added so that its first item set is in place.
		refreshItems();
		addChild(itemList);
		detailPanel=new ItemView();
		detailPanel.posX=tabBar.posX+4;
		detailPanel.posY=height-50;
		detailPanel.width=width-8;
		detailPanel.height=48;
		detailPanel.textColor=0x486E66;
		addChild(detailPanel);
		tooltip=new Tooltip();
		tooltip.posX=offsetX;
		// The tooltip starts over the detail panel. onKey moves it next to the cursor before it
		// is shown.
		tooltip.posY=height-50;
		tooltip.width=width;
		tooltip.height=GameUtil.fontHeight+8;
		tooltip.loadIcon();
		// Seeding the timestamp stops the tooltip from updating on the very first input.
		tooltip.setLastTime(System.currentTimeMillis());
		addChild(tooltip);
		chooseItem();
	}
	
	/**
	 * Reloads the items of the current tab and computes the completion percentage.
	 */
	private void refreshItems()
	{
		GameResources.resetPictures();
		int itemType=4;
		switch (tabIndex)
		{
		case 0:
			itemType=4;
			break;
		case 1:
			itemType=5;
			break;
		case 2:
			itemType=11;
			break;
		}
		if (items!=null)
		{
			items.removeAllElements();
			items=null;
		}
		items=GameResources.collectByType(itemType);
		// Entries in Game.instance.collectedIds whose ids match an item in this tab mark that item as collected.
		if (items!=null&&!items.isEmpty()&&!Game.instance.collectedIds.isEmpty())
		{
			int sz=items.size();
			Game.instance.collectedIds.startIteration();
			while (Game.instance.collectedIds.hasNext())
			{
				short rid=((Short)Game.instance.collectedIds.next()).shortValue();
				for (int j=0;j<sz;j++)
				{
					ObjectState item=(ObjectState)items.elementAt(j);
					if (rid==item.getId())
					{
						item.setCollected(true);
					}
				}
			}
		}
		if (itemList!=null)
		{
			itemList.setItems(items);
		}
		completionPercent=0;
		if (items!=null&&!items.isEmpty())
		{
			int cnt=items.size();
			int numSelected=0;
			for (int j = 0; j < cnt; j++)
			{
				ObjectState item;
				if ((item=(ObjectState)items.elementAt(j)).isCollected())
					numSelected++;
			}
			// Integer percentage truncated toward zero. For example, 2 of 3 items gives 66. An
			// empty tab keeps the 0 set above.
			completionPercent=(numSelected*100/cnt);
		}
	}
	
	/**
	 * Frees internal resources.
	 */
	public final void destroy()
	{
		tabIndex=0;
		clearChildren();
		if (tabBar!=null)
		{
			tabBar.reset();
			tabBar=null;
		}
		if (itemList!=null)
		{
			itemList.reset();
			itemList=null;
		}
		if (detailPanel!=null)
		{
			detailPanel.reset();
			detailPanel=null;
		}
		if (tooltip!=null)
		{
			tooltip.reset();
			tooltip=null;
		}
		if (items!=null)
		{
			items.removeAllElements();
			items=null;
		}
		selectedItem=null;
	}
	
	/**
	 * Paints the widget.
	 */
	public final void paint(Graphics g, int originX, int originY)
	{
		GameUtil.fillRectColor(g, 0x3d8073, originX, originY, width, height);
		// the page tabs' panel covers the page, so the completion row comes after it
		paintChildren(g, originX, originY);
		if (Game.instance != null) {
		    // Centres the icon, percentage digits and trailing glyph as one row. Each digit is
		    // assumed to take about bgGlyphWidth*3 pixels.
		    int x = originX + (width - (Game.getImage(32).getWidth() + 2 + GameResources.bgGlyphWidth * 3) >> 1);
		    int y = originY + titleHeight + StripeBackground.stripeCount + 2;
		    int dy = Game.getImage(32).getHeight() - GameResources.bgImage.getHeight() >> 1;
		    x += GameUtil.drawImageWidth(g, Game.getImage(32), x, y, 20);
		    x += 2;
		    x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, completionPercent, x, y + dy, 20);
		    GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);
		}
	}
	
	/**
	 * Performs the given action of user command or action from the base class.
	 * <br>
	 * @return always false
	 */
	public final boolean onKey(int keyCode, int heldKey)
	{
		// Input is ignored until setFocus activates the 
		if (!hasFocus)
		{
			return false;
		}
		// In confirm mode focus is on the tab bar. The up or back key (50 / -7) returns control to
		// the owner, and left or right switches tabs.
		if (confirmMode)
		{
			switch (keyCode)
			{
			case -7:
			case 50:
				if (owner!=null)
				{
					owner.setEnabled(true);
				}
				hasFocus=false;
				tabBar.setState(ImageCarousel.STATE_IDLE);
				break;
			case 53:
			case 56:
				if (itemList!=null)
				{
					confirmMode=false;
					tabBar.setState(ImageCarousel.STATE_IDLE);
					itemList.setCursorVisible(true);
					chooseItem();
				}
				break;
			case 52:
				tabBar.selectPrevious();
				tabIndex=tabBar.getSelected();
				refreshItems();
				break;
			case 54:
				tabBar.selectNext();
				tabIndex=tabBar.getSelected();
				refreshItems();
				break;
			}
		}
		else if (itemList!=null)
		{
			switch (keyCode)
			{
			case 52:
				itemList.moveLeft();
				chooseItem();
				break;
			case 54:
				itemList.moveRight();
				chooseItem();
				break;
			case 50:
				itemList.moveUp();
				// Moving up past the top row hides the cursor, which hands focus back to the tab
				// bar.
				if (!itemList.isCursorVisible())
				{
					confirmMode=true;
					tabBar.setState(ImageCarousel.STATE_SELECTED);
					itemList.resetCursor();
				}
				chooseItem();
				break;
			case 56:
				itemList.moveDown();
				chooseItem();
				break;
			case -7:
				itemList.setCursorVisible(false);
				confirmMode=true;
				tabBar.setState(ImageCarousel.STATE_SELECTED);
				chooseItem();
				break;
			case 53:
				// A picker opens only for items marked collected. It is a fixed 168 by 192 box
				// centred in the game frame.
				if (selectedItem!=null&&selectedItem instanceof ObjectState)
				{
					ObjectState item;
					if ((item=(ObjectState)selectedItem).isCollected())
					{
						int iconIndex=75;
						switch (tabIndex)
						{
						case 0:
							iconIndex=75;
							break;
						case 1:
							iconIndex=76;
							break;
						case 2:
							iconIndex=77;
							break;
						}
						ItemPicker picker=new ItemPicker(items,item,iconIndex);
						int x=GameScreen.frameX+(GameScreen.frameWidth-168>>1);
						int y=GameScreen.frameY+(GameScreen.frameHeight-192>>1);
						WidgetHolder holder;
						(holder=new WidgetHolder(picker,x,y,168,192)).run();
					}
				}
				chooseItem();
				break;
			}
		}
		long time=System.currentTimeMillis();
		// The tooltip is recomputed at most once per delay period, even while keys repeat.
		if (tooltip.isDue(time))
		{
			tooltip.setLastTime(time);
			String text = null;
			if (tooltip!=null&&itemList!=null)
			{
				int posX = 0;
				int posY = 0;
				if (selectedItem == null)
				{
					tooltip.setText(null);
					tooltip.setVisible(false);
				}
				else
				{
					if (selectedItem instanceof ObjectState && ((ObjectState)selectedItem).isCollected())
					{
						text = ((ObjectState)selectedItem).getName();
					}
					if (text == null)
					{
						tooltip.setText(null);
					}
					else
					{
						tooltip.setText(text);
						tooltip.setVisible(true);
						int boxWidth = GameUtil.font.stringWidth(text)+12;
						posX = itemList.cursorX();
						posY = itemList.cursorY();
						// keep the tooltip inside the frame
						if (posX+boxWidth >= offsetX+GameScreen.frameWidth)
						{
							posX = Math.max(posX-boxWidth+itemList.cellSize, offsetX);
						}
						// Below the third row the tooltip goes above the cursor, so it does not
						// fall off the bottom.
						if (itemList.cursorRow()>2)
						{
							posY -= GameUtil.fontHeight+4;
						}
						else
						{
							posY += GameUtil.fontHeight;
						}
						tooltip.setPosition(posX, posY);
					}
				}
			}
		}
		// Any key or action hides the tooltip and restarts the delay, so it shows again only after
		// input pauses.
		if (keyCode!=0||heldKey!=0)
		{
			tooltip.setLastTime(time);
			tooltip.setVisible(false);
		}
		return false;
	}
	
	public final void setFocus(boolean focus)
	{
		hasFocus=true;
		confirmMode=true;
		tabBar.setState(ImageCarousel.STATE_SELECTED);
	}
	
	/**
	 * Updates the selected item and the detail panel.
	 * @return the selected item or null
	 */
	private Drawable chooseItem()
	{
		// Returns null without touching selectedItem while the screen is inactive.
		if (!hasFocus)
		{
			return null;
		}
		selectedItem=null;
		// In confirm mode no item counts as selected, so the detail panel is cleared.
		if (!confirmMode&&itemList!=null)
		{
			selectedItem=itemList.currentItem();
		}
		if (detailPanel!=null)
		{
			detailPanel.setTarget(null);
			if (selectedItem instanceof ObjectState&&
				((ObjectState)selectedItem).isCollected())
			{
				detailPanel.setTarget(selectedItem);
			}
		}
		return selectedItem;
	}
	
	/**
	 * Frees internal resources
	 */
	public final void reset()
	{
		super.reset();
		if (tabBar!=null)
		{
			tabBar.reset();
			tabBar=null;
		}
		if (itemList!=null)
		{
			itemList.reset();
			itemList=null;
		}
		if (detailPanel!=null)
		{
			detailPanel.reset();
			detailPanel=null;
		}
		if (tooltip!=null)
		{
			tooltip.reset();
			tooltip=null;
		}
		if (items!=null)
		{
			items.removeAllElements();
			items=null;
		}
		selectedItem=null;
	}
	
}
