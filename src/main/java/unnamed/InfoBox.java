/*
 * InfoBox is a framed popup that shows details for one item, or compares it with a second item of
 * the same kind. The constructor picks a content mode from the item's runtime type: RecordItem
 * gives 0, ItemSlot gives MODE_FLASK and TileObject gives MODE_TILE. It then sets lineHeight and
 * contentHeight for the rows render will draw, and sizes and centers the box inside the GameScreen
 * frame. render fills the content area, draws the mode's rows left to right by adding each width
 * returned by the GameUtil draw helpers to x, then paints the header, title, frames and soft-key
 * icons on top. The constructor's row counts must agree with the rows render draws, or the rows
 * overflow the box or leave empty space. onKey sets the inherited mode field, and hide drops every
 * reference the box holds.
 */
package unnamed;

import game.GameScreen;
import javax.microedition.lcdui.Graphics;

/**
 * All layout state is computed once in the constructor from the two items; render only reads these
 * fields and never resizes the box.
 */
public final class InfoBox extends FramedWidget {
	/**
	 * Stays text 12 in comparison mode and for a null item; single-item mode replaces it with the
	 * item's name, a space and text 13.
	 */
	private String
		title = TextTable.getText(12);

	/**
	 * item is the item described; compareItem is null for the single view, otherwise the second
	 * item, whose values render draws in titleImage glyphs next to item's own.
	 */
	private Item2
		item,
		compareItem;

	/**
	 * Filled only in RecordItem comparison mode; entry i describes requirement i and lines up with
	 * neededCounts[i] and ownedCounts[i].
	 */
	private LabeledItem[] ingredients;
	private short[] neededCounts;
	private short[] ownedCounts;

	/**
	 * The header is one font line plus 8 pixels of padding; contentHeight is set per mode in the
	 * constructor, and the box height is their sum.
	 */
	private int headerHeight = GameUtil.fontHeight + 8, contentHeight;

	/**
	 * contentMode -1 makes render skip all content. Record mode is the literal 0, while MODE_FLASK
	 * and MODE_TILE are instance fields with values 1 and 2, so any check against them reads the
	 * field.
	 */
	private int lineHeight,
				contentMode = -1, unusedFlag = 0,
				MODE_FLASK = 1, MODE_TILE = 2;

	/**
	 * Offset from the box top to the first content row: the header plus a 2-pixel gap.
	 */
	private int contentTop;

