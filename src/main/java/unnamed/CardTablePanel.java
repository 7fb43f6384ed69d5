/*
 * Paints the player's status panel and handles its keys. The panel shows header rows with level,
 * experience, two bars and paired numbers, then a row of equipment slots. Below that come three
 * attribute point counters with the pool, gold and gems, six further stats and the animated player
 * figure. init must run before paint or onKey, because it creates the tooltip child, fetches the
 * player's slots and sets the layout heights. On its first pass, paint lays out the slot and
 * counter positions and caches them as x,y pairs, and onKey copies the cursor position from those
 * caches. onKey switches between slot mode, which opens pickers and upgrade dialogs, and points
 * mode, which moves points between pool stat 3 and stats 10 to 12.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

public final class CardTablePanel extends Widget
{

	/**
	 * Created and added as a child in init; onKey fills, positions, shows and hides it, and
	 * destroy and reset drop it.
	 */
	private Tooltip tooltip = null;

	/**
	 * Slot under the cursor in slot mode, null after entering points mode; its name feeds the
	 * tooltip and its unit is what the use and remove actions act on.
	 */
	private Slot selectedSlot = null;

	/**
	 * Filled through setPending while the picker dialog runs; openPicker clears it before the
	 * dialog and reads it afterwards to decide what to equip.
	 */
	private Slot pendingSlot = null;

	private PlayerCharacter playerState = null;

	/**
	 * Drawn and advanced once per paint; onKey calls setDirection(1) on it every tickMillis.
	 */
	private AnimatedSprite playerSprite = null;

	/**
	 * The player's slot array from init, written in step with playerState.setSlot whenever a card
	 * is equipped, removed, upgraded or crafted.
	 */
	private Slot[] slots = null;

	/**
	 * Time of the last sprite tick; onKey compares it with the current time against tickMillis
	 * (3000 ms).
	 */
	private long lastTickTime = 0;

	private int tickMillis = 3000;

	/**
	 * Recomputed in init from the panel width; paint adds it before and between slots.
	 */
	private int slotGap = 2;

	// animation frame for the arrows beside the selected point counter
	private int frame = 0;

	/**
	 * Starts at 0, which matches neither mode, so onKey handles no keys until setFocus or
	 * resetCursor sets MODE_SLOTS.
	 */
	private byte mode = 0;

	/**
	 * Both mode values are instance fields and are compared with == against mode.
	 */
	private byte MODE_SLOTS = 1;

	private byte MODE_POINTS = 2;

	/**
	 * 57 px by default; init raises it to 77 on frames at least 240 wide.
	 */
	private int headerHeight = 19 * 3;

	/**
	 * init overwrites this with headerHeight + 26, giving 83 on narrow frames and 103 on wide
	 * ones; paint fills this much with the top colour and starts the counters and stats below it.
	 */
	private int sectionHeight = headerHeight + StripeBackground.stripeCount + 2 + 14 + 2;

	/**
	 * Kept equal to sectionHeight by init; paint starts the lower background fill here.
	 */
	private int sectionOffset = headerHeight + StripeBackground.stripeCount + 2 + 14 + 2;

	/**
	 * Half the frame width; paint uses it as the left edge of the wide-screen header rows and of
	 * the stats column on every frame.
	 */
	private int wideOffset = GameScreen.frameWidth >> 1;

	/**
	 * Six x,y pairs, one for each slot; Integer.MAX_VALUE marks "not laid out yet", and paint
	 * tests only the last entry to pick the cached branch.
	 */
	private int[] slotPositions =
	{
		Integer.MAX_VALUE, Integer.MAX_VALUE,
		Integer.MAX_VALUE, Integer.MAX_VALUE,
		Integer.MAX_VALUE, Integer.MAX_VALUE,
		Integer.MAX_VALUE, Integer.MAX_VALUE,
		Integer.MAX_VALUE, Integer.MAX_VALUE,
		Integer.MAX_VALUE, Integer.MAX_VALUE
	};

	/**
	 * Three x,y pairs for the point counters, filled by paint's first pass and read by onKey when
	 * the cursor moves in points mode.
	 */
	private int[] pointPositions =
	{
		Integer.MAX_VALUE, Integer.MAX_VALUE,
		Integer.MAX_VALUE, Integer.MAX_VALUE,
		Integer.MAX_VALUE, Integer.MAX_VALUE
	};

	/**
	 * Points moved from the pool into each counter during the current points session; confirming
	 * zeroes them and refundPoints gives them back.
	 */
	private int[] pointsGiven =
	{
		0, 0, 0,
	};

	/**
	 * Screen position of the cursor target, copied from one of the position caches; while it is
	 * Integer.MAX_VALUE most highlights are not drawn.
	 */
	private int cursorX = Integer.MAX_VALUE;

	private int cursorY = Integer.MAX_VALUE;

	/**
	 * Index into slots (0 to 5) in slot mode or into the counters (0 to 2) in points mode.
	 */
	private int cursor = 0;

	public CardTablePanel()
	{
	}

	/**
	 * Stores the images in the inherited icon and backImage fields.
	 */
	public CardTablePanel(Image icon, Image backImage)
	{
		this.icon = icon;
		this.backImage = backImage;
	}

	/**
	 * Prepares the panel for showing; call it again to force a fresh layout, since the caches are
	 * reset here.
	 */
	public final void init()
	{
		this.cursor = 0;
		// Filling the caches with the sentinel makes the next paint lay everything out again.
		for (int i = 0; i < this.slotPositions.length; i++)
		{
			this.slotPositions[i] = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.pointPositions.length; i++)
		{
			this.pointPositions[i] = Integer.MAX_VALUE;
		}
		for (int i = 0; i < this.pointsGiven.length; i++)
		{
			this.pointsGiven[i] = 0;
		}
		// Wide frames get a taller header and a re-read half width, and the narrow branch keeps
		// the 57 px header; both get 26 px added for the slot band.
		if (GameScreen.frameWidth >= 240)
		{
			this.headerHeight = 77;
			this.sectionHeight = this.headerHeight + 6 + 14 + 6;
			this.sectionOffset = this.sectionHeight;
			this.wideOffset = GameScreen.frameWidth >> 1;
		} else
		{
			this.sectionHeight = this.headerHeight + 6 + 14 + 6;
			this.sectionOffset = this.sectionHeight;
		}
		// The tooltip is one font line plus 8 px tall and starts 50 px above the panel bottom;
		// onKey moves it next to the cursor later.
		this.tooltip = new Tooltip();
		this.tooltip.posX = this.offsetX;
		this.tooltip.posY = this.height - 50;
		this.tooltip.width = this.width;
		this.tooltip.height = GameUtil.fontHeight + 8;
		this.tooltip.loadIcon();
		this.tooltip.setLastTime(System.currentTimeMillis());
		this.addChild(this.tooltip);
		// The player and the slots must exist here; the array is used directly by paint and onKey.
		this.playerState = Game.instance.player;
		this.playerSprite = new AnimatedSprite(this.playerState.getResource());
		this.playerSprite.setLevel(2);
		this.playerSprite.setFacing(false);
		this.slots = this.playerState.getSlots();
		// Cursor 0 selects the first slot; the gap below then splits the width left after 16 px
		// per slot into slots+1 spaces, e.g. width 176 with six slots gives (176-96)/7 = 11.
		this.selectedSlot = this.slots[this.cursor];
		// free space between slots
		this.slotGap = (width - (slots.length << 4)) / (slots.length + 1);
	}

	/**
	 * Removes the children, including the tooltip, and drops the tooltip and selection.
	 */
	public final void destroy()
	{
		this.clearChildren();
		if (this.tooltip != null)
		{
			this.tooltip.reset();
			this.tooltip = null;
		}
		this.selectedSlot = null;
	}

	/**
	 * Draws every section inside a clip set to the panel and restores the caller's clip at the
	 * end; paint also fills the position caches, so onKey cursor moves depend on a paint having
	 * run.
	 */
	public final void paint(Graphics g, int x, int y)
	{
		// panel background
		GameUtil.fillRectColor(g, 16449448, x, y, width, sectionHeight);
		// Lower background from sectionOffset down to the panel bottom.
		GameUtil.fillRectColor(g, 9226386, x, y + sectionOffset, width, height - sectionHeight);
		// The caller's clip is saved so it can be restored after the child tooltip is painted.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		g.setClip(x, y, this.width, this.height);
		if (Game.instance != null)
		{
			// Row spacing: 1 px vertical and 2 px horizontal on narrow frames, 4 px each on wide
			// ones.
			int stepV = 1;
			int stepH = 2;
			int curY = y + 1;
			int curX = x + 70;
			// wide screens use more spacing
			if (GameScreen.frameWidth >= 240)
			{
				stepV = 4;
				stepH = 4;
				curX = x + this.wideOffset;
				curY += 4;
			}
			// left edge shared by all rows
			int rowX = curX;
			// First row: two icons followed by stat 0 drawn with bgImage glyphs.
			GameUtil.drawImageWidth(g, Game.getImage(15), curX, curY, Graphics.LEFT | Graphics.TOP);
			curX += Game.getImage(15).getWidth() + stepH;
			GameUtil.drawImageWidth(g, Game.getImage(0), curX, curY, Graphics.LEFT | Graphics.TOP);
			curX += Game.getImage(0).getWidth() + stepH;
			GameUtil.drawNumber(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, this.playerState.getStat(0), curX, curY,
				Graphics.LEFT | Graphics.TOP);
			// Each row's top comes from the previous row's icon height plus stepV.
			int nextY = curY + Game.getImage(15).getHeight() + stepV;

			curX = rowX;
			curY = nextY;
			// drawImageWidth returns a value that is added to curX as the advance past the icon.
			curX += GameUtil.drawImageWidth(g, Game.getImage(3), curX, curY, Graphics.LEFT | Graphics.TOP);
			curX += stepH;
			curY += 6;
			// Bar is 9 glyphs plus 2 px wide and 7 px tall, set 6 px below the row top and filled
			// from getExpPercent.
			PlayerCharacter.drawBar(g, curX, curY, GameResources.bgGlyphWidth * 9 + 2, 7, this.playerState.getExpPercent(), Palette.paletteHint);
			// The number is drawn back at the row top, over the bar, and shows stat 2 minus stat
			// 1.
			curY = nextY;
			curX++;
			GameUtil.drawNumber(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, this.playerState.getStat(2) - this.playerState.getStat(1), curX, curY,
				Graphics.LEFT | Graphics.TOP);
			nextY = curY + Game.getImage(3).getHeight() + stepV;
			curX = rowX;
			curY = nextY;
			GameUtil.drawImageWidth(g, Game.getImage(1), curX, curY, Graphics.LEFT | Graphics.TOP);
			curX += Game.getImage(1).getWidth() + stepH;
			// The third row's bar colour comes from hasStatusIcon, and its fill from stat 8.
			curY += 6;
			// the bar colour depends on the player's active state
			if (playerState.hasStatusIcon())
			{
				PlayerCharacter.drawBar(g, curX, curY, GameResources.bgGlyphWidth * 9 + 2, 7, this.playerState.getStat(8), Palette.paletteAlert);
			} else
			{
				PlayerCharacter.drawBar(g, curX, curY, GameResources.bgGlyphWidth * 9 + 2, 7, this.playerState.getStat(8), Palette.paletteMenu);
			}
			// curX is rebuilt from rowX because drawing the bar does not advance it.
			curX = rowX + Game.getImage(1).getWidth() + stepH;
			curY = nextY;
			curX++;
			GameUtil.drawNumber(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, this.playerState.getStat(4), curX, curY,
				Graphics.LEFT | Graphics.TOP);
			// Four glyph widths after stat 4, glyph frame 14 is drawn, then stat 6 follows one
			// glyph later.
			curX += GameResources.bgGlyphWidth << 2;
			GameUtil.drawFrame(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, 14, curX, curY,
				Graphics.LEFT | Graphics.TOP);
			curX += GameResources.bgGlyphWidth;
			GameUtil.drawNumber(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, this.playerState.getStat(6), curX, curY,
				Graphics.LEFT | Graphics.TOP);
			nextY = curY + Game.getImage(1).getHeight() + stepV;
			curX = rowX;
			curY = nextY;
			GameUtil.drawImageWidth(g, Game.getImage(2), curX, curY, Graphics.LEFT | Graphics.TOP);
			// Fourth row: bar filled from stat 9, with stats 5 and 7 drawn over it around glyph
			// frame 14.
			PlayerCharacter.drawBar(g, curX + Game.getImage(2).getWidth() + stepH, curY + 6, GameResources.bgGlyphWidth * 9 + 2, 7, this.playerState.getStat(9), Palette.paletteTitle);
			curX = rowX + Game.getImage(2).getWidth() + stepH;
			curY = nextY;
			curX++;
			GameUtil.drawNumber(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, this.playerState.getStat(5), curX, curY,
				Graphics.LEFT | Graphics.TOP);
			curX += GameResources.bgGlyphWidth << 2;
			GameUtil.drawFrame(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, 14, curX, curY,
				Graphics.LEFT | Graphics.TOP);
			curX += GameResources.bgGlyphWidth;
			GameUtil.drawNumber(g, GameResources.bgImage,
				GameResources.bgGlyphWidth, this.playerState.getStat(7), curX, curY,
				Graphics.LEFT | Graphics.TOP);
		}
		// draw player slots
		if (Game.instance != null && Game.getImage(0) != null)
		{
			int curX = x;
			// Slot row starts just below the header and stripe band.
			int curY = y + this.headerHeight + StripeBackground.stripeCount + 1;
			if (this.slots != null)
			{
				curX += this.slotGap;
				// slot positions already computed
				if (slotPositions[slotPositions.length - 1] != Integer.MAX_VALUE)
				{
					// Cached layout: each slot is drawn at its stored pair with an 18 px outer
					// frame 2 px out and a 16 px inner square 1 px out.
					for (int i = 0; i < this.slots.length; i++)
					{
						GameUtil.fillRectColor(g, 5718087, this.slotPositions[i << 1] - 2, this.slotPositions[(i << 1) + 1] - 2, 18, 18);
						GameUtil.fillRectColor(g, 7174538, this.slotPositions[i << 1] - 1, this.slotPositions[(i << 1) + 1] - 1, 16, 16);
						// bevel around selection
						if (this.hasFocus && this.cursor == i && this.mode == MODE_SLOTS && this.cursorX != Integer.MAX_VALUE && this.cursorY != Integer.MAX_VALUE)
						{
							// Shadow box offset by 1 px, then the highlight box; 22 px covers the
							// 14 px card plus 4 px on each side.
							GameUtil.fillRectColor(g, 0, cursorX - 4 + 1, cursorY - 4 + 1, 22, 22);
							GameUtil.fillRectColor(g, 15763719, cursorX - 4, cursorY - 4, 22, 22);
						}
						if (this.slots[i] != null)
						{
							this.slots[i].draw(g, this.slotPositions[i << 1], this.slotPositions[(i << 1) + 1], 14, 0);
							// Slot 4 gets an extra icon cell over its card when the player has no
							// potion.
							if (i == 4 && !this.playerState.hasPotion())
							{
								IconCell.drawCellAt(g, 1, 7, this.slotPositions[i << 1], this.slotPositions[(i << 1) + 1], Graphics.LEFT | Graphics.TOP);
							}
						}
						// pulsing highlight over the selected slot
						if (this.hasFocus && this.cursor == i && this.mode == MODE_SLOTS && cursorX != Integer.MAX_VALUE && this.cursorY != Integer.MAX_VALUE)
						{
							// The shared Pulse instance is re-bounded to the selected slot before
							// each draw.
							Pulse.getInstance().setBounds(cursorX - 4 + 1, cursorY - 4 + 1, 22, 22);
							Pulse.getInstance().draw(g);
						}
					}
				}
				// set default slot positions
				else
				{
					// First layout: positions are computed while drawing and stored for later
					// passes.
					for (int i = 0; i < this.slots.length; i++)
					{
						GameUtil.fillRectColor(g, 5718087, curX - 1, curY - 1, 18, 18);
						GameUtil.fillRectColor(g, 7174538, curX, curY, 16, 16);
						// bevel around selection
						if (this.hasFocus && this.cursor == i && this.mode == MODE_SLOTS && cursorX != Integer.MAX_VALUE && this.cursorY != Integer.MAX_VALUE)
						{
							GameUtil.fillRectColor(g, 0, cursorX - 4 + 1, cursorY - 4 + 1, 22, 22);
							GameUtil.fillRectColor(g, 15763719, cursorX - 4, cursorY - 4, 22, 22);
						}
						// Positions are stored as x,y pairs, so slot i lives at indices 2i and
						// 2i+1; onKey reads them back the same way.
						this.slotPositions[i << 1] = curX + 1;
						this.slotPositions[(i << 1) + 1] = curY + 1;
						if (this.slots[i] != null)
						{
							this.slots[i].draw(g, this.slotPositions[i << 1], this.slotPositions[(i << 1) + 1], 14, 0);
							if (i == 4 && !this.playerState.hasPotion())
							{
								IconCell.drawCellAt(g, 1, 7, this.slotPositions[i << 1], this.slotPositions[(i << 1) + 1], Graphics.LEFT | Graphics.TOP);
							}
						}
						// pulsing highlight over the selected slot
						if (this.hasFocus && this.cursor == i && this.mode == MODE_SLOTS && cursorX != Integer.MAX_VALUE && this.cursorY != Integer.MAX_VALUE)
						{
							Pulse.getInstance().setBounds(cursorX - 4 + 1, cursorY - 4 + 1, 22, 22);
							Pulse.getInstance().draw(g);
						}
						// default position of the top left slot determines
						// the position
						// of the cursor
						if (i == 0)
						{
							this.cursorX = this.slotPositions[0];
							this.cursorY = this.slotPositions[1];
						}
						// Each slot advances by the gap plus 16 px, matching init's 16 px per
						// slot; with gap 11 each step is 27 px.
						curX += this.slotGap + 14 + 2;
					}
				}
			}
		}
		// draw the attribute point counters
		if (Game.instance != null && Game.getImage(4) != null)
		{
			// Counter column on the left under the slot band, 1 px apart on narrow frames and 2 px
			// on wide ones.
			int stepVer = 1;
			// Space between the counter's value box and its number.
			int labelScale = GameResources.bgGlyphWidth << 1;
			int baseX = x + 2;
			int baseY = y + this.sectionHeight;
			// Subtraction binds before the shift, so this centres the digit strip in the icon
			// height; a 14 px icon and 8 px digits give 3.
			int textOffsetY = Game.getImage(4).getHeight() - GameResources.bgImage.getHeight() >> 1;
			if (GameScreen.frameWidth >= 240)
			{
				stepVer = 2;
				baseX += 2;
				baseY += 2;
			}
			else
			{
				baseX++;
				baseY++;
			}
			int nextY;
			// The pool icon and stat 3 head the column.
			GameUtil.drawImageWidth(g, Game.getImage(4), baseX, baseY, Graphics.LEFT | Graphics.TOP);
			int countX = baseX + Game.getImage(4).getWidth() + 2;
			GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth,
				this.playerState.getStat(3), countX, baseY + textOffsetY, Graphics.LEFT | Graphics.TOP);
			// cached positions
			if (this.pointPositions[this.pointPositions.length - 1] != Integer.MAX_VALUE)
			{
				// Cached layout: each counter draws icon i+5 at its stored pair, then a value box
				// 7 glyphs wide.
				for (int i = 0; i < this.pointsGiven.length; i++)
				{
					int curX = this.pointPositions[i << 1];
					int curY = this.pointPositions[(i << 1) + 1];
					curX += GameUtil.drawImageWidth(g, Game.getImage(i + 5), curX, curY, Graphics.LEFT | Graphics.TOP);
					// highlight the selected counter
					if (this.hasFocus && this.mode == MODE_POINTS && this.cursorX != Integer.MAX_VALUE && this.cursorY != Integer.MAX_VALUE && this.cursor == i)
					{
						// Selected counter gets a shadow and a highlight bevel; the others get the
						// plain button colour.
						GameUtil.drawBevelRect(g, 0, curX + 1, curY + 1, GameResources.bgGlyphWidth * 7, Game.getImage(5).getHeight());
						GameUtil.drawBevelRect(g, 15763719, curX, curY, GameResources.bgGlyphWidth * 7, Game.getImage(5).getHeight());
					}
					else
					{
						GameUtil.drawBevelRect(g, Palette.paletteButton[0], curX, curY, GameResources.bgGlyphWidth * 7, Game.getImage(5).getHeight());
					}
					curX += labelScale;
					int digitShift = 0;
					// Values below 10 are shifted right by one glyph so single digits line up with
					// two-digit values.
					if (this.playerState.getStat(i + 10) < 10)
					{
						digitShift = 1;
					}
					// Counters that got points in this session are drawn with titleImage, the rest
					// with bgImage.
					if (pointsGiven[i] > 0)
					{
						GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth,
							this.playerState.getStat(i + 10), curX + (GameResources.bgGlyphWidth * digitShift), curY + textOffsetY, Graphics.LEFT | Graphics.TOP);
					} else
					{
						GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth,
							this.playerState.getStat(i + 10), curX + (GameResources.bgGlyphWidth * digitShift), curY + textOffsetY, Graphics.LEFT | Graphics.TOP);
					}
				}
				// Money and gems rows go below the last point counter, taken from the cached y.
				nextY = this.pointPositions[this.pointPositions.length - 1] + Game.getImage(5).getHeight() + stepVer;
			} else
			{
				// First layout: counters start one row below the pool line and each takes a
				// further row of image 4 height plus stepVer.
				nextY = baseY + (Game.getImage(4).getHeight() + stepVer);
				int delta = Game.getImage(4).getHeight() + stepVer;
				for (int i = 0; i < this.pointsGiven.length; i++)
				{
					// The pair is stored before drawing so that onKey and the next paint read the
					// same spot.
					this.pointPositions[i << 1] = baseX;
					this.pointPositions[(i << 1) + 1] = nextY;
					int curX = this.pointPositions[i << 1];
					int curY = this.pointPositions[(i << 1) + 1];
					curX += GameUtil.drawImageWidth(g, Game.getImage(i + 5), this.pointPositions[i << 1], this.pointPositions[(i << 1) + 1], Graphics.LEFT | Graphics.TOP);
					// highlight the selected counter
					if (this.hasFocus && this.mode == MODE_POINTS && this.cursor == i)
					{
						GameUtil.drawBevelRect(g, 0, curX + 1, curY + 1, GameResources.bgGlyphWidth * 7, Game.getImage(5).getHeight());
						GameUtil.drawBevelRect(g, 15763719, curX, curY, GameResources.bgGlyphWidth * 7, Game.getImage(5).getHeight());
					} else
					{
						GameUtil.drawBevelRect(g, Palette.paletteButton[0], curX, curY, GameResources.bgGlyphWidth * 7, Game.getImage(5).getHeight());
					}
					curX += labelScale;
					int digitShift = 0;
					if (this.playerState.getStat(i + 10) < 10)
					{
						digitShift = 1;
					}
					if (pointsGiven[i] > 0)
					{
						GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth,
							this.playerState.getStat(i + 10), curX + (GameResources.bgGlyphWidth * digitShift), curY + textOffsetY, Graphics.LEFT | Graphics.TOP);
					} else
					{
						GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth,
							this.playerState.getStat(i + 10), curX + (GameResources.bgGlyphWidth * digitShift), curY + textOffsetY, Graphics.LEFT | Graphics.TOP);
					}
					nextY += delta;
				}
			}
			// draw money
			int curX = baseX;
			// Gold row: icon cell at the column edge and the number 18 px to its right.
			int curY = nextY;
			IconCell.drawCellAt(g, 1, 1, curX, curY, Graphics.LEFT | Graphics.TOP);
			curX += 18;
			GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth,
				Game.instance.getGold(), curX, curY + textOffsetY, Graphics.LEFT | Graphics.TOP);
			// draw gems
			curX = baseX;
			// Gems row sits 14 px plus stepVer below the gold row.
			curY = nextY + (stepVer + 14);
			IconCell.drawCellAt(g, 1, 2, curX, curY, Graphics.LEFT | Graphics.TOP);
			curX += 18;
			GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth,
				Game.instance.getGems(), curX, curY + textOffsetY, Graphics.LEFT | Graphics.TOP);
			// draw animated cursor
			if (this.mode == MODE_POINTS && cursorX != Integer.MAX_VALUE && cursorY != Integer.MAX_VALUE && GameResources.fontImage != null && this.canAct())
			{
				// frame cycles 0 to 19, so frame/5 pushes the arrows 0 to 3 px outward and back.
				frame = (frame + 1) % 20;
				// The arrows sit one glyph past the counter icon width, with the right arrow four
				// glyphs further on.
				int posX = baseX;
				posX += Game.getImage(5).getWidth();
				posX += GameResources.bgGlyphWidth;
				// left arrow
				GameUtil.drawImage(g, GameResources.fontImage, 0, posX - (frame / 5), cursorY + textOffsetY, Graphics.LEFT | Graphics.TOP);
				posX += GameResources.bgGlyphWidth << 2;
				// right arrow
				GameUtil.drawImage(g, GameResources.fontImage, 2, posX + (frame / 5), cursorY + textOffsetY, Graphics.LEFT | Graphics.TOP);
				// The pulse covers the value box at the cursor row.
				Pulse.getInstance().setBounds(baseX + Game.getImage(5).getWidth(), cursorY + textOffsetY, GameResources.bgGlyphWidth * 7, Game.getImage(5).getHeight());
				Pulse.getInstance().draw(g);
			}
		}
		// draw player stats
		if (Game.instance != null && Game.getImage(8) != null)
		{
			int stepVer = 1;
			int stepHor = 5;
			// Stats column starts at half width past the stripe band, indented 5 px on narrow
			// frames and 12 px on wide ones.
			int curX = x + this.wideOffset + StripeBackground.stripeCount;
			int curY = y + this.sectionHeight;
			int textOffsetY = Game.getImage(8).getHeight() - GameResources.bgImage.getHeight() >> 1;
			// wide screens
			if (GameScreen.frameWidth >= 240)
			{
				stepVer = 2;
				stepHor = 12;
				curX += stepHor;
				curY += 2;
			}
			else
			{
				curX += stepHor;
				curY++;
			}
			// Six rows pair images 8 to 13 with stats 15 to 20; every row uses image 8's height
			// for spacing.
			for (int i = 0; i < 6; i++)
			{
				GameUtil.drawImageWidth(g, Game.getImage(i + 8), curX, curY, Graphics.LEFT | Graphics.TOP);
				int numberX = curX + Game.getImage(i + 8).getWidth();
				GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth,
					playerState.getStat(i + 15), numberX + stepHor, curY + textOffsetY, Graphics.LEFT | Graphics.TOP);
				curY += Game.getImage(8).getHeight() + stepVer;
			}
		}
		// draw the player figure
		if (this.playerSprite != null)
		{
			// The figure anchor is fixed relative to the panel, with a different spot on wide
			// frames.
			int curX = x + 4 + 28;
			int curY = y + this.headerHeight - 2;
			if (GameScreen.frameWidth >= 240)
			{
				curX = x + 4 + 50;
				curY = y + 4 + 68;
			}
			// A filled circle is drawn 22 px above the anchor before the sprite, so it appears
			// behind the figure.
			GameUtil.fillCircle(g, 15584606, curX, curY - 22, 16);
			this.playerSprite.paint(g, curX, curY);
			// The animation advances once per paint, so its speed follows the repaint rate.
			this.playerSprite.advanceAnimation();
		}
		// Children, which include the tooltip, are painted last so they appear on top, and then
		// the clip is restored.
		this.paintChildren(g, x, y);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * paint uses this to show the arrows, and key 56 in slot mode uses it to enter points mode.
	 */
	private boolean canAct()
	{
		// In points mode the player can act when pool points remain or points already given can
		// still be taken back.
		if (!this.playerState.hasPoints() && !this.hasPointsGiven())
		{
			return false;
		}
		return true;
	}

	/**
	 * True as soon as any counter holds a session point.
	 */
	private boolean hasPointsGiven()
	{
		for (int i = 0; i < this.pointsGiven.length; i++)
		{
			if (this.pointsGiven[i] > 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false on every path and ignores keys without focus; after handling keyCode for the
	 * current mode it also ticks the sprite and updates the tooltip.
	 */
	public final boolean onKey(int keyCode, int heldKey)
	{
		if (!this.hasFocus)
		{
			return false;
		}
		// toggling between slots
		if (this.mode == MODE_SLOTS)
		{
			switch (keyCode)
			{
				// Either key hands control back to the owner by enabling it and dropping focus.
				case -7:
				case 50:
				{
					if (this.owner != null)
					{
						this.owner.setEnabled(true);
					}
					this.hasFocus = false;
					break;
				}
				case 52:
				{
					// Adding the slot count keeps the dividend non-negative, since Java % can
					// return negatives; with 6 slots, 0 goes to (0-1+6)%6 = 5.
					this.cursor = (this.cursor - 1 + (this.slotPositions.length >> 1)) % (this.slotPositions.length >> 1);
					this.cursorX = this.slotPositions[this.cursor << 1];
					this.cursorY = this.slotPositions[(this.cursor << 1) + 1];
					this.selectedSlot = this.slots[this.cursor];
					break;
				}
				case 54:
				{
					// Wraps forward: from slot 5, (5+1+6)%6 = 0.
					this.cursor = (this.cursor + 1 + (this.slotPositions.length >> 1)) % (this.slotPositions.length >> 1);
					this.cursorX = this.slotPositions[this.cursor << 1];
					this.cursorY = this.slotPositions[(this.cursor << 1) + 1];
					this.selectedSlot = this.slots[this.cursor];
					break;
				}
				case 53:
				{
					// Slots 0 and 1 always open the picker, slots 2 and 3 open a menu when filled,
					// and slots 4 and 5 use their card.
					if (this.cursor <= this.slots.length)
					{
						// open picker
						if (this.cursor == 0 || this.cursor == 1)
						{
							this.openPicker();
						}
						else if (this.cursor == 2 || this.cursor == 3)
						{
							// an empty slot goes straight to the picker
							if (this.slots[this.cursor] == null)
							{
								this.openPicker();
							} else
							{
								// Four text options for a filled slot 2 or 3, shown in a
								// PagedTextBox whose run returns once a choice is made.
								String[] options =
								{
										TextTable.getText(10), TextTable.getText(12), TextTable.getText(14), TextTable.getText(4)
								};
								PagedTextBox box;
								(box = new PagedTextBox(options, 4, 1, true)).run();
								// Only a zero mode result is acted on; the chosen text is then
								// compared with the same table entries.
								if (box.getMode() == 0)
								{
									String choice;
									if ((choice = box.getSelectedText()).equals(TextTable.getText(10)))
									{
										this.openPicker();
									}
									else if (choice.equals(TextTable.getText(26)))
									{
										this.openPicker();
									}
									else if (choice.equals(TextTable.getText(14)))
									{
										// remove existing recipe
										if (this.selectedSlot != null && this.selectedSlot.unit instanceof RecordItem)
										{
											// Taking a recipe out needs bag room; when the bag
											// is full, only a message is shown and the slot stays
											// unchanged.
											if (Game.instance.isFull(this.selectedSlot.unit))
											{
												// The shared buffer is cleared before building the
												// message, because other methods reuse it.
												GameUtil.buffer.delete(0, GameUtil.buffer.length());
												GameUtil.buffer.append(TextTable.getText(34));
												GameUtil.buffer.append(TextTable.getText(35));
												GameUtil.buffer.append("!");
												new TextPopup(GameUtil.buffer.toString(), 2000).run();
											} else
											{
												// The array and the player's slot are cleared and
												// stats recalculated first; the unit is read from
												// selectedSlot afterwards, so selectedSlot is
												// dropped last.
												this.slots[this.cursor] = null;
												this.playerState.setSlot(null, this.cursor);
												this.playerState.recalculate(false);
												// move the recipe back to the
												// bag
												Game.instance.addItem(this.selectedSlot.unit, 1);
												this.selectedSlot = null;
											}
										}
									}
									else if (choice.equals(TextTable.getText(12)))
									{
										// Routes to the same upgrade or crafting flow that slots 4
										// and 5 use.
										this.useSelected();
									}
								}
							}
						}
						else if (this.cursor == 5 || this.cursor == 4)
						{
							this.useSelected();
						}
					}
					break;
				}
				case 56:
				{
					// Points mode is entered only when canAct() allows it, and the cursor jumps to
					// the first counter.
					if (this.canAct())
					{
						// Points mode starts at counter 0 with no slot selected; before the first
						// paint, the cursor position is the sentinel.
						this.cursor = 0;
						this.selectedSlot = null;
						this.mode = MODE_POINTS;
						this.cursorX = this.pointPositions[this.cursor << 1];
						this.cursorY = this.pointPositions[(this.cursor << 1) + 1];
					}
					break;
				}
			}
		}
		// using action points
		else if (this.mode == MODE_POINTS)
		{
			switch (keyCode)
			{
				case -7:
				{
					// Leaving points mode with key -7 puts every point given in this session back
					// into pool stat 3.
					this.refundPoints();
					// Returns to slot mode on slot 0.
					this.resetCursor();
					break;
				}
				case 56:
				{
					// Clamps at the last counter, (6>>1)-1 = 2, without wrapping.
					this.cursor = Math.min(this.cursor + 1, (this.pointPositions.length >> 1) - 1);
					this.cursorX = this.pointPositions[this.cursor << 1];
					this.cursorY = this.pointPositions[(this.cursor << 1) + 1];
					break;
				}
				case 52:
				{
					// Only points given in this session can be taken back, so a counter never
					// drops below its value at session start.
					if (this.pointsGiven[this.cursor] > 0)
					{
						this.pointsGiven[this.cursor]--;
						// the point goes back to the pool
						this.playerState.addStat(3, 1);
						this.playerState.addStat(10 + this.cursor, -1);
					}
					break;
				}
				case 54:
				{
					// A point is added only while the pool still has points.
					if (this.playerState.hasPoints())
					{
						this.pointsGiven[this.cursor]++;
						// a point is taken from the pool
						this.playerState.addStat(3, -1);
						this.playerState.addStat(10 + this.cursor, 1);
					}
					break;
				}
				case 50:
				{
					// Moving up past the first counter leaves points mode and refunds everything,
					// the same as key -7.
					this.cursor--;
					if (this.cursor < 0)
					{
						this.refundPoints();
						this.resetCursor();
					} else
					{
						this.cursorX = this.pointPositions[this.cursor << 1];
						this.cursorY = this.pointPositions[(this.cursor << 1) + 1];
					}
					break;
				}
				case 53:
				{
					// Confirming keeps the stats already applied and zeroes the session counts, so
					// they can no longer be refunded; the panel stays in points mode while pool
					// points remain.
					if (this.hasPointsGiven())
					{
						for (int i = 0; i < this.pointsGiven.length; i++)
						{
							if (this.pointsGiven[i] > 0)
							{
								this.pointsGiven[i] = 0;
							}
						}
						if (!this.playerState.hasPoints())
						{
							this.resetCursor();
						}
					}
					break;
				}
			}
		}
		// The sprite tick and tooltip update run on every call with focus, whatever the key.
		long now = System.currentTimeMillis();
		// advance the player figure periodically
		if (now - this.lastTickTime > this.tickMillis)
		{
			this.lastTickTime = now;
			this.playerSprite.setDirection(1);
		}
		// when due, update the tooltip for the slot under the cursor
		if (this.tooltip.isDue(now))
		{
			// Restarting the timer limits tooltip updates to one per due interval.
			this.tooltip.setLastTime(now);
			if (this.tooltip != null)
			{
				if (this.selectedSlot == null)
				{
					this.tooltip.setText(null);
					this.tooltip.setVisible(false);
				} else
				{
					String text = null;
					if ((text = this.selectedSlot.getName()) == null)
					{
						this.tooltip.setText(null);
					} else
					{
						this.tooltip.setText(text);
						this.tooltip.setVisible(true);
						// Width is the text plus 6 px padding on each side.
						int textWidth = GameUtil.font.stringWidth(text) + 6 + 6;
						int tipX = this.cursorX;
						int tipY = this.cursorY;
						// keep the tooltip inside the screen
						if (tipX + textWidth >= this.offsetX + GameScreen.frameWidth)
						{
							// Near the right edge the tooltip flips left of the cursor and is
							// clamped to offsetX; with cursorX 150, width 60, frame 176 and offset
							// 0, 150+60 ≥ 176 gives 150-60+14 = 104.
							tipX -= textWidth;
							tipX += 14;
							tipX = Math.max(tipX, this.offsetX);
						}
						// Placed 14 px below the cursor, under the card.
						tipY += 14;
						this.tooltip.setPosition(tipX, tipY);
					}
				}
			}
		}
		if (keyCode != 0 || heldKey != 0)
		{
			// Because this runs after the update above, any key or held key hides the tooltip
			// again; it stays visible only on calls where both codes are zero.
			this.tooltip.setLastTime(now);
			// clear tooltip
			this.tooltip.setVisible(false);
		}
		return false;
	}

	/**
	 * Handles three card kinds: each resolves its result with resolveObject, shows an InfoBox
	 * comparing the current card with the result, and acts only on a zero mode.
	 */
	private void useSelected()
	{
		// only use something if there's something to use
		if (this.selectedSlot == null)
		{
			return;
		}
		if (this.selectedSlot.unit instanceof TileObject)
		{
			if (selectedSlot != null)
			{
				TileObject tile;
				// The resolved id comes from getPosX, and the tile's direction and status are
				// passed as placeUpgrade's price and required level.
				TileObject replacement = (TileObject) GameResources.resolveObject((tile = (TileObject) this.selectedSlot.unit).getPosX());
				InfoBox infoBox;
				(infoBox = new InfoBox(tile, replacement)).run();
				// accept
				if (infoBox.getMode() == 0)
				{
					this.placeUpgrade(replacement, tile.getDirection(), tile.getStatus());
				}
			}
		}
		else if (this.selectedSlot.unit instanceof ItemSlot)
		{
			if (selectedSlot != null)
			{
				ItemSlot itemSlot;
				// Item cards pass their upgrade cost and upgrade level to placeUpgrade.
				ItemSlot replacement = (ItemSlot) GameResources.resolveObject((itemSlot = (ItemSlot) this.selectedSlot.unit).getUpgradeId());
				InfoBox infoBox;
				(infoBox = new InfoBox(itemSlot, replacement)).run();
				// accept
				if (infoBox.getMode() == 0)
				{
					this.placeUpgrade(replacement, itemSlot.getUpgradeCost(), itemSlot.getUpgradeLevel());
				}
			}
		}
		// using a recipe
		else if (this.selectedSlot.unit instanceof RecordItem)
		{
			if (selectedSlot != null)
			{
				RecordItem selectedRecord;
				// A recipe resolves its product; crafting replaces the recipe in the slot with
				// that product.
				RecordItem recordItem = (RecordItem) GameResources.resolveObject((selectedRecord = (RecordItem) this.selectedSlot.unit).getProductId());
				InfoBox infoBox;
				(infoBox = new InfoBox(selectedRecord, recordItem)).run();
				// accept
				if (infoBox.getMode() == 0)
				{
					if (recordItem != null)
					{
						// Too little gold for the recipe ends the action first; no
						// ingredients are spent.
						if (Game.lacksGold(selectedRecord.getCost()))
						{
							Game.showLacksGold(selectedRecord.getCost());
							return;
						}
						// Ingredient rows hold an id and a count; every row is checked before any
						// is spent, so a shortage leaves the bag unchanged.
						short[][] costs = selectedRecord.getIngredients();
						int length = costs.length;
						for (int i = 0; i < length; i++)
						{
							Item2 ingredient = GameResources.resolveObject(costs[i][0]);
							if (recordItem != null && costs[i][1] > Game.instance.countOf(ingredient))
							{
								GameUtil.buffer.delete(0, GameUtil.buffer.length());
								GameUtil.buffer.append(ingredient.getName());
								GameUtil.buffer.append(TextTable.getText(39));
								GameUtil.buffer.append("!");
								new TextPopup(GameUtil.buffer.toString(), 2000).run();
								return;
							}
						}
						for (int i = 0; i < length; i++)
						{
							// Ingredients are spent only after every row passed the check above.
							Game.instance.spend(costs[i][0], costs[i][1]);
						}
						// Gold is taken after the ingredients, and the product becomes a one-count
						// slot at the cursor.
						Game.instance.addGold(-selectedRecord.getCost());
						this.slots[this.cursor] = this.selectedSlot = new Slot(recordItem, 1);
						this.playerState.setSlot(this.selectedSlot, this.cursor);
						this.playerState.recalculate(false);
						// Re-checks held accessories after the slot change and stat recalculation.
						Game.instance.player.checkAccessoriesHeld();
					}
				}
			}
		}
	}

	/**
	 * Does nothing for a null item; otherwise it checks gold first and then level, and only a pass
	 * on both takes gold and fills the slot at the cursor.
	 */
	private void placeUpgrade(Item2 item, int price, int requiredLevel)
	{
		if (item == null)
		{
			return;
		}
		if (Game.lacksGold(price))
		{
			Game.showLacksGold(price);
		} else
		{
			// The level check compares stat 0 with requiredLevel and, on failure, shows a message
			// built from text pieces.
			if (Game.instance.player.getStat(0) < requiredLevel)
			{
				GameUtil.buffer.delete(0, GameUtil.buffer.length());
				GameUtil.buffer.append(TextTable.getText(76));
				GameUtil.buffer.append(TextTable.getText(39));
				GameUtil.buffer.append("!");
				new TextPopup(GameUtil.buffer.toString(), 2000).run();
			} else
			{
				// deduct gold for the purchase
				Game.instance.addGold(-price);
				// The array and the player's slot both get the new card, and selectedSlot follows
				// it.
				this.slots[this.cursor] = this.selectedSlot = new Slot(item, 1);
				this.playerState.setSlot(this.selectedSlot, this.cursor);
				if (item instanceof ItemSlot)
				{
					ItemInfo character;
					// The first placed item card unlocks achievement 44 once; tile cards
					// add character 42 below.
					if (!Game.instance.player.hasFlag(44) && (character = GameResources.getCharacter(44)) != null)
					{
						Game.instance.unlockAchievement(character);
					}
				} else if (item instanceof TileObject)
				{
					ItemInfo character;
					if (!Game.instance.player.hasFlag(42) && (character = GameResources.getCharacter(42)) != null)
					{
						Game.instance.unlockAchievement(character);
					}
				}
			}
		}
	}

	/**
	 * Open a menu so that the user can pick a card for a specific slot.
	 */
	private void openPicker()
	{
		// Cleared so that closing the dialog without a pick leaves it null and the method returns
		// early.
		this.pendingSlot = null;
		Vector choices = new Vector();
		// Slots 0 and 1 list the equipped card first, flagged selected, followed by bag cards of
		// kind 21 or 22; slots 2 and 3 use the kind 6 list as returned.
		if (this.cursor == 0)
		{
			if (this.playerState.getSlot(0) != null)
			{
				this.playerState.getSlot(0).selected = true;
				choices.addElement(this.playerState.getSlot(0));
			}
			Vector items = null;
			int count = (items = Game.instance.getSlotsOfKind(21)).size();
			for (int i = 0; i < count; i++)
			{
				choices.addElement(items.elementAt(i));
			}
		} else if (this.cursor == 1)
		{
			if (this.playerState.getSlot(1) != null)
			{
				this.playerState.getSlot(1).selected = true;
				choices.addElement(this.playerState.getSlot(1));
			}
			Vector items = null;
			int count = (items = Game.instance.getSlotsOfKind(22)).size();
			for (int i = 0; i < count; i++)
			{
				choices.addElement(items.elementAt(i));
			}
		} else if (this.cursor == 2)
		{
			choices = Game.instance.getSlotsOfKind(6);
		} else if (this.cursor == 3)
		{
			choices = Game.instance.getSlotsOfKind(6);
		}
		// An empty list builds a message from text pieces, with the final piece depending on the
		// slot.
		if (choices.isEmpty())
		{
			GameUtil.buffer.delete(0, GameUtil.buffer.length());
			GameUtil.buffer.append(TextTable.getText(34));
			GameUtil.buffer.append(TextTable.getText(61));
			GameUtil.buffer.append(TextTable.getText(43));
			if (this.cursor == 0)
			{
				GameUtil.buffer.append(TextTable.getText(27));
			} else if (this.cursor == 1)
			{
				GameUtil.buffer.append(TextTable.getText(28));
			} else if (this.cursor == 2 || this.cursor == 3)
			{
				GameUtil.buffer.append(TextTable.getText(26));
			}
			GameUtil.buffer.append("!");
			new TextPopup(GameUtil.buffer.toString(), 2000).run();
		} else
		{
			if (!choices.isEmpty())
			{
				int count = choices.size();
				for (int i = 0; i < count; i++)
				{
					// For slot 0 each unit is cast to Weapon and for slot 1 to Animal; other slots
					// keep requiredLevel 0, so their choices are enabled.
					Slot slot = (Slot) choices.elementAt(i);
					byte requiredLevel = 0;
					if (this.cursor == 0)
					{
						Weapon weapon = (Weapon) slot.unit;
						requiredLevel = weapon.getItem().getLevel();
					} else if (this.cursor == 1)
					{
						Animal animal = (Animal) slot.unit;
						requiredLevel = animal.getItem().getLevel();
					}
					// Choices whose level is above stat 0 stay in the list but are shown disabled.
					if (Game.instance.player.getStat(0) < requiredLevel)
					{
						slot.unit.setEnabled(false);
					} else
					{
						slot.unit.setEnabled(true);
					}
				}
			}
			// The DialogPanel gets this panel; after the holder's run returns, pendingSlot holds
			// what the dialog passed to setPending.
			DialogPanel panel = new DialogPanel(this, choices, 72);
			new WidgetHolder(panel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
			// Clears the selected flags set while building the list.
			this.playerState.clearSelection(false);
			if (this.pendingSlot == null)
			{
				return;
			}
			// Picking the card already in the slot changes nothing.
			if (this.pendingSlot == this.selectedSlot)
			{
				this.pendingSlot = null;
				return;
			}
			byte requiredLevel = 0;
			if (this.cursor == 0)
			{
				Weapon weapon = (Weapon) this.pendingSlot.unit;
				requiredLevel = weapon.getItem().getLevel();
			} else if (this.cursor == 1)
			{
				Animal animal = (Animal) this.pendingSlot.unit;
				requiredLevel = animal.getItem().getLevel();
			}
			// A level above the player's is reported instead of equipping, and the choice is dropped.
			if (Game.lacksLevel(requiredLevel))
			{
				this.pendingSlot = null;
				Game.showLacksLevel(requiredLevel);
			} else
			{
				// Equipping writes the array and the player's slot, then recalculates stats.
				this.slots[this.cursor] = this.pendingSlot;
				this.playerState.setSlot(this.pendingSlot, this.cursor);
				this.playerState.recalculate(false);
				// on equip, read bonus
				if (this.cursor == 0 || this.cursor == 1)
				{
					// Weapons set the weapon frames and animals the body frame used for the
					// player's look.
					if (this.pendingSlot.unit instanceof Weapon)
					{
						byte topFrame = ((Weapon) this.pendingSlot.unit).getItem().getWeaponTopFrame();
						byte weaponFrame = ((Weapon) this.pendingSlot.unit).getItem().getWeaponFrame();
						this.playerState.setWeaponTopFrame(topFrame);
						this.playerState.setWeaponFrame(weaponFrame);
					} else if (this.pendingSlot.unit instanceof Animal)
					{
						byte bodyFrame = ((Animal) this.pendingSlot.unit).getItem().getBodyFrame();
						this.playerState.setBodyFrame(bodyFrame);
					}
				}
				// The game swaps the old and new cards before selectedSlot is moved to the new
				// one, so both are still known at the swap.
				Game.instance.swapSlot(this.selectedSlot, this.pendingSlot);
				this.selectedSlot = this.pendingSlot;
			}
		}
	}

	/**
	 * Moves every session point back to the pool; for example, given {2,0,1} it lowers stat 10 by
	 * 2 and stat 12 by 1 and raises stat 3 by 3.
	 */
	private void refundPoints()
	{
		if (this.hasPointsGiven())
		{
			for (int i = 0; i < this.pointsGiven.length; i++)
			{
				if (this.pointsGiven[i] > 0)
				{
					this.playerState.addStat(i + 10, -this.pointsGiven[i]);
					this.playerState.addStat(3, this.pointsGiven[i]);
					this.pointsGiven[i] = 0;
				}
			}
		}
	}

	/**
	 * openPicker reads this value after its dialog closes.
	 */
	public final void setPending(Slot slot)
	{
		this.pendingSlot = slot;
	}

	/**
	 * Puts the panel in slot mode with focus, which onKey needs before it handles any key.
	 */
	public final void setFocus(boolean value)
	{
		this.hasFocus = true;
		this.mode = this.MODE_SLOTS;
	}

	/**
	 * Back to slot mode on slot 0, with the cursor taken from the slot cache, which is still the
	 * sentinel before the first paint.
	 */
	private void resetCursor()
	{
		this.cursor = 0;
		this.selectedSlot = this.slots[this.cursor];
		this.mode = MODE_SLOTS;
		this.cursorX = this.slotPositions[this.cursor << 1];
		this.cursorY = this.slotPositions[(this.cursor << 1) + 1];
	}

	/**
	 * Runs the base reset, then drops the tooltip and selection as destroy does, without clearing
	 * the children.
	 */
	public final void reset()
	{
		super.reset();
		if (this.tooltip != null)
		{
			this.tooltip.reset();
			this.tooltip = null;
		}
		this.selectedSlot = null;
	}

}
