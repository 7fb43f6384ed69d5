/*
 * Shows one info panel within the inherited width and height, as wrapped text or as rows of icons
 * and bitmap-font numbers. The setters fill subject, related, secondIngredient, count or lines and
 * size contentHeight; when it exceeds height they turn scrolling on with a starting scrollOffset.
 * paint saves and clips the Graphics, chooses a layout from subject's runtime type and mode, and
 * the scrolling layouts move the content up one pixel per paint, wrapping around. setTarget reads
 * mode too, so mode must be set before it; selectNext and selectPrevious re-lay out the
 * MODE_ACTIONS pages.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Info panel that draws one of several layouts depending on what subject holds and on mode. The
 * setters fill the data fields, and paint picks a layout by checking instanceof in a fixed order.
 */
public final class ItemView extends Widget2
{	

	/**
	 * Object whose runtime type picks the layout in paint; when it and lines are both null, paint
	 * draws only the fill. setItem, setTask and setTarget replace it, setDetail leaves it alone,
	 * and setText keeps it, so text set afterwards shows only in layouts that draw lines.
	 */
	private Object subject;

	// the item compared against, a quest's target item, or a recipe's first ingredient
	private Object related;
	
	// a recipe's second ingredient
	private Object secondIngredient;

	/**
	 * Number drawn against the quest goal in the quest layout. setTask stores either the recorded
	 * progress or the player's current count of the target; no other layout in paint reads it.
	 */
	private int count;

	/**
	 * Wrapped text, one display line per element; null means there is no text, which drawText and
	 * drawCommodity check before drawing. Lines are drawn GameUtil.fontHeight apart and null
	 * elements are skipped.
	 */
	private String[] lines = null;
	
	/**
	 * While true, scrollTick and scrollText move scrollOffset on each call; the setters set it
	 * only when contentHeight exceeds height.
	 */
	private boolean scrolling = false;
	
	/**
	 * Pixel shift added to the top of the content. It starts positive so the content begins below
	 * the top edge, drops by one per scrolling paint, and once it passes -contentHeight it jumps
	 * to height so the content enters again from the bottom.
	 */
	private int scrollOffset = 0;
	
	/**
	 * Counts paints in MODE_ACTIONS from 0 to 19; divided by 5 it gives the 0 to 3 pixel sway of
	 * the two arrows.
	 */
	private int frameTick = 0;

	/**
	 * Mode values are compared against mode with ==. MODE_PLAIN is the initial mode; with a
	 * Creature subject it makes setTarget wrap the title and paint draw it as text.
	 */
	private static int MODE_PLAIN = 1;

	public static int MODE_DETAIL = 2;

	public static int MODE_ACTIONS = 3;

	public static int MODE_ITEM = 4;

	public static int MODE_WEAPON_COMPARE = 5;

	public static int MODE_ANIMAL_COMPARE = 6;
	
	public static int MODE_ITEM_PAIR = 7;
	
	public static int MODE_ITEM_COMPARE = 8;

	/**
	 * Public and set by callers. setTarget reads it to choose between text and row layouts, and
	 * paint reads it in the Creature, Weapon, Animal and ObjectState branches, so changing it
	 * after setTarget can leave lines or rowHeight prepared for the other mode.
	 */
	public int mode = MODE_PLAIN;
	
	/**
	 * Pages of the MODE_ACTIONS view held in selection: PART_FIRST draws the spell set,
	 * PART_SECOND the weapon and PART_WHOLE the creature summary, which layoutRows gives one extra
	 * row.
	 */
	public static int PART_FIRST = 0;

	public static int PART_SECOND = 1;

	public static int PART_WHOLE = 2;
	
	/**
	 * Number of PART values; selectNext and selectPrevious take selection modulo this so it stays
	 * in 0..2.
	 */
	private static int CYCLE_SIZE = 3;
	
	/**
	 * Current MODE_ACTIONS page, one of the PART values. layoutRows sizes the rows from it, and
	 * selectNext, selectPrevious and setTarget are the calls that run layoutRows.
	 */
	public int selection = 0;

	/**
	 * Total pixel height of the content. Setters compare it with height to turn scrolling on, and
	 * the scroll step uses it as the point where the content has fully left the top.
	 */
	private int contentHeight;

	/**
	 * Pixel height of one row in the row layouts; layoutRows sets it for the MODE_ACTIONS pages
	 * and setItem for the recipe layouts. It is used both to step down rows and to centre icons
	 * and digits within a row.
	 */
	private int rowHeight;

	/**
	 * Filled over the whole widget at the start of every paint, so it is the background and,
	 * because content is clipped one pixel in at the top and bottom, it also stays visible along
	 * those two edges.
	 */
	public int borderColor = Palette.paletteBackground[1];

	/**
	 * Colour for text lines and item names; digits come from the bitmap glyph sheets instead and
	 * do not use it.
	 */
	public int textColor = 0xfaffa8;

	public ItemView()
	{
		super(4);
	}

	/**
	 * Puts the panel back to no content height and no scrolling; setters call it before sizing new
	 * content so an earlier overflow does not carry over.
	 */
	private void resetScroll()
	{
		contentHeight = 0;
		scrollOffset = 0;
		scrolling = false;
	}

	/**
	 * Sizes the MODE_ACTIONS pages: each row is image 121's height plus 2, with three rows, or
	 * four for PART_WHOLE, matching the rows drawSpellSet, drawWeapon and drawCreature draw.
	 * Example: a 14-pixel image gives rowHeight 16 and 64 pixels for PART_WHOLE; in a 60-pixel
	 * panel that scrolls, starting 14 pixels down.
	 */
	private void layoutRows()
	{
		resetScroll();

		int rows = 3;
		if (selection == PART_WHOLE)
			rows++;

		rowHeight = Game.getImage(121).getHeight() + 2;
		contentHeight = rowHeight * rows;

		if (contentHeight > height)
		{
			scrolling = true;
			scrollOffset = Game.getImage(121).getHeight();
		}
	}

	/**
	 * Wraps a string to the panel width and sizes it with one extra header row of image 31's
	 * height plus 2 above the text. It keeps subject and only ever enables scrolling; when the
	 * text fits, the scroll fields keep whatever they held. A null string leaves every field
	 * unchanged.
	 */
	public final void setText(String string)
	{
		if (string == null)
			return;

		lines = GameUtil.wrapText(string, GameUtil.font, width);
		contentHeight = Game.getImage(31).getHeight() + 2
				+ lines.length * GameUtil.fontHeight;

		if (contentHeight > height)
		{
			scrolling = true;
			scrollOffset = GameUtil.fontHeight;
		}
	}

	/**
	 * Loads a recipe-style ObjectState for the MODE_ITEM_PAIR and MODE_ITEM_COMPARE layouts. All
	 * fields are cleared first, so a null item leaves an empty panel. An item without a recipe is
	 * sized as a single row of image 31's height, and related stays null, which makes the pair
	 * layouts stop after their first row.
	 */
	public final void setItem(ObjectState item)
	{
		this.subject = null;
		related = null;
		secondIngredient = null;
		
		this.lines = null;

		count = 0;

		rowHeight = 0;
		contentHeight = 0;

		scrollOffset = 0;
		scrolling = false;

		if (item == null)
			return;

		this.subject = item;

		// Five rows: the cost and type header, the image 29 row, the two ingredient rows and the
		// price row. The row is at least 14 pixels, the height the pair layouts centre item
		// drawings and icon cells against. Example: fontHeight 11 gives rowHeight 14 and
		// contentHeight 70.
		rowHeight = Math.max(GameUtil.fontHeight, 14);
		contentHeight = 5 * rowHeight;

		if(!item.hasRecipe())
		{
			rowHeight = Game.getImage(31).getHeight();
			contentHeight = rowHeight;
			return;
		}
		
		// Ingredient ids are resolved to objects here, and paint casts both to Item2. If either
		// lookup yields null, the pair layouts draw only the header row.
		related = GameResources.fetchObject(item.getFirstIngredient());
		secondIngredient = GameResources.fetchObject(item.getSecondIngredient());
		// count holds getGoldCost here. It is not a counter.
		count = item.getGoldCost();

		// The starting offset is a fixed 10 pixels, unlike the font-based offsets of the text
		// setters.
		if (contentHeight > height)
		{
			scrolling = true;
			scrollOffset = 10;
		}
	}
	
	/**
	 * Only a Slot with a unit sets related. Any other target leaves related null and returns
	 * before contentHeight is touched. The scroll flags are not reset here, so a previous
	 * scrolling state persists when the content now fits.
	 */
	public final void setDetail(Object target, String title)
	{

		// The previous compared object is dropped first, so a null target or an empty Slot leaves
		// the compare layouts with nothing to draw. subject is not touched; the shown object is
		// whatever setTarget stored. Because setTarget calls resetScroll, calling it after this
		// method discards the height computed here.
		related = null;
		
		if (target == null)
			return;

		if (target instanceof Slot) 
		{
			if(((Slot) target).unit == null)
				return;
			 related = ((Slot) target).unit;
		}

		if(related == null)
			return;
		
		int rows = 0;
		
		contentHeight = 0;
		
		// Row counts match the compare layouts in paint: 7 rows for Weapon and 6 for Animal.
		// Other types give a height of 0.
		if(related instanceof Weapon)
			rows = 7;
		else if(related instanceof Animal)
			rows = 6;
		
		// Each row counts as image 31's height plus 2. Example: a 14-pixel image gives 7 × 16 =
		// 112 pixels for a Weapon, so a 100-pixel panel scrolls, starting half a font line down.
		contentHeight += (Game.getImage(31).getHeight() + 2) * rows;

		if (contentHeight > height)
		{
			scrolling = true;
			scrollOffset = GameUtil.fontHeight/2;
		}
	}
	