	/**
	 * Pass null for compareItem to get the single-item view; a non-null compareItem selects
	 * comparison layout only when both items are the same kind.
	 */
	public InfoBox(Item2 item, Item2 compareItem) {
		this.item = item;
		this.compareItem = compareItem;

		contentTop = headerHeight + 2;

		// With a null item the box keeps zero content height and the default title; contentMode stays -1,
		// so render draws nothing in the content.
		if (this.item == null) return;

		// the box is sized to the item kind and centered in the frame
 		if (this.compareItem == null) {
			// GameUtil.buffer is a static buffer shared across the program, so it is emptied
			// first; otherwise leftover text would end up at the front of the title.
			GameUtil.buffer.delete(0, GameUtil.buffer.length());
			GameUtil.buffer.append(this.item.getName());
			GameUtil.buffer.append(" ");
			GameUtil.buffer.append(TextTable.getText(13));
			title = GameUtil.buffer.toString();

			// The instanceof tests run in this order; an item that is none of the three kinds
			// leaves contentMode at -1 and contentHeight at 0.
			if (this.item instanceof RecordItem) {
				contentMode = 0x0;

				// The line is at least 14 pixels plus 2, so it fits both the text and a 14-pixel
				// icon: a 12-pixel font gives 16, a 20-pixel font gives 22.
				lineHeight = Math.max(14, GameUtil.fontHeight) + 2;
				// Two lines plus 8 pixels of padding plus the height of leftImage; with lineHeight
				// 16 that is 40 plus the image height.
				contentHeight = (lineHeight << 1) + 8 + GameResources.leftImage.getHeight();

				// The box is 20 pixels narrower than the frame; with a 240-wide frame it is 220
				// wide, leaving a 10-pixel margin on each side.
				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				// Centering adds half the spare space to the frame origin: frameX + (240 - 220) /
				// 2 = frameX + 10, and the same is done for height along y.
				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			} else if (this.item instanceof ItemSlot) {
				contentMode = MODE_FLASK;

				// Flask and tile lines use a fixed 18-pixel height instead of the font height.
				lineHeight = 18;
				// Two 18-pixel lines, 36 pixels, plus 8 plus leftImage height, room for the HP and
				// MP percent rows render draws.
				contentHeight = (lineHeight << 1) + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			} else if (this.item instanceof TileObject) {
				contentMode = MODE_TILE;

				lineHeight = 18;
				// Reserves four 18-pixel lines, 72 pixels, plus 8 plus leftImage height for the
				// single tile view.
				contentHeight = (lineHeight << 2) + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			}
		} else {

			// Both items must be the same kind; for mixed kinds contentMode stays -1 and the sizes stay
			// unset, so render draws nothing in the content.
			if ((this.compareItem instanceof RecordItem) && (this.item instanceof RecordItem)) {
				contentMode = 0x0;

				// The instanceof test above guarantees this cast, and the same cast is repeated in
				// render.
				RecordItem recipe = (RecordItem)this.item;

				lineHeight = Math.max(14, GameUtil.fontHeight) + 2;

				// Each requirement row holds an id in index 0, which resolveObject turns into an
				// item, and the needed count in index 1.
				short[][] requirements = recipe.getIngredients();

				// The three arrays share the requirement count; with no requirements they are
				// empty and render shows only the header and cost rows.
				ingredients = new LabeledItem[requirements.length];

				neededCounts = new short[requirements.length];
				ownedCounts = new short[requirements.length];

				for (int i = 0; i < requirements.length; i++) {
					Item2 element = GameResources.resolveObject(requirements[i][0]);
					// A null resolved entry leaves ingredients[i] null, and render calls ingredients[i].draw
					// for every index, so every requirement id must resolve to a LabeledItem.
					if (element != null) {
						ingredients[i] = (LabeledItem)element;
						neededCounts[i] = requirements[i][1];

						// Owned counts are taken once here and render never recounts, so the
						// numbers shown are those from when the box was built; the cast to short
						// truncates counts above 32767.
						ownedCounts[i] = (short)Game.instance.countOf(element);
					}
				}

				// The extra 1 is the cost row that render draws under the header row, before the
				// requirement rows.
				int totalRows = ingredients.length + 1;

				// Effect types 0x42..0x44 get one extra row below the requirement list, other types
				// none; this must match the rows render draws after the bevel line for the same
				// types.
				if ((recipe.getEffectType() >= 0x42 && (recipe.getEffectType() <= 0x44))) {
					totalRows += 2;
				} else {
					totalRows += 1;
				}

				// One more lineHeight than totalRows covers the header row of icons 36/29.
				// Example: 3 requirement rows at effect type 0x43 give totalRows 3+1+2 = 6, so the
				// content is 7 lines tall plus 8 plus leftImage height.
				contentHeight = lineHeight * (totalRows + 1) + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			} else if ((this.compareItem instanceof ItemSlot) && (this.item instanceof ItemSlot)) {
				// Both items are cast to ItemSlot in render's comparison branch, which relies on
				// this both-kinds test.
				contentMode = MODE_FLASK;

				lineHeight = 18;
				// Comparing flasks shows five lines: header, two requirement lines and two compared
				// values.
				contentHeight = lineHeight * 5 + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			} else if ((this.compareItem instanceof TileObject) && (this.item instanceof TileObject)) {
				// Tile comparison uses the same header, gem and stat rows as flasks, followed by
				// three compared rows.
				contentMode = MODE_TILE;

				lineHeight = 18;
				// Six lines: the header row, the gem row, the stat row, and the row, type and
				// direction rows that each show both tiles' values.
				contentHeight = lineHeight * 6 + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			}
		}
	}

