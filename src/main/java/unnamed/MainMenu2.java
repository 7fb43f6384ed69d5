/*
 * A system menu widget. init places a seven-entry list below the stripe header. paint fills the
 * widget and draws the list over it. onKey moves the selection, or opens the chosen screen in a
 * frame-sized holder and calls its run. Focus passes between the list and the owner through
 * setFocus, and reset and destroy both drop the list.
 */
package unnamed;

import game.GameScreen;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu2 extends Widget
{
	public MainMenu2(Image icon, Image backImage)
	{
		this.icon = icon;
		this.backImage = backImage;
	}

	public final void paint(Graphics g, final int x, final int y)
	{
		// The fill covers the whole widget before paintChildren runs, so the list is drawn on top
		// of a plain background.
		GameUtil.fillRectColor(g, 9226386, x, y, width, height);
		paintChildren(g, x, y);
	}

	public final void init()
	{
		int y = 0;

		/*  Leave room for the stripe header above the list:  */
		y += StripeBackground.stripeCount;

		// The list keeps a 4 pixel margin on every side. For example, with stripeCount 10 and
		// height 120, y is 14 and the list height is 98, so the list ends at 112 and leaves 8
		// pixels below it.
		y += 4;

		menu = new ListMenu3();

		menu.posX = 4;
		menu.posY = y;
		// The list starts unfocused and only takes focus through setFocus(true).
		menu.setFocused(false);
		menu.width = width - 8;
		menu.height = height - 8 - y;
		// The order of addItem calls sets the indices, so text 57 is index 0, which the up key
		// checks before leaving the menu.
		menu.addItem(TextTable.getText(57), null);
		menu.addItem(TextTable.getText(143), null);
		menu.addItem(TextTable.getText(144), null);
		menu.addItem(TextTable.getText(7), null);
		menu.addItem(TextTable.getText(54), null);
		menu.addItem(TextTable.getText(30), null);
		menu.addItem(TextTable.getText(66), null);
		addChild(menu);
	}

	public final boolean onKey(int keyCode, int heldKey)
	{
		String selected;

		switch (keyCode)
		{
			case -7: 
			{
				// Key code -7 hands focus back to the owner.
				setFocus(false);
				break;
			}
			case Canvas.KEY_NUM2: 
			{
				// Up on the first entry leaves the menu instead of moving the selection.
				if (menu.getSelectedIndex() == 0)
				{
					setFocus(false);
					break;
				}
				menu.moveUp();
				break;
			}
			case Canvas.KEY_NUM5: 
			{
				// Branches are chosen by comparing the selected label with TextTable strings, so
				// they must use the same text ids as init.
				if ((selected = menu.getSelectedItem()) != null)
				{
					if (selected.equals(TextTable.getText(6)))
					{
						SaveSlotScreen saveScreen = new SaveSlotScreen(SaveSlotScreen.MODE_SAVE, TextTable.getText(6));
						TitledPanel container = new TitledPanel(saveScreen, GameScreen.frameX,	GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight);
						container.run();
					}
					else if (selected.equals(TextTable.getText(7)))
					{
						SaveSlotScreen saveScreen = new SaveSlotScreen(0, TextTable.getText(7));
						TitledPanel container = new TitledPanel(saveScreen, GameScreen.frameX,	GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight);
						container.run();

						// MainMenuScreen.savedGame is checked after run returns. It is cleared
						// after loading so the same save is not loaded twice.
						if (MainMenuScreen.savedGame != null)
						{
							Game.instance.load(MainMenuScreen.savedGame);
							Game.instance.loadPending = true;
							MainMenuScreen.savedGame = null;
							return true;
						}
					}
					else if (selected.equals(TextTable.getText(57)))
					{
						// The exit flag is set only when the confirmation returns true.
						if (PagedTextBox.confirm(true))
						{
							Game.instance.exitRequested = true;
							return true;
						}
					}
					else if (selected.equals(TextTable.getText(54)))
					{
						MenuPanel2 panel = new MenuPanel2();
						WidgetHolder container = new WidgetHolder(panel,
														GameScreen.frameX,
														GameScreen.frameY,
														GameScreen.frameWidth,
														GameScreen.frameHeight);
						container.run();
					}
					else if (selected.equals(TextTable.getText(30)))
					{
						InfoScreen screen = new InfoScreen();
						WidgetHolder container = new WidgetHolder(screen,
													GameScreen.frameX,
													GameScreen.frameY,
													GameScreen.frameWidth,
													GameScreen.frameHeight);
						container.run();
					}
					else if (selected.equals(TextTable.getText(143)))
					{
						int[] sheets = new int[] { 5, 6, 300, 400 };
						InventoryPanel panel = new InventoryPanel(sheets);
						WidgetHolder container = new WidgetHolder(panel,
													GameScreen.frameX,
													GameScreen.frameY,
													GameScreen.frameWidth,
													GameScreen.frameHeight);
						container.run();
					}
					else if (selected.equals(TextTable.getText(144)))
					{
						CombineScreen panel = new CombineScreen();
						WidgetHolder container = new WidgetHolder(panel,
														GameScreen.frameX,
														GameScreen.frameY,
														GameScreen.frameWidth,
														GameScreen.frameHeight);
						container.run();
					}
					else if (selected.equals(TextTable.getText(66)))
					{
						// The help body comes from a resource, and text 68 is its title.
						String helpText = GameUtil.readTextResource("/help2.dat");
						MessagePanel panel = new MessagePanel(TextTable.getText(68), helpText);
						WidgetHolder container = new WidgetHolder(panel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight);
						container.run();
					}
				}
				break;
			}
			case Canvas.KEY_NUM8: 
			{
				menu.moveDown();
				break;
			}
		}

		// Any path that does not return earlier reports the key as unhandled, including after a
		// screen has been opened.
		return false;
	}

	/**
	 * Focus moves between this menu and its owner: setting hasFocus takes focus from
	 * the owner, and clearing it gives focus back.
	 */
	public final void setFocus(boolean focus)
	{
		hasFocus = focus;

		if (menu != null)
		{
			menu.setFocused(focus);
		}

		if (owner != null)
		{
			// The owner stays disabled for as long as this menu has focus.
			owner.setEnabled(focus == false);
		}
	}

	/**
	 * The list is dropped here, so init must run again before onKey, which uses the list without
	 * a null check.
	 */
	public final void reset()
	{
		super.reset();

		if (menu != null)
		{
			menu.reset();
			menu = null;
		}
	}

	public final void destroy()
	{
		// Children are cleared first, which removes the list that init added as a child, before
		// the field itself is dropped.
		clearChildren();

		if (menu != null)
		{
			menu.reset();
			menu = null;
		}
	}

	public MainMenu2()
	{
		super(GameUtil.loadImage("/m_system.png"));
	}

	private ListMenu3 menu = null;
}