	/**
	 * Prepares the quest layout: wrapped text, then an optional target row with the target item,
	 * count and goal. Everything but secondIngredient is cleared first, so a null quest leaves an
	 * empty panel.
	 */
	public final void setTask(QuestRecord quest, boolean wantsTitle) 
	{

		resetScroll();
		subject = null;
		related = null;
		lines = null;
		count = 0;
		
		if (quest == null)
			return;

		this.subject = quest;
		int rows = 0;
		// The height estimate uses rows of fontHeight plus 2 but at least 16 pixels, while paint
		// spaces the lines by fontHeight. Example: fontHeight 12 gives rowSpan 16, and five lines
		// plus a target make 96 pixels.
		int rowSpan = Math.max(GameUtil.fontHeight + 2, 16);

		// With wantsTitle, the name and description are joined by a newline before wrapping, so
		// the name comes first in the lines.
		if (wantsTitle)
			lines = GameUtil.wrapText(quest.getName() + "\n" + quest.getDescription(), GameUtil.font, width);
		else
			lines = GameUtil.wrapText(quest.getDescription(), GameUtil.font, width);
			
		contentHeight = lines.length * rowSpan;

		// Only a quest with a trigger gets related, and paint draws the target row only when
		// related is non-null. The target row adds one rowSpan to the height.
		if(quest.hasTrigger())
		{
			related = GameResources.fetchObject(quest.getTriggerId());
			
			// A completed quest shows its recorded progress. Otherwise it shows the player's
			// current count of the target from countOf. The cast assumes fetchObject returns an
			// Item2 for a target id.
			if(quest.getState() == 2)
				count = quest.getProgress();
			else
				count = Game.instance.countOf((Item2) related);
			
			rows++;
			contentHeight += rows * rowSpan;
		}

		if (contentHeight > height)
		{
			scrolling = true;
			scrollOffset = GameUtil.fontHeight/2;
		}
	}

	/**
	 * Chooses subject for the text and summary layouts. A Slot contributes its unit, while Item2
	 * and ObjectState targets are used directly; anything else, a null target or an empty Slot
	 * leaves the panel empty. related and secondIngredient are not cleared, so a compared object
	 * from setDetail survives.
	 */
	public final void setTarget(Object target)
	{

		resetScroll();
		subject = null;
		lines = null;

		if (target == null) return;

		if (target instanceof Slot)
		{
			if(((Slot) target).unit == null)
				return;
			subject = ((Slot) target).unit;
		}
		else if (target instanceof Item2)
			subject = target;
		else if (target instanceof ObjectState)
			subject = target;
		else
			return;

		//subject's type should be valid now
		if (subject instanceof LabeledItem)
			lines = GameUtil.wrapText(((LabeledItem) subject).text, GameUtil.font, width);
		else if (subject instanceof TextItem)
			lines = GameUtil.wrapText(((TextItem) subject).text, GameUtil.font, width);
		else if (subject instanceof Creature)
		{
			// A Creature is shown as its wrapped title in MODE_PLAIN; in any other mode layoutRows
			// sizes the MODE_ACTIONS pages from selection instead and lines stays null. In
			// MODE_ITEM an ObjectState gets no description, and a subject of none of these types
			// gets no text.
			if (mode == MODE_PLAIN)
				lines = GameUtil.wrapText(((Creature) subject).getTitle(), GameUtil.font, width);
			else
				layoutRows();
		}
		else if (subject instanceof ObjectState)
			if (mode != MODE_ITEM)
				lines = GameUtil.wrapText(((ObjectState) subject).getDescription(), GameUtil.font, width);

		// No text layout applies, so contentHeight and scrolling are left as resetScroll or layoutRows
		// set them.
		if (lines == null) return;

		// Plain sizing with no header row, unlike setText. Example: 6 lines at fontHeight 12 in a
		// 60-pixel panel give 72 pixels, so it scrolls, starting one line down.
		contentHeight = lines.length * GameUtil.fontHeight;

		if (contentHeight > height)
		{
			scrolling = true;
			scrollOffset = GameUtil.fontHeight;
		}
		else
		{
			scrollOffset = 0;
			scrolling = false;
		}
	}

	/**
	 * Shows text with no subject, so paint takes its text-only branch. A null string leaves the
	 * panel empty. Scrolling, when needed, starts half a line down.
	 */
	public final void setPlainText(String str)
	{
		resetScroll();
		subject = null;
		lines = null;

		if (str == null)
			return;

		lines = GameUtil.wrapText(str, GameUtil.font, width);
		contentHeight = lines.length * GameUtil.fontHeight;

		if (contentHeight > height)
		{
			scrolling = true;
			scrollOffset = GameUtil.fontHeight >> 1;
		}
		else
		{
			scrollOffset = 0;
			scrolling = false;
		}
	}

	/**
	 * Scroll step for layouts that draw lines; it does nothing while lines is null, so a layout
	 * with no text stays put even if scrolling is on. Example: contentHeight 48 and height 40: the
	 * offset falls to -49, then jumps to 40, giving a cycle of 89 paints.
	 */
	private void scrollText()
	{
		if (lines == null || !scrolling)
			return;

		scrollOffset--;

		if (scrollOffset < -contentHeight)
			scrollOffset = height;
	}

	/**
	 * Moves the content up by one pixel while scrolling is on, wrapping
	 * around once the whole content has left the view.
	 */
	private void scrollTick()
	{
		// Unlike scrollText it ignores lines, because the row layouts that call it have no text.
		if (!scrolling)
			return;

		scrollOffset--;

		if (scrollOffset < -contentHeight)
			scrollOffset = height;

	}

	/**
	 * draw each different display type
	 * 
	 */
	public final void paint(Graphics g, int x, int y)
	{

		// The fill covers the whole widget even when there is nothing to show, clearing the
		// previous frame.
		GameUtil.fillRectColor(g, borderColor, x, y, width, height);

		// With no subject and no text nothing else is drawn, and the clip is left untouched.
		if (subject == null && lines == null) return;

		// The caller's clip is saved so it can be restored at the end; without that, anything
		// drawn later with the same Graphics would be clipped to this panel.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		// Content is clipped one pixel inside the top and bottom edges, so scrolled rows cannot
		// cover those rows of the fill, and the 2-pixel inset is the content origin. Every draw
		// call below passes 0x14, which is Graphics.TOP | Graphics.LEFT, so each x, y is a
		// top-left corner.
		g.setClip(x, y + 1, width, height - 2);
		int innerX = x + 2;
		int innerY = y + 2;

		// The branches are tested in order, so an object of several of these types gets the first
		// matching layout; ObjectState is tested last.
		if (subject != null)
		{
			
			// One row, drawn only for items that restore hp or mp; any other Item subject draws
			// nothing, and this layout does not scroll. Each drawFrame and drawNumber call returns
			// the width it drew, which moves baseX along the row.
			if (subject instanceof Item)
			{
				//Draw icon for effects
				Item item = (Item) subject;
				int baseX = innerX;
				int baseY = innerY;
				baseY += 2;
				
				// hOffset centres the bgImage digit glyphs vertically against image 16. Example: a
				// 16-pixel icon and 8-pixel glyphs give 4.
				int hOffset = (Game.getImage(16).getHeight()
						- GameResources.bgImage.getHeight()) >> 1;

				// The row is image 18, image 16, frame 12, getPercent, frame 20, frame 12 and
				// getBonus, each placed after the width the previous one returned.
				if(item.restoresHp())
				{
					GameUtil.drawImageWidth(g, Game.getImage(18),
							baseX, baseY, 0x14);

					baseX += Game.getImage(18).getWidth() + 2;

					GameUtil.drawImageWidth(g, Game.getImage(16),
							baseX, baseY, 0x14);

					baseX += Game.getImage(16).getWidth() + 2;

					baseX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							12, baseX, baseY+hOffset,
							0x14);

					baseX += GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getPercent(),
							baseX, baseY+hOffset, 0x14);

					baseX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							20, baseX, baseY+hOffset,
							0x14);

					baseX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							12, baseX, baseY+hOffset,
							0x14);