	/**
	 * Key index -7 sets the inherited mode to 1 and -6 sets it to 0; both are reported as handled.
	 * Any other key returns false so the caller can pass it on.
	 */
	public final boolean onKey(int keyIndex, int keyCode) { switch (keyIndex) {
			case -7:
				mode = 1;
				return true;
			case -6:
				mode = 0;
				return true;
			default:
				return false;
		}
	}
	/**
	 * Draws at top-left ox, oy. The content is painted first and the header last, so the header
	 * always lies on top. Anchor 20 is the MIDP TOP|LEFT combination, used for every element.
	 * Throughout, expressions such as lineHeight - h >> 1 mean (lineHeight - h) >> 1, because
	 * shift binds looser than minus, which centers an element of height h within a line.
	 */
	public final void render(Graphics g, int ox, int oy) {
		// The bevel covers everything below the header, from oy + headerHeight down to the box
		// bottom.
		FramedWidget.paintBevel(g, Palette.paletteBorder, ox, (oy + headerHeight), width, (height - headerHeight));

		// The fill sits 2 pixels inside the bevel on every side, so the bevel border stays
		// visible.
		GameUtil.fillRectColor(g, 16449448, ox + 2, (oy + headerHeight) + 2, width - 4, (height - headerHeight) - 4);

		if (contentMode == 0x0) {

			if (compareItem == null) {
				RecordItem record = (RecordItem)item;

				// oy cancels out, so the height is contentHeight + headerHeight - contentTop - 2:
				// with header 20, content 60 and contentTop 22 that is 56, ending 2 pixels above
				// the box bottom.
				GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, oy + contentTop, width - 4, ((oy + contentHeight) + headerHeight - (oy + contentTop)) - 2);

				// Centers the number glyph strip vertically against the effect 0x0A icon; the same
				// offset is reused for the 0x0B and 0x0C icons.
				int yOffset = (Game.getImage(5).getHeight() - GameResources.bgImage.getHeight()) >> 1;

				// Effect types other than the six cases draw nothing inside the bevel.
				switch(record.getEffectType()) {
					case 0x0A:
							// Effect 0x0A draws icon 5 at the content's top-left; drawValue then
							// places the separator frame and amount to its right.
							GameUtil.drawImageWidth(g, Game.getImage(5), ox + 4 + 2, oy + contentTop, 20);
							drawValue(g, record.getEffectAmount(), ox + 4 + 2, (oy + contentTop), yOffset, 2, false);

						break;

					case 0x0B:
							GameUtil.drawImageWidth(g, Game.getImage(6), ox + 4 + 2, oy + contentTop, 20);
							drawValue(g, record.getEffectAmount(), ox + 4 + 2, (oy + contentTop), yOffset, 2, false);

						break;

					case 0x0C:
							GameUtil.drawImageWidth(g, Game.getImage(7), ox + 4 + 2, oy + contentTop, 20);
							drawValue(g, record.getEffectAmount(), ox + 4 + 2, (oy + contentTop), yOffset, 2, false);

						break;

					case 0x42:
							// Centers icon 42 in a line; with lineHeight 18 and a 10-pixel icon
							// the offset is 4.
							int rowHeightHalf = lineHeight - Game.getImage(42).getHeight() >> 1;
							int x = ox + 4 + 2;
							int y = oy + contentTop;

							GameUtil.drawImageWidth(g, Game.getImage(42), x, y + rowHeightHalf, 20);

							// The value row starts just below icon 42 plus 2 pixels, not a full
							// lineHeight lower, so its spacing follows the icon's height.
							y += Game.getImage(42).getHeight() + 2;

							int row2Offset = (lineHeight - GameResources.bgImage.getHeight()) >> 1;

							// The effect amount is shown as tens and units, with the units part and
							// its separator frame left out when it is zero. Example: 35 shows 3,
							// frame 15, 5; 30 shows only 3.
							int tens = record.getEffectAmount() / 10;
							// Java division and remainder truncate toward zero, so a negative
							// amount such as -35 gives tens -3 and units -5.
							int units = record.getEffectAmount() % 10;

							// drawNumber returns the width it drew, and adding it to x places the
							// next element directly after the digits.
							x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tens, x, y + row2Offset, 20);

							if (units != 0) {
								// Frame 15 of the bgImage strip is drawn between tens and units.
								x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 15, x, y + row2Offset, 20);
								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, units, x, y + row2Offset, 20);
							}

							x += 2;

							// Icon 43 follows the number after a 2-pixel gap, centered by its own
							// height.
							GameUtil.drawImageWidth(g, Game.getImage(43), x, y + ((lineHeight - Game.getImage(43).getHeight()) >> 1), 20);
						break;

					case 0x43:
							x = ox + 4 + 2;
							y = (oy + contentTop);

							// Vertical offset that centers icon 16 in the first row; icon 44 in
							// the same row reuses it.
							int dy = lineHeight - Game.getImage(16).getHeight() >> 1;

							x += GameUtil.drawImageWidth(g, Game.getImage(16), x, y + dy, 20);

							x += GameUtil.drawImageWidth(g, Game.getImage(44), x, y + dy, 20);
							x += 2;

							dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