					GameUtil.drawNumber(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getBonus(), baseX,
							baseY+hOffset, 0x14);
				}
				else if(item.restoresMp())
				{
					// Same row as the hp case with image 17 in place of image 16.
					GameUtil.drawImageWidth(g, Game.getImage(18),
							baseX, baseY, 0x14);

					baseX += Game.getImage(18).getWidth() + 2;

					GameUtil.drawImageWidth(g, Game.getImage(17),
							baseX, baseY, 0x14);

					baseX += Game.getImage(17).getWidth() + 2;

					baseX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							12, baseX, baseY+hOffset,
							0x14);

					baseX += GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getPercent(),
							baseX, baseY+hOffset, 0x14);

					baseX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							20, baseX, baseY+hOffset,
							0x14);

					baseX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							12, baseX, baseY+hOffset,
							0x14);

					GameUtil.drawNumber(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getBonus(), baseX,
							baseY+hOffset, 0x14);
				}
			}
			else if (subject instanceof QuestRecord)
			{
				// Layout built by setTask; related is the target item, cast to Item2, and is null
				// when the quest has no trigger.
				QuestRecord quest = (QuestRecord) subject;
				Item2 item = (Item2) related;
				int baseX = innerX;
				int baseY = innerY;

				if (quest != null)
				{
					// The scroll step happens before drawing, so the lines and the target row move
					// together at the new offset.
					scrollTick();

					baseY += scrollOffset;
					int hOffset = (Game.getImage(8).getHeight()
							- GameResources.bgImage.getHeight()) >> 1;

					if (lines != null)
					{

						g.setColor(textColor);

						for (int i = 0; i < lines.length; i++)
							if (lines[i] != null)
								g.drawString(lines[i], baseX, baseY
										+ (i * GameUtil.fontHeight), 0x14);

						// Target row: image 29 on its own line under the text, then the item
						// drawing, its name 18 pixels to the right, and count against goal after
						// the name with a 4-pixel gap.
						if(item != null)
						{
							int yDrawPos = baseY + (GameUtil.fontHeight * lines.length);

							//Draw quest target
							GameUtil.drawImageWidth(g, Game.getImage(29),
									baseX, yDrawPos, 0x14);

							int rowY = yDrawPos
									+ (Game.getImage(29).getHeight() + 2);

							item.draw(g, baseX, rowY, 0x14);

							int textX = baseX + 18;

							GameUtil.drawColoredText(g, textColor, item.getName(), textX, rowY, 0x14);

							// The count uses iconImage glyphs while it is below getGoal and
							// titleImage once it reaches it, followed by frame 14 and the goal in
							// bgImage glyphs. Example: count 3 with goal 5 draws the 3 from
							// iconImage; count 5 draws it from titleImage.
							textX += GameUtil.font.stringWidth(item.getName()) + 4;

							//draw count/goal
							if(count < quest.getGoal())
								textX += GameUtil.drawNumber(
										g,
										GameResources.iconImage,
										GameResources.bgGlyphWidth,
										count,
										textX, rowY+hOffset, 0x14);
							else
								textX += GameUtil.drawNumber(
										g,
										GameResources.titleImage,
										GameResources.bgGlyphWidth,
										count,
										textX, rowY+hOffset, 0x14);

							textX += GameUtil.drawFrame(g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									14, textX, rowY+hOffset,
									0x14);

							GameUtil.drawNumber(g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									quest.getGoal(), textX,
									rowY+hOffset, 0x14);
						}
					}
				}
			}
			else if (subject instanceof Weapon)
			{
				// The compare layout needs related from setDetail. Without it, nothing is drawn in
				// MODE_WEAPON_COMPARE.
				if(mode == MODE_WEAPON_COMPARE)
				{
					// compared is the object from setDetail and shown is the current subject; each
					// row draws compared's value, image 35, then shown's value.
					Weapon compared = (Weapon) related;
				
					Weapon shown = (Weapon) subject;
					
					if(compared != null)
					{
						int baseX = innerX;
						int baseY = innerY;
		
						scrollTick();
						
						baseY += scrollOffset;
										
						int hOffset = (Game.getImage(8).getHeight()
								- GameResources.bgImage.getHeight()) >> 1;
								
						//Draw value
						baseX += GameUtil.drawImageWidth(g,Game.getImage(8), baseX, baseY, 0x14);
		
						baseX += 4;
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								compared.getItem().getAttack(),baseX,baseY+hOffset,0x14);
		
						baseX += 4;
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						//Draw new value
						baseX += 4;
						
						// The glyph sheet marks the change: bgImage when equal, titleImage when
						// shown is higher, iconImage when lower. Example: compared attack 10 and
						// shown 12 draws the 12 from titleImage.
						if(compared.getItem().getAttack() == shown.getItem().getAttack())
							GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
									shown.getItem().getAttack(),baseX,baseY+hOffset,0x14);
						else if(compared.getItem().getAttack() < shown.getItem().getAttack())
							GameUtil.drawNumber(g,GameResources.titleImage,GameResources.bgGlyphWidth,
									shown.getItem().getAttack(),baseX,baseY+hOffset,0x14);
						else
							GameUtil.drawNumber(g,GameResources.iconImage,GameResources.bgGlyphWidth,
									shown.getItem().getAttack(),baseX,baseY+hOffset,0x14);
		
						// Space between rows
						baseY += Game.getImage(8).getHeight() + 2;
		
						// Each row restarts at innerX and steps down by an icon height plus 2; the
						// seven rows drawn here are the count setDetail uses for a Weapon.
						baseX = innerX;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(14),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						//Draw level
						baseX += GameUtil.drawNumber(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								compared.getItem().getLevel(),
								baseX, baseY + hOffset, 0x14);
		
						baseX += 4;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						if(compared.getItem().getLevel() == shown.getItem().getLevel())
							GameUtil.drawNumber(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									shown.getItem().getLevel(),
									baseX, baseY + hOffset, 0x14);
						else if(compared.getItem().getLevel() < shown.getItem().getLevel())
							GameUtil.drawNumber(
									g,
									GameResources.titleImage,
									GameResources.bgGlyphWidth,
									shown.getItem().getLevel(),
									baseX, baseY + hOffset, 0x14);
						else
							GameUtil.drawNumber(
									g,
									GameResources.iconImage,
									GameResources.bgGlyphWidth,                           
									shown.getItem().getLevel(), baseX,
									baseY + hOffset, 0x14);
		
						//Draw ranks
						baseY += Game.getImage(19).getHeight() + 2;
		
						baseX = innerX;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(22),
								baseX, baseY, 0x14);
		
						baseX += 4;
						
						// Ranks 0 to 3 map to images 23 to 26; any other rank draws nothing and
						// leaves baseX where it was, so image 35 follows right after the gap.
						switch(compared.getItem().getRank())
						{
						case 0:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(23),
									baseX, baseY, 0x14);
							break;					
						case 1:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(24),
									baseX, baseY, 0x14);
							break;
						case 2:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(25),
									baseX, baseY, 0x14);
							break;
						case 3:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(26),
									baseX, baseY, 0x14);
							break;
						default:
							break;
						}
		
						baseX += 4;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						switch(shown.getItem().getRank())
						{
						case 0:
							GameUtil.drawImageWidth(g,
									Game.getImage(23),
									baseX, baseY, 0x14);
							break;
						case 1:
							GameUtil.drawImageWidth(g,
									Game.getImage(24),
									baseX, baseY, 0x14);
							break;
						case 2:
							GameUtil.drawImageWidth(g,
									Game.getImage(25),
									baseX, baseY, 0x14);
							break;
						case 3:
							GameUtil.drawImageWidth(g,
									Game.getImage(26),
									baseX, baseY, 0x14);
							break;
						default:
							break;
						}
		
						//Draw uses and maximum uses
						baseY += Game.getImage(22).getHeight() + 2;
		
						baseX = innerX;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(20),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						// Two values joined by frame 14, for compared and then for shown, with no
						// comparison colouring.
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								compared.getDirection(),baseX,baseY+hOffset,0x14);
		
						baseX += GameUtil.drawFrame(g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								14,
								baseX, baseY+hOffset, 0x14);
		
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								compared.getKind(),baseX,baseY+hOffset,0x14);
		
						baseX += 4;
				
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								shown.getDirection(),baseX,baseY+hOffset,0x14);
		
						baseX += GameUtil.drawFrame(g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								14,
								baseX, baseY+hOffset, 0x14);
		
						GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								shown.getKind(),baseX,baseY+hOffset,0x14);
		
						//Draw effect icons
						baseY += Game.getImage(20).getHeight() + 2;
		
						// Image 39 takes a row of its own; compared's effect and shown's effect
						// follow on two more rows, shown's prefixed by image 35.
						GameUtil.drawImageWidth(g,
								Game.getImage(39),
								innerX, baseY, 0x14);
		
						baseY += Game.getImage(20).getHeight() + 2;
		
						baseX = innerX;
						
						// Effects 10, 11 and 12 map to images 5, 6 and 7; without an effect, image
						// 40 replaces the whole group. An effect code outside 10..12 still draws
						// the numbers, just with no icon.
						if(compared.hasEffect())
						{
							switch(compared.getEffect())
							{
								case 10:
									baseX += GameUtil.drawImageWidth(g,
											Game.getImage(5),
											baseX, baseY, 0x14);
									break;	
								case 11:
									baseX += GameUtil.drawImageWidth(g,
											Game.getImage(6),
											baseX, baseY, 0x14);
									break;	
								case 12:
									baseX += GameUtil.drawImageWidth(g,
											Game.getImage(7),
											baseX, baseY, 0x14);
									break;
								default:
									break;
							}
							
							baseX += GameUtil.drawNumber(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									compared.getCurrent(),
									baseX, baseY+hOffset, 0x14);
	
							baseX += GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									17,
									baseX, baseY+hOffset, 0x14);
	
							baseX += GameUtil.drawNumber(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,														
									compared.getMax(),
									baseX, baseY + hOffset, 0x14);
	
							GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									18,
									baseX, baseY+hOffset, 0x14);
						}
						else
							GameUtil.drawImageWidth(g,Game.getImage(40),baseX,baseY,0x14);
						
						baseX = innerX;
						baseY += Game.getImage(20).getHeight() + 2;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
						
						baseX += 4;
						
						if(shown.hasEffect())
						{
							switch(shown.getEffect())
							{
							case 10:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(5),
										baseX, baseY, 0x14);
								break;	
							case 11:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(6),
										baseX, baseY, 0x14);
								break;	
							case 12:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(7),
										baseX, baseY, 0x14);
								break;
							default:
								break;
							}	
							
							// Shown's current and max use the same colouring rule as the value
							// row, each compared with compared's own field.
							if(compared.getCurrent() == shown.getCurrent())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.bgImage,
										GameResources.bgGlyphWidth,
										shown.getCurrent(),
										baseX, baseY+hOffset, 0x14);
							else if(compared.getCurrent() < shown.getCurrent())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.titleImage,
										GameResources.bgGlyphWidth,
										shown.getCurrent(),
										baseX, baseY+hOffset, 0x14);
							else
								baseX += GameUtil.drawNumber(
										g,
										GameResources.iconImage,
										GameResources.bgGlyphWidth,
										shown.getCurrent(),
										baseX, baseY+hOffset, 0x14);
	
							baseX += GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									17,
									baseX, baseY+hOffset, 0x14);
	
							if(compared.getMax() == shown.getMax())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.bgImage,
										GameResources.bgGlyphWidth,
										shown.getMax(),
										baseX, baseY + hOffset, 0x14);
							else if(compared.getMax() < shown.getMax())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.titleImage,
										GameResources.bgGlyphWidth,
										shown.getMax(),
										baseX, baseY + hOffset, 0x14);
							else
								baseX += GameUtil.drawNumber(
										g,
										GameResources.iconImage,
										GameResources.bgGlyphWidth,                           
										shown.getMax(), baseX,
										baseY + hOffset, 0x14);
	
							GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									18,
									baseX, baseY+hOffset, 0x14);
						}
						else
							GameUtil.drawImageWidth(g,Game.getImage(40), baseX, baseY, 0x14);
					}
				}
				else
				{
					// Summary layout with two columns. The left half starts at innerX and the right
					// half at innerX + width/2. It is drawn without scrolling.
					Weapon item = (Weapon) subject;
					
					// baseX starts in the right half for the level, while the value goes to the
					// left half at innerX.
					int baseX = innerX +(width >> 1);
					int baseY = innerY;
					
					int hOffset = (Game.getImage(8).getHeight() - GameResources.bgImage.getHeight()) >> 1;
					
					GameUtil.drawImageWidth(g,
							Game.getImage(8),
							innerX, baseY, 0x14);
					
					int valueX = innerX + Game.getImage(8).getWidth() + 4;
					
					//Draw value
					GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getItem().getAttack(),
							valueX, baseY+hOffset, 0x14);
					
					//Draw level
					GameUtil.drawImageWidth(g,
							Game.getImage(14),
							baseX, baseY, 0x14);
					
					baseX += Game.getImage(14).getWidth() + 4;
					
					GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getItem().getLevel(),
							baseX, baseY + hOffset, 0x14);
					
					baseX = innerX + (width >> 1);
					baseY = innerY + Game.getImage(8).getHeight() + 2;
					
					GameUtil.drawImageWidth(g,
							Game.getImage(22),
							baseX, baseY, 0x14);
					
					baseX += Game.getImage(22).getWidth() + 4;
					
					switch(item.getItem().getRank())
					{
					case 0:
						GameUtil.drawImageWidth(g,
								Game.getImage(23),
								baseX, baseY, 0x14);
						break;					
					case 1:
						GameUtil.drawImageWidth(g,
								Game.getImage(24),
								baseX, baseY, 0x14);
						break;
					case 2:
						GameUtil.drawImageWidth(g,
								Game.getImage(25),
								baseX, baseY, 0x14);
						break;
					case 3:
						GameUtil.drawImageWidth(g,
								Game.getImage(26),
								baseX, baseY, 0x14);
						break;
					default:
						break;
					}
					// Third row has uses at the left and the effect group in the right half on the
					// same line; without an effect nothing is drawn there, unlike the image 40 of
					// the compare layout.
					baseX = innerX + (width >> 1);
					baseY += Game.getImage(19).getHeight() + 2;
	
					GameUtil.drawImageWidth(g,
							Game.getImage(20),
							innerX, baseY, 0x14);
					
					int statX = innerX + Game.getImage(20).getWidth() + 4;
					
					statX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
							item.getDirection(),statX,baseY+hOffset,0x14);
				
					statX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							14,
							statX, baseY+hOffset, 0x14);
	
					GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
							item.getKind(),statX,baseY+hOffset,0x14);
					
					if(item.hasEffect())
					{
						switch(item.getEffect())
						{
						case 10:
							GameUtil.drawImageWidth(g,
									Game.getImage(5),
									baseX, baseY, 0x14);
							break;
						case 11:
							GameUtil.drawImageWidth(g,
									Game.getImage(6),
									baseX, baseY, 0x14);
							break;
						case 12:
							GameUtil.drawImageWidth(g,
									Game.getImage(7),
									baseX, baseY, 0x14);
							break;
						default:
							break;
						}
						// The advance is image 5's width plus 2 whichever of images 5 to 7 was
						// drawn, and also when the code is outside 10..12 and no icon was drawn.
						baseX += Game.getImage(5).getWidth() + 2;
	
						baseX += GameUtil.drawNumber(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								item.getCurrent(),
								baseX, baseY+hOffset, 0x14);
	
						baseX += GameUtil.drawFrame(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								17,
								baseX, baseY+hOffset, 0x14);
	
						baseX += GameUtil.drawNumber(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,														
								item.getMax(),
								baseX, baseY + hOffset, 0x14);
	
						GameUtil.drawFrame(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								18,
								baseX, baseY+hOffset, 0x14);
					}
				}
			}
			else if (subject instanceof Animal)
			{
				// Same layout as the Weapon comparison, keyed on image 9 rather than image 8,
				// and without the level row.
				if(mode == MODE_ANIMAL_COMPARE)
				{
					// Six rows: defense, rank, uses, the image 39 row and the two effect rows, the
					// count setDetail uses for an Animal; glyph colouring follows the Weapon
					// compare rules.
					Animal compared = (Animal) related;
					
					Animal shown = (Animal) subject;
					
					if(compared != null)
					{
						int baseX = innerX;
						int baseY = innerY;
		
						scrollTick();
		
						baseY += scrollOffset;
						int hOffset = (Game.getImage(9).getHeight()
								- GameResources.bgImage.getHeight()) >> 1;
		
						//Draw value and adjust
						baseX += GameUtil.drawImageWidth(g,Game.getImage(9), baseX, baseY, 0x14);
		
						baseX += 4;
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								compared.getItem().getDefense(),baseX,baseY+hOffset,0x14);
		
						baseX += 4;
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						if(compared.getItem().getDefense() == shown.getItem().getDefense())
							GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
									shown.getItem().getDefense(),baseX,baseY+hOffset,0x14);
						else if(compared.getItem().getDefense() < shown.getItem().getDefense())
							GameUtil.drawNumber(g,GameResources.titleImage,GameResources.bgGlyphWidth,
									shown.getItem().getDefense(),baseX,baseY+hOffset,0x14);
						else
							GameUtil.drawNumber(g,GameResources.iconImage,GameResources.bgGlyphWidth,
									shown.getItem().getDefense(),baseX,baseY+hOffset,0x14);
		
						//Rank row
						baseY += Game.getImage(19).getHeight() + 2;
						baseX = innerX;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(22),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						switch(compared.getItem().getRank())
						{
						case 0:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(23),
									baseX, baseY, 0x14);                              
							break;	
						case 1:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(24),
									baseX, baseY, 0x14);                              
							break;
						case 2:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(25),
									baseX, baseY, 0x14);                              
							break;
						case 3:
							baseX += GameUtil.drawImageWidth(g,
									Game.getImage(26),
									baseX, baseY, 0x14);                              
							break;
						default:
							break;			
						}
		
						baseX += 4;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						switch(shown.getItem().getRank())
						{
						case 0:
							GameUtil.drawImageWidth(g,
									Game.getImage(23),
									baseX, baseY, 0x14);
							break;                                                 
						case 1:
							GameUtil.drawImageWidth(g,
									Game.getImage(24),
									baseX, baseY, 0x14);
							break;
						case 2:
							GameUtil.drawImageWidth(g,
									Game.getImage(25),
									baseX, baseY, 0x14);
							break;
						case 3:
							GameUtil.drawImageWidth(g,
									Game.getImage(26),
									baseX, baseY, 0x14);
							break;
						default:
							break;
						}
		
						//Uses and maximum uses row
						baseY += Game.getImage(22).getHeight() + 2;
		
						baseX = innerX;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(20),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								compared.getDirection(),baseX,baseY+hOffset,0x14);
		
						baseX += GameUtil.drawFrame(g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								14,
								baseX, baseY+hOffset, 0x14);
		
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								compared.getKind(),baseX,baseY+hOffset,0x14);
		
						baseX += 4;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						baseX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								shown.getDirection(),baseX,baseY+hOffset,0x14);
		
						baseX += GameUtil.drawFrame(g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								14,
								baseX, baseY+hOffset, 0x14);
		
						GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
								shown.getKind(),baseX,baseY+hOffset,0x14);
		
						//Draw effect
						baseY += Game.getImage(20).getHeight() + 2;
		
						GameUtil.drawImageWidth(g,
								Game.getImage(39),
								innerX, baseY, 0x14);
		
						baseY += Game.getImage(20).getHeight() + 2;
		
						baseX = innerX;
		
						if(compared.hasEffect())
						{
							switch(compared.getEffect())
							{
							case 10:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(5),
										baseX, baseY, 0x14);
								break;
							case 11:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(6),
										baseX, baseY, 0x14);
								break;
							case 12:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(7),
										baseX, baseY, 0x14);
								break;
							default:
								break;
							}
							
							baseX += GameUtil.drawNumber(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									compared.getCurrent(),
									baseX, baseY+hOffset, 0x14);
		
							baseX += GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									17,
									baseX, baseY+hOffset, 0x14);
		
							baseX += GameUtil.drawNumber(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,														
									compared.getMax(),
									baseX, baseY + hOffset, 0x14);
		
							GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									18,
									baseX, baseY+hOffset, 0x14);
						}
						else
							GameUtil.drawImageWidth(g,Game.getImage(40),baseX,baseY,0x14);
						
						baseX = innerX;
						baseY += Game.getImage(20).getHeight() + 2;
		
						baseX += GameUtil.drawImageWidth(g,
								Game.getImage(35),
								baseX, baseY, 0x14);
		
						baseX += 4;
		
						if(shown.hasEffect())
						{
							switch(shown.getEffect())
							{
							case 10:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(5),
										baseX, baseY, 0x14);
								break;	
							case 11:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(6),
										baseX, baseY, 0x14);
								break;	
							case 12:
								baseX += GameUtil.drawImageWidth(g,
										Game.getImage(7),
										baseX, baseY, 0x14);
								break;
							default:
								break;
							}	
		
							if(compared.getCurrent() == shown.getCurrent())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.bgImage,
										GameResources.bgGlyphWidth,
										shown.getCurrent(),
										baseX, baseY+hOffset, 0x14);
							else if(compared.getCurrent() < shown.getCurrent())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.titleImage,
										GameResources.bgGlyphWidth,
										shown.getCurrent(),
										baseX, baseY+hOffset, 0x14);
							else
								baseX += GameUtil.drawNumber(
										g,
										GameResources.iconImage,
										GameResources.bgGlyphWidth,
										shown.getCurrent(),
										baseX, baseY+hOffset, 0x14);
		
							baseX += GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									17,
									baseX, baseY+hOffset, 0x14);
		
							if(compared.getMax() == shown.getMax())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.bgImage,
										GameResources.bgGlyphWidth,
										shown.getMax(),
										baseX, baseY + hOffset, 0x14);
							else if(compared.getMax() < shown.getMax())
								baseX += GameUtil.drawNumber(
										g,
										GameResources.titleImage,
										GameResources.bgGlyphWidth,
										shown.getMax(),
										baseX, baseY + hOffset, 0x14);
							else
								baseX += GameUtil.drawNumber(
										g,
										GameResources.iconImage,
										GameResources.bgGlyphWidth,                           
										shown.getMax(), baseX,
										baseY + hOffset, 0x14);
		
							GameUtil.drawFrame(
									g,
									GameResources.bgImage,
									GameResources.bgGlyphWidth,
									18,
									baseX, baseY+hOffset, 0x14);
						}
						else
							GameUtil.drawImageWidth(g,Game.getImage(40), baseX, baseY, 0x14);
					}
				}
				else
				{
					// Non-scrolling summary. Unlike the Weapon version it has no level, and
					// the value sits at the left.
					Animal item = (Animal) subject;
					
					int baseX = innerX;
					int baseY = innerY;
					
					int hOffset = (Game.getImage(9).getHeight()
							- GameResources.bgImage.getHeight()) >> 1;
					
					GameUtil.drawImageWidth(g,
							Game.getImage(9),
							baseX, baseY, 0x14);
	
					baseX += Game.getImage(9).getWidth() + 4;
					//Draw value
					GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getItem().getDefense(),
							baseX, baseY+hOffset, 0x14);
					
					// Rank sits in the right half of the second row; the right half of the first
					// row stays empty.
					baseX = innerX +(width >> 1);
					baseY = innerY + Game.getImage(9).getHeight() + 2;
					
					GameUtil.drawImageWidth(g,
							Game.getImage(22),
							baseX, baseY, 0x14);
					
					baseX += Game.getImage(22).getWidth() + 4;
					
					switch(item.getItem().getRank())
					{
					case 0:
						GameUtil.drawImageWidth(g,
								Game.getImage(23),
								baseX, baseY, 0x14);                              
						break;					
					case 1:
						GameUtil.drawImageWidth(g,
								Game.getImage(24),
								baseX, baseY, 0x14);                              
						break;                                                 
					case 2:
						GameUtil.drawImageWidth(g,
								Game.getImage(25),
								baseX, baseY, 0x14);                              
						break;
					case 3:
						GameUtil.drawImageWidth(g,
								Game.getImage(26),
								baseX, baseY, 0x14);                              
						break;
					default:
						break;
					}
					
					baseX = innerX +(width >> 1);
					
					baseY += Game.getImage(19).getHeight() + 2;

					GameUtil.drawImageWidth(g,
							Game.getImage(20),
							innerX, baseY, 0x14);
	
					int statX = innerX + Game.getImage(20).getWidth() + 4;
					
					statX += GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
							item.getDirection(),statX,baseY+hOffset,0x14);
					
					statX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							14,
							statX, baseY+hOffset, 0x14);
					
					GameUtil.drawNumber(g,GameResources.bgImage,GameResources.bgGlyphWidth,
							item.getKind(),statX,baseY+hOffset,0x14);	
	
					// As in the Weapon summary, the effect group shares the third row in the right
					// half and is left out when there is no effect.
					if(item.hasEffect())
					{
						switch(item.getEffect())
						{
						case 10:
							GameUtil.drawImageWidth(g,
									Game.getImage(5),
									baseX, baseY, 0x14);
							break;
						case 11:
							GameUtil.drawImageWidth(g,
									Game.getImage(6),
									baseX, baseY, 0x14);
							break;
						case 12:
							GameUtil.drawImageWidth(g,
									Game.getImage(7),
									baseX, baseY, 0x14);
							break;
						default:
							break;
						}
						baseX += Game.getImage(5).getWidth() + 2;
	
						baseX += GameUtil.drawNumber(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								item.getCurrent(),
								baseX, baseY+hOffset, 0x14);
	
						baseX += GameUtil.drawFrame(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								17,
								baseX, baseY+hOffset, 0x14);
	
						baseX += GameUtil.drawNumber(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,														
								item.getMax(),
								baseX, baseY + hOffset, 0x14);
	
						GameUtil.drawFrame(
								g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								18,
								baseX, baseY+hOffset, 0x14);
					}
				}
			}
			else if (subject instanceof RecordItem)
			{
				// Layout chosen by getEffectType; codes other than 10, 11, 12, 66, 67 and 68 draw
				// nothing, and it does not scroll. Each row is headerHeight, image 5's height,
				// tall, and smaller images are centred in it by offset.
				RecordItem item = (RecordItem) subject;

				int baseX = innerX;
				int baseY = innerY;

				int headerHeight = Game.getImage(5).getHeight();
				int hOffset = (Game.getImage(5).getHeight() - GameResources.bgImage.getHeight()) >> 1;

				switch(item.getEffectType())
				{
				case 10:
					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(5),
							baseX, baseY, 0x14);

					// Badge of frame 12 and the amount, with no closing frame since expFormat is
					// false.
					drawCountBadge(g, item.getEffectAmount(), baseX, baseY, hOffset, 2,
							false);
					break;

				case 11:
					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(6),
							baseX, baseY, 0x14);

					drawCountBadge(g, item.getEffectAmount(), baseX, baseY, hOffset, 2,
							false);
					break;

				case 12:
					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(7),
							baseX, baseY, 0x14);

					drawCountBadge(g, item.getEffectAmount(), baseX, baseY, hOffset, 2,
							false);
					break;

				// Two rows: image 42 alone, then the amount split into whole and tenth, followed
				// by image 43.
				case 66:
				{
					int offset = (headerHeight - Game.getImage(42).getHeight()) >> 1;

					GameUtil.drawImageWidth(g,
							Game.getImage(42),
							baseX, baseY + offset, 0x14);

					int rowY = baseY + Game.getImage(42).getHeight() + 2;

					int numOffset = (headerHeight - GameResources.bgImage.getHeight()) >> 1;

					//The effect amount holds a whole part and a tenth
					int whole = item.getEffectAmount() / 10;
					// Java's / and % truncate toward zero. Example: 25 gives 2 and 5, drawn as 2,
					// frame 15, 5; 30 gives 3 and 0, drawn as just 3 with no frame.
					int tenth = item.getEffectAmount() % 10;

					baseX += GameUtil.drawNumber(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							whole, baseX,
							rowY + numOffset, 0x14);

					if (tenth != 0)
					{
						baseX += GameUtil.drawFrame(g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								15,
								baseX, rowY + numOffset, 0x14);

						baseX += GameUtil.drawNumber(g,
								GameResources.bgImage,
								GameResources.bgGlyphWidth,
								tenth, baseX,
								rowY + numOffset, 0x14);
					}

					baseX += 2;

					offset = (headerHeight - Game.getImage(43).getHeight()) >> 1;

					GameUtil.drawImageWidth(g,
							Game.getImage(43),
							baseX, rowY + offset, 0x14);
					break;
				}

				// Header row: images 16 and 44 and the amount; second row: image 46, the fixed
				// number 1, images 43 and 47, the fixed number 1, then images 48 and 16. Case 68
				// repeats this with image 17 and a first number of 2.
				case 67:
				{
					int offset = (headerHeight - Game.getImage(16).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(16),
							baseX, baseY + offset, 0x14);

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(44),
							baseX, baseY + offset, 0x14);

					baseX += 2;

					int numOffset = (headerHeight - GameResources.bgImage.getHeight()) >> 1;

					GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getEffectAmount(),
							baseX, baseY + numOffset, 0x14);

					//Line break
					int rowY = baseY + headerHeight + 2;
					baseX = innerX;

					offset = (headerHeight - Game.getImage(46).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(46),
							baseX, rowY + offset, 0x14);

					baseX += GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							1,
							baseX, rowY + numOffset, 0x14);

					baseX += 2;

					offset = (headerHeight - Game.getImage(43).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(43),
							baseX, rowY + offset, 0x14);

					offset = (headerHeight - Game.getImage(47).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(47),
							baseX, rowY + offset, 0x14);

					baseX += GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							1,
							baseX, rowY + numOffset, 0x14);

					baseX += 2;

					offset = (headerHeight - Game.getImage(48).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(48),
							baseX, rowY + offset, 0x14);

					offset = (headerHeight - Game.getImage(16).getHeight()) >> 1;

					GameUtil.drawImageWidth(g,
							Game.getImage(16),
							baseX, rowY + offset, 0x14);
					break;
				}

				case 68:
				{
					int offset = (headerHeight - Game.getImage(17).getHeight()) >> 1;

					GameUtil.drawImageWidth(g,
							Game.getImage(17),
							baseX, baseY + offset, 0x14);

					baseX += Game.getImage(17).getWidth();

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(44),
							baseX, baseY + offset, 0x14);

					baseX += 2;

					int numOffset = (headerHeight - GameResources.bgImage.getHeight()) >> 1;

					GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							item.getEffectAmount(),
							baseX, baseY + numOffset, 0x14);

					//Line break
					int rowY = baseY + headerHeight + 2;
					baseX = innerX;

					offset = (headerHeight - Game.getImage(46).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(46),
							baseX, rowY + offset, 0x14);

					baseX += GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							2,
							baseX, rowY + numOffset, 0x14);

					baseX += 2;

					offset = (headerHeight - Game.getImage(43).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(43),
							baseX, rowY + offset, 0x14);

					offset = (headerHeight - Game.getImage(47).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(47),
							baseX, rowY + offset, 0x14);

					baseX += GameUtil.drawNumber(
							g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							1,
							baseX, rowY + numOffset, 0x14);

					baseX += 2;

					offset = (headerHeight - Game.getImage(48).getHeight()) >> 1;

					baseX += GameUtil.drawImageWidth(g,
							Game.getImage(48),
							baseX, rowY + offset, 0x14);

					offset = (headerHeight - Game.getImage(17).getHeight()) >> 1;

					GameUtil.drawImageWidth(g,
							Game.getImage(17),
							baseX, rowY + offset, 0x14);
					break;
				}

				default:
					break;
				}

			}
			else if (subject instanceof LabeledItem
					|| subject instanceof TextItem)
			{
				// Both text types use the wrapped text from setTarget and scroll through
				// scrollText.
				drawText(g, innerX, innerY);
			}
			else if (subject instanceof Creature)
			{
				// Modes other than MODE_PLAIN, MODE_DETAIL and MODE_ACTIONS draw nothing for a
				// creature.
				if (mode == MODE_PLAIN)
				{
					drawText(g, innerX, innerY);
				}
				else if (mode == MODE_DETAIL)
				{
					// Two fixed rows with no scroll step, so scrolling that layoutRows turned on
					// in setTarget has no effect here. Row one has the record's cost at the left
					// and the tier image in the right half; row two has the variant icon, power,
					// frame 17, bonus and frame 18.
					Creature creature = (Creature) subject;
					
					int baseX = innerX + (width >> 1);
					int baseY = innerY;
					int hOffset = (Game.getImage(31).getHeight() - GameResources.bgImage.getHeight()) >> 1;
					
					GameUtil.drawImageWidth(g,
							Game.getImage(31),
							innerX, baseY, 0x14);
					
					int valueX = innerX + Game.getImage(31).getWidth() + 2;
					
					GameUtil.drawNumber(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							creature.getRecord().getCost(),
							valueX, baseY+hOffset, 0x14);	
					
					GameUtil.drawImageWidth(g,
							Game.getImage(22),
							baseX, baseY, 0x14);
					
					baseX += Game.getImage(22).getWidth() + 4;
					
					// Tiers 0 to 3 map to images 23 to 26; other values draw no tier image.
					switch(creature.getRecord().getTier())
					{
					case 0:
						GameUtil.drawImageWidth(g,
								Game.getImage(23),
								baseX, baseY, 0x14);                              
						break;					
					case 1:
						GameUtil.drawImageWidth(g,
								Game.getImage(24),
								baseX, baseY, 0x14);                              
						break;                                                 
					case 2:
						GameUtil.drawImageWidth(g,
								Game.getImage(25),
								baseX, baseY, 0x14);                              
						break;
					case 3:
						GameUtil.drawImageWidth(g,
								Game.getImage(26),
								baseX, baseY, 0x14);                              
						break;
					default:
						break;
					}
					
					baseY += Game.getImage(8).getHeight() + 2;
					
					// Variant 10, 11 or 12 picks image 5, 6 or 7; the numbers start after image
					// 5's width plus 2 for every variant, so they stay aligned even when no icon
					// is drawn.
					switch(creature.getVariant())
					{
					case 10:
						GameUtil.drawImageWidth(g,
								Game.getImage(5),
								innerX, baseY, 0x14);                              
						break;
					case 11:
						GameUtil.drawImageWidth(g,
								Game.getImage(6),
								innerX, baseY, 0x14);                              
						break;
					case 12:
						GameUtil.drawImageWidth(g,
								Game.getImage(7),
								innerX, baseY, 0x14);                              
						break;
					default:
						break;
					}
					
					baseX = innerX + Game.getImage(5).getWidth() + 2;
					
					baseX += GameUtil.drawNumber(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							creature.getPower(),
							baseX, baseY+hOffset, 0x14);
					
					baseX += GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							17,
							baseX, baseY+hOffset, 0x14);
				
					baseX += GameUtil.drawNumber(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							creature.getBonus(),
							baseX, baseY+hOffset, 0x14);	

					GameUtil.drawFrame(g,
							GameResources.bgImage,
							GameResources.bgGlyphWidth,
							18,
							baseX, baseY+hOffset, 0x14);
				}
				else if (mode == MODE_ACTIONS)
				{
					// selection chooses the page, and each page helper makes its own scroll step,
					// so only the page on screen advances.
					if (selection == PART_FIRST)
					{
						drawSpellSet(g, ((Creature) subject).getSpellSet(), innerX, innerY);
					}
					else if (selection == PART_SECOND)
					{
						drawWeapon(g, ((Creature) subject).getWeapon(), innerX, innerY);
					}
					else if (selection == PART_WHOLE)
					{
						drawCreature(g, (Creature) subject, innerX, innerY);
					}

					//Animated arrows along the bottom edge
					frameTick = (frameTick + 1) % 20;
					// frameTick / 5 shifts each arrow 0 to 3 pixels toward the centre, one step
					// per five paints. Both use image 60's height so their bottoms sit 4 pixels
					// above the panel's bottom, placed from x and y rather than the inset origin.
					// Example: frameTick 13 shifts each arrow 2 pixels inward.
					GameUtil.drawImageWidth(g, Game.getImage(59),
							x + frameTick / 5,
							y + height - Game.getImage(60).getHeight() - 4,
							0x14);

					GameUtil.drawImageWidth(g, Game.getImage(60),
							x + width - Game.getImage(60).getWidth() - frameTick / 5,
							y + height - Game.getImage(60).getHeight() - 4,
							0x14);
				}
			}
			else if (subject instanceof ObjectState)
			{
				// MODE_ITEM draws the item's own fields, the pair and compare modes draw the
				// recipe loaded by setItem, and any other mode falls back to the description text
				// from setTarget.
				if (mode == MODE_ITEM)
				{
					drawCommodity(g, (ObjectState) subject, innerX, innerY);
				}
				else if (mode == MODE_ITEM_PAIR)
				{
					// related and secondIngredient are cast to Item2; they are null when setItem
					// found no recipe, which the pair layouts check.
					drawCommodityPair(g, (ObjectState) subject, (Item2) related, (Item2) secondIngredient, innerX, innerY);
				}	
				else if (mode == MODE_ITEM_COMPARE)
				{
					drawCommodityCompare(g, (ObjectState)subject, (Item2) related, (Item2) secondIngredient, innerX, innerY);
				}
				else
				{
					drawText(g, innerX, innerY);
				}
			}
		}
		else if (lines != null)
		{
			//Draw text mode
			drawText(g, innerX, innerY);
		}

		// The caller's clip comes back here; the early return at the top leaves before the clip is
		// changed, so it needs no restore.
		g.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	/**
	 * Draws an amount between frame glyphs, closing it with a suffix glyph
	 * when expFormat is set.
	 */
	private static void drawCountBadge(Graphics g,
			byte amount,
			int x, int y, int hOffset, int countMode, boolean expFormat)
	{		
		// A 2-pixel gap separates the badge from the icon before it. The badge's width is not
		// returned, so every caller draws it last on its row.
		x += 2;

		x += GameUtil.drawFrame(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				12,
				x, y + hOffset, 0x14);

		x += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, amount,
				x, y + hOffset, 0x14);

		// With expFormat, frame 20 closes the badge; drawWeapon passes true and the RecordItem
		// rows pass false.
		if (expFormat)
		{
			GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					20,
					x, y + hOffset, 0x14);
		}
	}

	/**
	 * First MODE_ACTIONS page. Row one: image 123, image 37, getValue, the image for getType 0..3,
	 * then image 22. Row two, indented by image 123's width plus 2: image 8, getDefenseBonus,
	 * frame 12, ten times getRarity, frame 20, image 10. Example: getRarity 3 draws 30. A null set
	 * draws nothing and makes no scroll step.
	 */
	private void drawSpellSet(Graphics g, Equipment spellSet,
			int x, int y)
	{
		if (spellSet == null)
			return;
		
		scrollTick();
		
		y += scrollOffset;
		int offset = (rowHeight - Game.getImage(123)
				.getHeight()) >> 1;
		int drawX = x;
		
		drawX += GameUtil.drawImageWidth(g, Game.getImage(123),
				drawX, y + offset,
				0x14);

		drawX += 2;

		drawX += GameUtil.drawImageWidth(g,
				Game.getImage(37),
				drawX, y + offset, 0x14);

		drawX += 2;

		int valueOffset = (rowHeight - GameResources.bgImage
				.getHeight()) >> 1;
		//Draw stat
		drawX += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				spellSet.getValue(),
				drawX, y + valueOffset, 0x14);

		drawX += 2;

		// Same value as offset; both centre icons of image 123's height within a row.
		int statIconOffset = (rowHeight - Game.getImage(123)
				.getHeight()) >> 1;
		//Draw rank
		switch(spellSet.getType())
		{
		case 0: 
			drawX += GameUtil.drawImageWidth(g,
					Game.getImage(23),
					drawX, y + statIconOffset, 0x14);
			break;

		case 1: 
			drawX += GameUtil.drawImageWidth(g,
					Game.getImage(24),
					drawX, y + statIconOffset, 0x14);
			break;

		case 2: 
			drawX += GameUtil.drawImageWidth(g,
					Game.getImage(25),
					drawX, y + statIconOffset, 0x14);
			break;

		case 3: 
			drawX += GameUtil.drawImageWidth(g,
					Game.getImage(26),
					drawX, y + statIconOffset, 0x14);
			break;

		default:
			break;
		}
		
		drawX += 2;
		
		GameUtil.drawImageWidth(g,Game.getImage(22), drawX,
				y + statIconOffset, 0x14);
		
		//Next line
		y += rowHeight;
		
		drawX = x + Game.getImage(123).getWidth() + 2;
		
		drawX += GameUtil.drawImageWidth(g,
				Game.getImage(8),
				drawX, y + statIconOffset, 0x14);
		
		drawX += 2;
		
		drawX += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				spellSet.getDefenseBonus(),
				drawX, y + valueOffset, 0x14);
		
		drawX += GameUtil.drawFrame(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				12,
				drawX, y + valueOffset, 0x14);

		drawX += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				10 * spellSet.getRarity(),
				drawX, y + valueOffset, 0x14);

		drawX += GameUtil.drawFrame(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				20,
				drawX, y + valueOffset, 0x14);

		drawX += 2;
		
		GameUtil.drawImageWidth(g,
				Game.getImage(10),
				drawX, y + valueOffset, 0x14);
		y += rowHeight;
		// A negative rank ends the page after two rows.
		if (spellSet.getRank() < 0)
		{
			return;
		}
		
		//Draw rating
		drawX = x + Game.getImage(123).getWidth() + 2;
		
		offset = (rowHeight - Game.getImage(123)
				.getHeight()) >> 1;

		// Ranks 90, 91 and 92 map to images 124, 125 and 126; any other non-negative rank draws
		// only image 21, two pixels in.
		switch (spellSet.getRank())
		{
		case 90: 
			drawX += GameUtil.drawImageWidth(g, Game.getImage(124),
					drawX, y+offset, 0x14);	
			break;

		case 91: 
			drawX += GameUtil.drawImageWidth(g, Game.getImage(125),
					drawX, y+offset, 0x14);	
			break;

		case 92:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(126),
					drawX, y+offset, 0x14);	
			break;

		default:
			break;
		}
		
		drawX += 2;
		
		GameUtil.drawImageWidth(g, Game.getImage(21),
				drawX, y+offset, 0x14);
	}

	/**
	 * PART_WHOLE page with four rows, matching layoutRows. Row one shows image 121, image 37 and
	 * getTier; rows two to four show strength, agility and intellect beside images 5, 6 and 7,
	 * each indented by image 121's width plus 2. A null creature draws nothing and makes no scroll
	 * step.
	 */
	private void drawCreature(Graphics g, Creature creature, int x, int y)
	{
		
		if (creature == null)
			return;

		scrollTick();

		y += scrollOffset;
		int offset = (rowHeight - Game.getImage(121)
				.getHeight()) >> 1;
		int drawX = x;

		drawX += GameUtil.drawImageWidth(g, Game.getImage(121),
				drawX, y + offset,
				0x14);

		drawX += 2;

		drawX += GameUtil.drawImageWidth(g,
				Game.getImage(37),
				drawX, y + offset, 0x14);

		drawX += 2;
		
		offset = (rowHeight - GameResources.bgImage
				.getHeight()) >> 1;
		//Draw stat
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				creature.getTier(),
				drawX, y + offset, 0x14);

		//Next line
		y += rowHeight;
		drawX = x + Game.getImage(121)
				.getWidth() + 2;

		// The stat row matching variant (10 strength, 11 agility, 12 intellect) also gets frame 12
		// and totalPower, which adds getBonus only when hasBonus is true. Example: variant 11,
		// power 4, bonus 2 puts frame 12 and 6 after the agility value.
		byte variant = creature.getVariant();

		int totalPower = creature.getPower();

		if (creature.hasBonus())
		{
			totalPower += creature.getBonus();
		}
		
		//Draw first rate
		drawX += GameUtil.drawImageWidth(g,Game.getImage(5), drawX,
				y, 0x14);

		drawX += 2;
		
		// Digits are centred in the row, while the stat icons are drawn at the row top with no
		// offset.
		int statIconOffset = (rowHeight - GameResources.bgImage
				.getHeight()) >> 1;

		drawX += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, creature.getStrength(),
				drawX, y + statIconOffset, 0x14);

		if (variant == 10)
		{
			drawX += GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					12,
					drawX, y + statIconOffset, 0x14);
			
			GameUtil.drawNumber(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					totalPower, drawX,
					y + statIconOffset, 0x14);
		}

		//Next line
		y += rowHeight;
		
		drawX = x + Game.getImage(121)
				.getWidth() + 2;
		
		drawX += GameUtil.drawImageWidth(g,Game.getImage(6), drawX,
				y, 0x14);

		drawX += 2;

		statIconOffset = (rowHeight - GameResources.bgImage
				.getHeight()) >> 1;
		drawX += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, creature.getAgility(),
				drawX, y + statIconOffset, 0x14);

		if (variant == 11)
		{
			drawX += GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					12,
					drawX, y + statIconOffset, 0x14);

			GameUtil.drawNumber(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					totalPower, drawX,
					y + statIconOffset, 0x14);
		}

		//Next line
		y += rowHeight;
		
		drawX = x + Game.getImage(121)
				.getWidth() + 2;
		
		drawX += GameUtil.drawImageWidth(g,Game.getImage(7), drawX,
				y, 0x14);
		drawX += 2;

		statIconOffset = (rowHeight - GameResources.bgImage
				.getHeight()) >> 1;
		
		drawX += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, creature.getIntellect(),
				drawX, y + statIconOffset, 0x14);

		if (variant == 12)
		{
			drawX += GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					12,
					drawX, y + statIconOffset, 0x14);

			GameUtil.drawNumber(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					totalPower, drawX,
					y + statIconOffset, 0x14);
		}
	}

	/**
	 * PART_SECOND page for a Pickup. Row one: image 122, image 37 and getAmount; row two: an icon
	 * group chosen by getFlagBit with its effect amount; row three: image 96, getDuration and
	 * image 43. A null weapon draws nothing and makes no scroll step.
	 */
	private void drawWeapon(Graphics g, Pickup weapon, int x, int y)
	{
		if (weapon == null)
			return;
		
		scrollTick();
		
		y += scrollOffset;
		
		int offset = (rowHeight - Game.getImage(122)
				.getHeight()) >> 1;
		int drawX = x;

		drawX += GameUtil.drawImageWidth(g, Game.getImage(122), drawX,
				y + offset, 0x14);

		drawX += 2;

		drawX += GameUtil.drawImageWidth(g,
				Game.getImage(37),
				drawX, y + offset, 0x14);

		drawX += 2;

		int valueOffset = (rowHeight - GameResources.bgImage
				.getHeight()) >> 1;

		//Draw stat amount
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, weapon.getAmount(),
				drawX, y + valueOffset, 0x14);
		
		y += rowHeight;
		
		// The column is indented using the width of image 123, not 122, so it lines up with the
		// drawSpellSet rows.
		drawX = x + Game.getImage(123)
				.getWidth() + 2;

		offset = (rowHeight - Game.getImage(122)
				.getHeight()) >> 1;

		// Two more pixels on top of the indent, so the flag row starts two pixels further right
		// than row three.
		drawX += 2;

		// Flag codes 50 to 65 each pick one or two icons, and most end with an exp-format badge.
		// Example: flag 50 with amount 5 draws image 14, a 2-pixel gap, frame 12, 5 and frame 20.
		// Codes outside the range leave the row empty.
		switch (weapon.getFlagBit())
		{
		case 50:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(14),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 51:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(13),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 52:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(52),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 53:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(53),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 54:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(50),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 55:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(8),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 56:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(9),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 57:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(58),
					drawX, y, 0x14);
			drawX += GameUtil.drawImageWidth(g, Game.getImage(51),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		// Flag 58 draws images 54 and 21 and shows no amount.
		case 58:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(54),
					drawX, y, 0x14);
			GameUtil.drawImageWidth(g, Game.getImage(21), drawX, y, 0x14);
			break;

		case 59:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(55),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 60:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(57),
					drawX, y, 0x14);
			drawX += GameUtil.drawImageWidth(g, Game.getImage(51),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		// Flags 61 and 62 draw three icons, then inline the same gap, frame 12, amount and frame
		// 20 sequence the exp-format badge draws.
		case 61:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(8),
					drawX, y, 0x14);
			drawX += GameUtil.drawImageWidth(g, Game.getImage(46),
					drawX, y, 0x14);
			drawX += GameUtil.drawImageWidth(g, Game.getImage(43),
					drawX, y, 0x14);

			drawX += 2;

			drawX += GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					12,
					drawX, y + offset, 0x14);

			//Draw item count
			drawX += GameUtil.drawNumber(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					weapon.getEffectAmount(), drawX,
					y + offset, 0x14);

			GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					20,
					drawX, y + offset, 0x14);
			break;

		case 62:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(16),
					drawX, y, 0x14);
			drawX += GameUtil.drawImageWidth(g, Game.getImage(46),
					drawX, y, 0x14);
			drawX += GameUtil.drawImageWidth(g, Game.getImage(43),
					drawX, y, 0x14);

			drawX += 2;

			drawX += GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					12,
					drawX, y + offset, 0x14);

			//Draw item count
			drawX += GameUtil.drawNumber(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					weapon.getEffectAmount(), drawX,
					y + offset, 0x14);

			GameUtil.drawFrame(g,
					GameResources.bgImage,
					GameResources.bgGlyphWidth,
					20,
					drawX, y + offset, 0x14);
			break;

		// Flag 63 draws image 56 alone.
		case 63:
			GameUtil.drawImageWidth(g, Game.getImage(56),
					drawX, y, 0x14);
			break;

		case 64:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(11),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		case 65:
			drawX += GameUtil.drawImageWidth(g, Game.getImage(10),
					drawX, y, 0x14);
			drawCountBadge(g, weapon.getEffectAmount(), drawX, y, offset, 2, true);
			break;

		default:
			break;
		}

		y += rowHeight;
		
		drawX = x + Game.getImage(123)
				.getWidth() + 2;

		drawX += GameUtil.drawImageWidth(g, Game.getImage(96),
				drawX, y, 0x14);

		drawX += 2;

		valueOffset = (rowHeight - GameResources.bgImage
				.getHeight()) >> 1;

		//Draw stat value
		drawX += GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, weapon.getDuration(),
				drawX, y + valueOffset, 0x14);

		drawX += 2;

		GameUtil.drawImageWidth(g, Game.getImage(43),
				drawX, y, 0x14);
	}

	/**
	 * MODE_ITEM layout: one row with image 31 and getRow at the left, image 22 and the image for
	 * getCol 0..3 in the right half, then any lines below. Its scroll step is scrollText, which
	 * moves nothing while lines is null, and setTarget leaves lines null in MODE_ITEM, so the row
	 * stays fixed unless text was added with setText.
	 */
	private void drawCommodity(Graphics g, ObjectState item, int x, int y)
	{
		if (item == null)
			return;
		scrollText();
		
		y += scrollOffset;
		
		int columnX = x + (width >> 1);

		// mid centres bgImage digits against image 31. Example: 15 and 8 pixel heights give 7 >> 1
		// = 3.
		int mid = Game.getImage(31)
				.getHeight() - GameResources.bgImage.getHeight();
		mid >>= 1;

		//Draw Cost
		GameUtil.drawImageWidth(g,
				Game.getImage(31),
				x, y, 0x14);

		int valueX = x + 4 + Game.getImage(31)
				.getWidth();

		//Draw Quantity
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, item.getRow(),
				valueX, y + mid, 0x14);

		//Draw type
		GameUtil
				.drawImageWidth(g, Game.getImage(22),
						columnX, y, 0x14);

		columnX += 4 + Game.getImage(22).getWidth();

		switch (item.getCol())
		{
		case 0:
			GameUtil.drawImageWidth(g,
					Game.getImage(23), columnX, y,
					0x14);
			break;

		case 1:                                  
			GameUtil.drawImageWidth(g,
					Game.getImage(24), columnX, y,
					0x14);
			break;

		case 2:
			GameUtil.drawImageWidth(g,
					Game.getImage(25), columnX, y,
					0x14);
			break;

		case 3:
			GameUtil.drawImageWidth(g,
					Game.getImage(26), columnX, y,
					0x14);
			break;

		default:
			break;
		}

		if(lines == null)
			return;
		
		// Text starts under the row, stepped down by image 29's height plus 2.
		y += Game.getImage(29).getHeight() + 2;

		g.setColor(textColor);

		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i] != null)
			{
				g.drawString(lines[i], x, y + (i * GameUtil.fontHeight), 0x14);
			}
		}
	}


	/**
	 * MODE_ITEM_PAIR layout: a header row, then both slot items with their names, then two icon
	 * cells showing getGoldCost and getGemCost. The lower rows are skipped unless both items resolved.
	 */
	private void drawCommodityPair(Graphics g, ObjectState item, Item2 firstIngredient, Item2 secondIngredient, int x, int y)
	{
		
		if (item == null)
			return;
		scrollTick();
		
		y += scrollOffset;
		// In the header row each icon and the digits are centred within rowHeight separately.
		int offset = (rowHeight - Game.getImage(31).getHeight()) >> 1;
		
		int columnX = x + GameUtil.drawImageWidth(g,
				Game.getImage(31),
				x, y + offset, 0x14);

		offset = (rowHeight - GameResources.bgImage.getHeight()) >> 1;
		//Draw quantity
		columnX += 4;
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, item.getRow(),
				columnX, y + offset, 0x14);
		
		//Second column
		columnX = x + (width >> 1);
		
		offset = (rowHeight - Game.getImage(22).getHeight()) >> 1;
		
		columnX += GameUtil.drawImageWidth(g,
				Game.getImage(22),
				columnX, y + offset, 0x14);
		
		columnX += 4;
		
		switch (item.getCol())
		{
		case 0:
			GameUtil.drawImageWidth(g,
					Game.getImage(23), columnX, y + offset,
					0x14);
			break;

		case 1:                                  
			GameUtil.drawImageWidth(g,
					Game.getImage(24), columnX, y + offset,
					0x14);
			break;

		case 2:
			GameUtil.drawImageWidth(g,
					Game.getImage(25), columnX, y + offset,
					0x14);
			break;

		case 3:
			GameUtil.drawImageWidth(g,
					Game.getImage(26), columnX, y + offset,
					0x14);
			break;

		default:
			break;
		}
		
		if(firstIngredient == null || secondIngredient == null)
			return;
		
		y += rowHeight;
		
		offset = (rowHeight - Game.getImage(29).getHeight()) >> 1;
		
		GameUtil.drawImageWidth(g,
				Game.getImage(29),
				x, y+offset, 0x14);
		y += rowHeight;
		
		//Draw first item with its name
		firstIngredient.draw(g, x, y + ((rowHeight - 14) >> 1), 0x14);
		
		// The name offset is computed once and reused for the second name. Item drawings are
		// centred as 14-pixel content by (rowHeight - 14) >> 1 and names start 18 pixels right.
		// Example: rowHeight 16 and fontHeight 12 give offsets 1 and 2.
		offset = (rowHeight - GameUtil.fontHeight) >> 1;
		
		g.setColor(textColor);
		GameUtil.drawText(g, firstIngredient.getName(), x + 18, y+offset, 0x14);
		y += rowHeight;
		
		//Draw second item with its name
		secondIngredient.draw(g, x, y + ((rowHeight - 14) >> 1), 0x14);
		
		g.setColor(textColor);
		GameUtil.drawText(g, secondIngredient.getName(), x + 18, y+offset, 0x14);
		y += rowHeight;
		
		// Two icon cells share the last row, at x and in the right half, each number 18 pixels
		// right of its cell: getGoldCost beside cell 1, 1 and getGemCost beside cell 1, 2.
		IconCell.drawCellAt(g, 1, 1, x, y + ((rowHeight - 14) >> 1), 0x14);
		
		offset = (rowHeight - GameResources.bgImage.getHeight()) >> 1;
		
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, item.getGoldCost(),
				x + 18, y + offset, 0x14);
		
		columnX = x + (width >> 1);
		
		IconCell.drawCellAt(g, 1, 2, columnX, y + ((rowHeight - 14) >> 1), 0x14);

		columnX += 18;
		
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, item.getGemCost(),
				columnX, y + offset, 0x14);
	}

	/**
	 * The same as drawCommodityPair, except the last row shows the player's gems against getGemCost.
	 */
	private void drawCommodityCompare(Graphics g, ObjectState item, Item2 firstIngredient, Item2 secondIngredient, int x, int y)
	{
		
		if (item == null)
			return;
		scrollTick();
		
		y += scrollOffset;
		int offset = (rowHeight - Game.getImage(31).getHeight()) >> 1;
		
		int columnX = x + GameUtil.drawImageWidth(g,
				Game.getImage(31),
				x, y + offset, 0x14);

		offset = (rowHeight - GameResources.bgImage.getHeight()) >> 1;
		//Draw quantity
		columnX += 4;
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, item.getRow(),
				columnX, y + offset, 0x14);
		
		//Second column
		columnX = x + (width >> 1);
		
		offset = (rowHeight - Game.getImage(22).getHeight()) >> 1;
		
		columnX += GameUtil.drawImageWidth(g,
				Game.getImage(22),
				columnX, y + offset, 0x14);
		
		columnX += 4;
		
		switch (item.getCol())
		{
		case 0:
			GameUtil.drawImageWidth(g,
					Game.getImage(23), columnX, y + offset,
					0x14);
			break;

		case 1:                                  
			GameUtil.drawImageWidth(g,
					Game.getImage(24), columnX, y + offset,
					0x14);
			break;

		case 2:
			GameUtil.drawImageWidth(g,
					Game.getImage(25), columnX, y + offset,
					0x14);
			break;

		case 3:
			GameUtil.drawImageWidth(g,
					Game.getImage(26), columnX, y + offset,
					0x14);
			break;

		default:
			break;
		}
		
		if(firstIngredient == null || secondIngredient == null)
			return;
		
		y += rowHeight;
		
		offset = (rowHeight - Game.getImage(29).getHeight()) >> 1;
		
		GameUtil.drawImageWidth(g,
				Game.getImage(29),
				x, y+offset, 0x14);
		y += rowHeight;
		
		//Draw first item with its name
		firstIngredient.draw(g, x, y + ((rowHeight - 14) >> 1), 0x14);
		
		offset = (rowHeight - GameUtil.fontHeight) >> 1;
		
		g.setColor(textColor);
		GameUtil.drawText(g, firstIngredient.getName(), x + 18, y+offset, 0x14);
		y += rowHeight;
		
		//Draw second item with its name
		secondIngredient.draw(g, x, y + ((rowHeight - 14) >> 1), 0x14);
		
		g.setColor(textColor);
		GameUtil.drawText(g, secondIngredient.getName(), x + 18, y+offset, 0x14);
		y += rowHeight;
		
		// Only the 1, 2 cell is drawn, at x; its number is the player's gem total, then frame 14
		// and getGemCost, with 4-pixel gaps.
		IconCell.drawCellAt(g, 1, 2, x, y + ((rowHeight - 14) >> 1), 0x14);
		
		offset = (rowHeight - GameResources.bgImage.getHeight()) >> 1;
		
		// The gem total uses iconImage glyphs when getGemCost exceeds it and buttonImage
		// otherwise. Example: cost 50 with 30 gems draws 30 from iconImage; with 50 gems it comes
		// from buttonImage.
		int numX = x + 18;
		
		//Player gems against the price
		if(item.getGemCost() > Game.instance.getGems())
			numX += GameUtil.drawNumber(g,
					GameResources.iconImage,
					GameResources.bgGlyphWidth, Game.instance.getGems(),
					numX, y + offset, 0x14);
		else
			numX += GameUtil.drawNumber(g,
					GameResources.buttonImage,
					GameResources.bgGlyphWidth, Game.instance.getGems(),
					numX, y + offset, 0x14);

		numX += 4;
		
		numX += GameUtil.drawFrame(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth,
				14,
				numX, y + offset, 0x14);
		
		numX += 4;
		
		GameUtil.drawNumber(g,
				GameResources.bgImage,
				GameResources.bgGlyphWidth, item.getGemCost(),
				numX, y + offset, 0x14);
	}

	/**
	 * logic for drawing the selected text mode
	 * 
	 */
	private void drawText(Graphics g, int x, int y)
	{
		if (lines == null)
			return;

		// The scroll step comes before drawing, so each paint shows the text one pixel higher;
		// lines start at y plus scrollOffset, fontHeight apart.
		scrollText();

		g.setColor(textColor);

		for (int i = 0; i < lines.length; i++)
			if (lines[i] != null)
				g.drawString(lines[i], x, y
						+ (i * GameUtil.fontHeight) + scrollOffset, 0x14);

	}

	/**
	 * True only in MODE_ACTIONS, the mode in which selectNext and selectPrevious change the page
	 * paint draws.
	 */
	public final boolean isActionMode()
	{
		if (mode == MODE_ACTIONS)
			return true;

		return false;
	}

	public final void selectNext()
	{
		// Adding CYCLE_SIZE keeps the left operand non-negative, which matters in selectPrevious,
		// where Java's % of -1 gives -1. layoutRows then resets scrolling and sizes the new page,
		// PART_WHOLE having one row more. Example: selection 2 goes to 0.
		selection = (selection + 1 + CYCLE_SIZE) % CYCLE_SIZE;
		layoutRows();
	}

	public final void selectPrevious()
	{
		// Example: from 0, (0 - 1 + 3) % 3 = 2, so going back from the first page lands on
		// PART_WHOLE.
		selection = (selection - 1 + CYCLE_SIZE) % CYCLE_SIZE;
		layoutRows();
	}

	/**
	 * Clears the primary data, the compared data and the text. secondIngredient, count and the scroll
	 * fields are left as they were.
	 */
	public final void reset()
	{
		// After the base reset, subject, related and lines are dropped, so paint draws only the
		// fill until a setter runs.
		super.reset();
		related = null;
		subject = null;
		lines = null;
	}
}