							// The full effect amount is drawn as one number here, unlike the tens
							// and units split of 0x42.
							x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, record.getEffectAmount(), x, y + dy, 20);

							// The second row lies one full lineHeight below the first.
							y = (oy + contentTop) + lineHeight;
							dy = lineHeight - Game.getImage(46).getHeight() >> 1;

							x = ox + 4 + 2;
							x += GameUtil.drawImageWidth(g, Game.getImage(46), x, y + dy, 20);

							dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

							// The constant 1 is drawn here, where the 0x44 case draws 2 at the
							// same position.
							x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x, y + dy, 20);
							x += 2;

							dy = lineHeight - Game.getImage(43).getHeight() >> 1;

							x += GameUtil.drawImageWidth(g, Game.getImage(43), x, y + dy, 20);


							dy = lineHeight - Game.getImage(47).getHeight() >> 1;

							x += GameUtil.drawImageWidth(g, Game.getImage(47), x, y + dy, 20);


							dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

							x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x, y + dy, 20);


							x += 2;

							dy = lineHeight - Game.getImage(48).getHeight() >> 1;
							x += GameUtil.drawImageWidth(g, Game.getImage(48), x, y + dy, 20);


							dy = lineHeight - Game.getImage(16).getHeight() >> 1;

							// The last icon in the row is drawn without advancing x, since nothing
							// follows it.
							GameUtil.drawImageWidth(g, Game.getImage(16), x, y + dy, 20);
						break;
					case 0x44:
							dy = lineHeight - Game.getImage(17).getHeight() >> 1;

							GameUtil.drawImageWidth(g, Game.getImage(17), ox + 4 + 2, (oy + contentTop) + dy, 20);


							// x is advanced by icon 17's width instead of the helper's return
							// value, and no gap is added before icon 44.
							x = ox + 4 + 2 + Game.getImage(17).getWidth();

							x += GameUtil.drawImageWidth(g, Game.getImage(44), x, (oy + contentTop) + dy, 20);

							dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

							x += 2;

							// Same layout as 0x43 with icon 17 in place of icon 16.
							x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, record.getEffectAmount(), x, (oy + contentTop) + dy, 20);


							y = (oy + contentTop) + lineHeight;


							dy = lineHeight - Game.getImage(46).getHeight() >> 1;


							// The second row restarts at the left content edge.
							x = ox + 4 + 2;


							x += GameUtil.drawImageWidth(g, Game.getImage(46), x, y + dy, 20);


							dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


							x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 2, x, y + dy, 20);


							x += 2;


							dy = lineHeight - Game.getImage(43).getHeight() >> 1;


							x += GameUtil.drawImageWidth(g, Game.getImage(43), x, y + dy, 20);

							dy = lineHeight - Game.getImage(47).getHeight() >> 1;


							x += GameUtil.drawImageWidth(g, Game.getImage(47), x, y + dy, 20);


							dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


							x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x, y + dy, 20);


							x += 2;


							dy = lineHeight - Game.getImage(48).getHeight() >> 1;


							x += GameUtil.drawImageWidth(g, Game.getImage(48), x, y + dy, 20);


							dy = lineHeight - Game.getImage(17).getHeight() >> 1;


							GameUtil.drawImageWidth(g, Game.getImage(17), x, y + dy, 20);


						break;
				}
			} else {
				// The comparison layout is a header row, the cost row, one row per requirement,
				// then a bevel holding the effect rows for recipe and product.
				RecordItem recipe = (RecordItem)item;
				RecordItem product = (RecordItem)compareItem;

				// ingredients is only built when both items were RecordItems in the constructor; this
				// guard skips drawing otherwise.
				if (recipe != null && product != null && ingredients != null) {

					int rowHeightHalf = lineHeight - Game.getImage(36).getHeight() >> 1;
					int x = ox + 4 + 2;
					// Header icons sit 4 pixels lower than contentTop, unlike the other modes.
					int y = (oy + contentTop) + 4;

					x += GameUtil.drawImageWidth(g, Game.getImage(36), x, y + rowHeightHalf, 20);
					x += 2;

					GameUtil.drawImageWidth(g, Game.getImage(29), x, y + rowHeightHalf, 20);


					y = y + lineHeight;

					// A 14-pixel IconCell cell (1, 1) is centered in the cost row, and the number
					// starts 16 pixels to its right.
					IconCell.drawCellAt(g, 1, 1, ox + 4 + 2, y + (lineHeight - 14 >> 1), 20);


					x = ox + 4 + 2 + 16;

					int dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					// Gold below the cost is drawn in iconImage glyphs, otherwise in buttonImage
					// glyphs; e.g. gold 50 against cost 80 uses iconImage, then frame 14 and 80
					// follow in bgImage.
					if (Game.instance.getGold() < recipe.getCost()) {
						x += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.getGold(), x, y + dy, 20);
					} else {
						x += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.getGold(), x, y + dy, 20);
					}


					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, y + dy, 20);

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, recipe.getCost(), x, y + dy, 20);


					int i = 0;

					// i starts at 0 and each pass moves y down one line before drawing, so
					// requirement 0 lands in the row below the cost row.
					for ( ; i < ingredients.length; i++) {
						y += lineHeight;

						x = ox + 4 + 2;
						dy = lineHeight - 14 >> 1;

						// Each ingredient draws itself as a 14-pixel item centered vertically at
						// the left edge; a null entry here would throw.
						ingredients[i].draw(g, ox + 4 + 2, y + dy, 20);

						x += 16;
						rowHeightHalf = lineHeight - GameUtil.fontHeight >> 1;

						// The name starts 16 pixels from the left, after the icon, and is centered
						// by font height.
						GameUtil.drawColoredText(g, 4746854, ingredients[i].getName(), x, y + rowHeightHalf, 20);

						dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

						// The counts start 2 pixels after the name, measured with the same font
						// the text is drawn with.
						x += GameUtil.font.stringWidth(ingredients[i].getName()) + 2;

						// Owned is compared with needed exactly like gold with cost: e.g. owned 2,
						// needed 3 uses iconImage glyphs, and owned 3 or more uses buttonImage.
						if (ownedCounts[i] < neededCounts[i]) {
							x += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, ownedCounts[i], x, y + dy, 20);
						} else {
							x += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, ownedCounts[i], x, y + dy, 20);
						}


						// Frame 14 separates the owned count from the needed count.
						x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, y + dy, 20);

						x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, neededCounts[i], x, y + dy, 20);

					}

					// The bevel for the effect rows starts one line below the last requirement and
					// runs to 2 pixels above the box bottom.
					y += lineHeight;
					GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, y, width - 4, ((oy + contentHeight) + headerHeight) - y - 2);

					// Types 0x42 to 0x44 draw two lines here and the others one, matching the
					// extra rows the constructor added.
					switch(recipe.getEffectType()) {
						case 0x0A:
								dy = lineHeight - Game.getImage(5).getHeight() >> 1;
								x = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(5), x, y + dy, 20);
								x += Game.getImage(5).getWidth() + 2;

								// drawPairRow places recipe's amount, icon 35 and product's amount
								// after the icon.
								drawPairRow(recipe, product, g, x, y);
							break;
						case 0x0B:
								dy = lineHeight - Game.getImage(6).getHeight() >> 1;
								x = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(6), x, y + dy, 20);
								x += Game.getImage(6).getWidth() + 2;

								drawPairRow(recipe, product, g, x, y);
							break;
						case 0x0C:
								dy = lineHeight - Game.getImage(7).getHeight() >> 1;
								x = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(7), x, y + dy, 20);
								x += Game.getImage(7).getWidth() + 2;

								drawPairRow(recipe, product, g, x, y);
							break;
						case 0x42:
								dy = lineHeight - Game.getImage(42).getHeight() >> 1;

								x = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(42), x, y + dy, 20);


								// For 0x42 the icon gets its own line and the tens and units
								// values go on the next.
								y += lineHeight;
								x = ox + 4 + 2;

								dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


								int tens = recipe.getEffectAmount() / 10;
								int units = recipe.getEffectAmount() % 10;


								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tens, x, y + dy, 20);

								if (units != 0) {
									x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 15, x, y + dy, 20);

									x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, units, x, y + dy, 20);

								}


								x += 2;

								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								x += GameUtil.drawImageWidth(g, Game.getImage(43), x, y + dy, 20);

								x += 2;

								// Icon 35 separates the recipe's value from the product's, as in
								// drawPairRow.
								dy = lineHeight - Game.getImage(35).getHeight() >> 1;

								x += GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);


								x += 2;

								dy = lineHeight - GameResources.buttonImage.getHeight() >> 1;


								// The compared item's effect amount is split into tens and units the same
								// way as the item's own value above.
								tens = product.getEffectAmount() / 10;
								int otherUnits = product.getEffectAmount() % 10;


								// The product's digits use titleImage glyphs, as every compared
								// value in this class does.
								x += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, tens, x, y + dy, 20);
								if (otherUnits != 0) {
									x += GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 15, x, y + dy, 20);

									x += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, otherUnits, x, y + dy, 20);

								}


								x += 2;

								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								GameUtil.drawImageWidth(g, Game.getImage(43), x, y + dy, 20);
							break;

						case 0x43:
								dy = lineHeight - Game.getImage(16).getHeight() >> 1;
								// x becomes the left edge plus the width the helper returns for
								// icon 16.
								x = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(16), ox + 4 + 2, y + dy, 20);
								x += GameUtil.drawImageWidth(g, Game.getImage(44), x, y + dy, 20);
								x += 2;
								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, recipe.getEffectAmount(), x, y + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);
								x += 2;
								dy = lineHeight - Game.getImage(35).getHeight() >> 1;
								x += GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);
								x += 2;
								// The product's amount is vertically centered by titleImage's
								// height, and icon 45 follows after a 2-pixel gap.
								x += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, product.getEffectAmount(), x, (y + (lineHeight - GameResources.titleImage.getHeight() >> 1)), 20);
								x += 2;
								GameUtil.drawImageWidth(g, Game.getImage(45), x, (y + (lineHeight - Game.getImage(45).getHeight() >> 1)), 20);
								// The second row repeats the single-view second row for 0x43.
								y += lineHeight;
								dy = lineHeight - Game.getImage(46).getHeight() >> 1;
								x = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(46), ox + 4 + 2, y + dy, 20);
								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x, y + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);
								x += 2;
								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								x += GameUtil.drawImageWidth(g, Game.getImage(43), x, y + dy, 20);
								dy = lineHeight - Game.getImage(47).getHeight() >> 1;

								x += GameUtil.drawImageWidth(g, Game.getImage(47), x, y + dy, 20);


								dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x, y + dy, 20);


								x += 2;

								dy = lineHeight - Game.getImage(48).getHeight() >> 1;
								x += GameUtil.drawImageWidth(g, Game.getImage(48), x, y + dy, 20);

								dy = lineHeight - Game.getImage(16).getHeight() >> 1;

								GameUtil.drawImageWidth(g, Game.getImage(16), x, y + dy, 20);

							break;

						case 0x44:
								dy = lineHeight - Game.getImage(17).getHeight() >> 1;

								GameUtil.drawImageWidth(g, Game.getImage(17), ox + 4 + 2, y + dy, 20);


								x = ox + 4 + 2 + Game.getImage(17).getWidth();

								x += GameUtil.drawImageWidth(g, Game.getImage(44), x, y + dy, 20);

								x += 2;

								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, recipe.getEffectAmount(), x, y + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);


								x += 2;

								dy = lineHeight - Game.getImage(35).getHeight() >> 1;
								// The helper's return value is ignored here; x is moved past icon
								// 35 with getWidth plus 2 instead.
								GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);


								x += Game.getImage(35).getWidth() + 2;

								x += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, product.getEffectAmount(), x, y + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);


								x += 2;

								GameUtil.drawImageWidth(g, Game.getImage(45), x, y + (lineHeight - Game.getImage(45).getHeight() >> 1), 20);

								y += lineHeight;
								dy = lineHeight - Game.getImage(46).getHeight() >> 1;

								x = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(46), ox + 4 + 2, y + dy, 20);

								// Effect 0x44 draws 2 where 0x43 draws 1 in the same position.
								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 2, x, y + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);


								x += 2;

								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								x += GameUtil.drawImageWidth(g, Game.getImage(43), x, y + dy, 20);

								dy = lineHeight - Game.getImage(47).getHeight() >> 1;

								x += GameUtil.drawImageWidth(g, Game.getImage(47), x, y + dy, 20);


								dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
								x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x, y + dy, 20);


								x += 2;

								dy = lineHeight - Game.getImage(48).getHeight() >> 1;
								x += GameUtil.drawImageWidth(g, Game.getImage(48), x, y + dy, 20);

								dy = lineHeight - Game.getImage(17).getHeight() >> 1;

								GameUtil.drawImageWidth(g, Game.getImage(17), x, y + dy, 20);

							break;
					}

				}
			}
		} else if (contentMode == MODE_FLASK) {

			if (compareItem == null) {
				// The single flask view has two rows: getHpPercent after icon 34, and getMpPercent
				// after icon 41, each followed by frame 20.
				ItemSlot flask = (ItemSlot)item;

				if (flask != null) {

					int dy = Game.getImage(36).getHeight();
					int x = ox + 4 + 2;
					int y = (oy + contentTop);

					// In the single view the bevel begins at contentTop, so both rows sit inside
					// it.
					GameUtil.drawBevelRect(g, 9226386, x - 4, y, width - 4, ((oy + contentHeight) + headerHeight - y) - 2);

					dy = lineHeight - Game.getImage(36).getHeight() >> 1;

					x += GameUtil.drawImageWidth(g, Game.getImage(34), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, flask.getHpPercent(), x, y + dy, 20);


					// Frame 20 of the strip follows each percent value.
					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);


					y += lineHeight;

					dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(41), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, flask.getMpPercent(), x, y + dy, 20);


					// The last element of the view, so its width is not added to x.
					GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);


				}
			} else {
				// Flask comparison: a header row, a gem row checked against getUpgradeCost, a stat
				// row checked against getUpgradeLevel, then a bevel with HP and MP rows that show
				// flask's value and replacement's.
				ItemSlot flask = (ItemSlot)item;
				ItemSlot replacement = (ItemSlot)compareItem;

				if (flask != null && replacement != null) {

					int dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					int x = ox + 4 + 2;
					int y = (oy + contentTop);

					x += GameUtil.drawImageWidth(g, Game.getImage(36), x, y + dy, 20);

					x += 2;

					GameUtil.drawImageWidth(g, Game.getImage(29), x, y + dy, 20);


					y += lineHeight;

					// The gem row uses IconCell cell (1, 2), where the record cost row uses (1,
					// 1).
					IconCell.drawCellAt(g, 1, 2, ox + 4 + 2, y + (lineHeight - 14 >> 1), 20);


					x = ox + 4 + 2 + 16;
					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					// The gems are compared against getUpgradeCost, and the player's stat 0 against getUpgradeLevel
					// below, with the same below/met glyph rule.
					if (Game.instance.getGems() < flask.getUpgradeCost()) {
						x += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x, y + dy, 20);
					} else {
						x += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x, y + dy, 20);
					}


					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, y + dy, 20);

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, flask.getUpgradeCost(), x, y + dy, 20);


					y += lineHeight;

					dy = lineHeight - Game.getImage(19).getHeight() >> 1;

					// x becomes the left edge plus the width of icon 19, then 2 pixels are added.
					x = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(19), ox + 4 + 2, y + dy, 20);


					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					if (Game.instance.player.getStat(0) < flask.getUpgradeLevel()) {
						x += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x, y + dy, 20);
					} else {
						x += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x, y + dy, 20);
					}


					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, y + dy, 20);

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, flask.getUpgradeLevel(), x, y + dy, 20);


					y += lineHeight;
					// The bevel starts under the stat row; only the two compared rows are inside
					// it.
					GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, y, width - 4, ((oy + contentHeight) + headerHeight) - y - 2);

					dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(34), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, flask.getHpPercent(), x, y + dy, 20);


					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);

					// Icon 35 is placed between flask's value and replacement's, which is drawn in
					// titleImage glyphs.
					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x += GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, replacement.getHpPercent(), x, y + dy, 20);


					// The replacement's frame 20 ends the row, so x is not advanced.
					GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);



					y += lineHeight;

					dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(41), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, flask.getMpPercent(), x, y + dy, 20);


					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);


					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x += GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, replacement.getMpPercent(), x, y + dy, 20);


					GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);

				}
			}
		} else if (contentMode == MODE_TILE) {

			if (this.compareItem == null) {
				// The single tile view has three rows: getRow after icons 33 and 34, getType after
				// icons 33 and 16, and getDirection after icons 37 and 17.
				TileObject tile = (TileObject)item;

				if (tile != null) {

					int dy = Game.getImage(36).getHeight();
					int x = ox + 4 + 2;
					int y = (oy + contentTop);

					// The bevel runs from contentTop to 2 pixels above the box bottom.
					GameUtil.drawBevelRect(g, 9226386, x - 4, y, width - 4, ((oy + contentHeight) + headerHeight - y) - 2);

					dy = lineHeight - Game.getImage(33).getHeight() >> 1;

					x += GameUtil.drawImageWidth(g, Game.getImage(33), x, y + dy, 20);
					x += 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(34), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getRow(), x, y + dy, 20);


					// Only the getRow value is followed by frame 20; the type and direction values
					// have no frame.
					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);


					y += lineHeight;

					dy = lineHeight - Game.getImage(33).getHeight() >> 1;
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(33), x, y + dy, 20);
					x += 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(16), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getType(), x, y + dy, 20);


					y += lineHeight;

					// the icons of this row keep the number offset of the row above
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(37), x, y + dy, 20);
					x += 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(17), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;
					// The direction number is offset by titleImage height even though its glyphs
					// come from bgImage.
					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getDirection(), x, y + dy, 20);


				}
			} else {
				// Tile comparison uses the flask comparison layout: gems against getCol, stat 0
				// against getStatus, then three bevelled rows pairing tile's getRow, getType and
				// getDirection with replacement's.
				TileObject tile = (TileObject)item;
				TileObject replacement = (TileObject)compareItem;

				if (tile != null && replacement != null) {

					int dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					int x = ox + 4 + 2;
					int y = (oy + contentTop);

					x += GameUtil.drawImageWidth(g, Game.getImage(36), x, y + dy, 20);

					x += 2;

					GameUtil.drawImageWidth(g, Game.getImage(29), x, y + dy, 20);


					y += lineHeight;

					// Same IconCell cell (1, 2) as the flask gem row.
					IconCell.drawCellAt(g, 1, 2, ox + 4 + 2, y + (lineHeight - 14 >> 1), 20);


					x = ox + 4 + 2 + 16;
					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					// The tile object's required level and required cards use the same below/met
					// glyph rule as flasks.
					if (Game.instance.getGems() < tile.getCol()) {
						x += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x, y + dy, 20);
					} else {
						x += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x, y + dy, 20);
					}


					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, y + dy, 20);

					// getCol is drawn as the right-hand number of the gem row, after frame 14.
					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getCol(), x, y + dy, 20);


					y += lineHeight;

					dy = lineHeight - Game.getImage(19).getHeight() >> 1;

					x = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(19), ox + 4 + 2, y + dy, 20);


					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					if (Game.instance.player.getStat(0) < tile.getStatus()) {
						x += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x, y + dy, 20);
					} else {
						x += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x, y + dy, 20);
					}


					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x, y + dy, 20);

					// getStatus is drawn as the right-hand number of the stat row, after frame 14.
					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getStatus(), x, y + dy, 20);


					y += lineHeight;
					// The bevel encloses the last three rows, from this y down to 2 pixels above
					// the box bottom.
					GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, y, width - 4, ((oy + contentHeight) + headerHeight) - y - 2);

					dy = lineHeight - Game.getImage(33).getHeight() >> 1;
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(33), x, y + dy, 20);
					x += 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(34), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getRow(), x, y + dy, 20);

					x += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);

					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x += GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, replacement.getRow(), x, y + dy, 20);

					// The replacement's row value ends with frame 20 in titleImage glyphs,
					// matching tile's own value.
					GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 20, x, y + dy, 20);


					y += lineHeight;

					dy = lineHeight - Game.getImage(33).getHeight() >> 1;
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(33), x, y + dy, 20);
					x += 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(16), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getType(), x, y + dy, 20);

					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x += GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;

					// The replacement's type is the last element of its row, so x is not advanced.
					GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, replacement.getType(), x, y + dy, 20);


					y += lineHeight;

					// the icons of this row keep the number offset of the row above
					x = ox + 4 + 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(37), x, y + dy, 20);
					x += 2;

					x += GameUtil.drawImageWidth(g, Game.getImage(17), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;

					x += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, tile.getDirection(), x, y + dy, 20);

					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x += GameUtil.drawImageWidth(g, Game.getImage(35), x, y + dy, 20);
					x += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;

					// The replacement's direction, in titleImage glyphs, ends the last row.
					GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, replacement.getDirection(), x, y + dy, 20);

				}
			}

		}

		// The header box is drawn after the content, 1 pixel inside the box edge and across the
		// header's height.
		FramedWidget.paintBox(g, 9226386, ox + 1, oy + 1, width - 2, headerHeight - 2);


		// Centers the title: in a 220-wide box a 100-pixel title gives dx 60.
		int dx = width - GameUtil.font.stringWidth(title) >> 1;
		// Centers the text vertically in the header: a 12-pixel font in a 20-pixel header gives dy
		// 4.
		int dy = headerHeight - GameUtil.fontHeight >> 1;

		// The two button palette colors serve as the outline color and the text color.
		GameUtil.drawOutlinedText(g, Palette.paletteButton[0], Palette.paletteButton[1], title, ox + dx, oy + dy, 20);

		FramedWidget.paintDefaultFrame(g, ox, oy, width, headerHeight);

		// Frame decoration from the parent widget, covering the header area.
		paintFrameImage(g, ox, oy, width, headerHeight);


		// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so soft-key icons 4 and 2 hang from the
		// box's bottom-left and bottom-right corners at oy + height.
		Scene.drawSoftKeyIcon(g, 4, ox, oy + height, 36);

		Scene.drawSoftKeyIcon(g, 2, ox + width, oy + height, 40);

	}

	/**
	 * Only value and the offsets are used; the icon width is always taken from image 5, so icons
	 * of other widths at effect types 0x0B and 0x0C still share image 5's spacing.
	 */
	private static void drawValue(Graphics g, byte value, int ox, int oy, int dy, int unused, boolean ignored) {

		// Skips image 5's width plus 2, then draws frame 12 followed by the value; both are drawn
		// at oy + dy, so dy is the only vertical centering.
		ox += Game.getImage(5).getWidth() + 2;

		ox += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 12, ox, oy + dy, 20);


		// The value is a byte, so it ranges from -128 to 127; the call's return width is not used
		// because the row ends here.
		GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, value, ox, oy + dy, 20);


	}

	/**
	 * Draws self's effect amount, icon 35, then the reference's in titleImage glyphs on one line
	 * starting at ox.
	 */
	private void drawPairRow(RecordItem self, RecordItem reference, Graphics g, int ox, int oy) {
		// Effect amounts use bgImage glyphs and are centered in lineHeight by that strip's height;
		// icon 35 is centered by its own height.
		int dy = Game.getImage(5).getHeight();
		dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


		ox += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, self.getEffectAmount(), ox, oy + dy, 20);


		ox += 2;
		dy = lineHeight - Game.getImage(35).getHeight() >> 1;

		GameUtil.drawImageWidth(g, Game.getImage(35), ox, oy + dy, 20);


		// x is moved past icon 35 by its width plus 2, instead of by a returned width.
		ox += Game.getImage(35).getWidth() + 2;
		dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


		GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, reference.getEffectAmount(), ox, oy + dy, 20);


	}

	/**
	 * Calls the parent's hide first, then drops the items, requirement arrays and title. After
	 * this, render would pass a null title to stringWidth, so the box must not be drawn again.
	 */
	public final void hide() {
		super.hide();

		item = null;
		compareItem = null;
		ingredients = null;
		neededCounts = null;
		ownedCounts = null;
		title = null;
	}
}
