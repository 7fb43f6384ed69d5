package unnamed;

import game.GameScreen;
import javax.microedition.lcdui.Graphics;

public final class InfoBox extends FramedWidget {
	private String
		title = TextTable.getText(12);

	private Item2
		item,
		compareItem;

	private LabeledItem[] rows;
	private short[] targets;
	private short[] values2;

	/**
	 * The header is one font line plus 8 pixels of padding; contentHeight is set per item kind in
	 * the constructor.
	 */
	private int headerHeight = GameUtil.fontHeight + 8, contentHeight;

	private int lineHeight,
				mode3 = -1, unusedFlag = 0,
				MODE_UNIT = 1, MODE_TRAIT = 2;

	private int contentTop;

	public InfoBox(Item2 item, Item2 compareItem) {
		this.item = item;
		this.compareItem = compareItem;

		// Content starts 2 pixels below the header so the bevel under the header stays visible.
		contentTop = headerHeight + 2;

		// With a null item the box keeps zero content height and the default title; mode3 stays -1,
		// so render draws nothing in the content.
		if (this.item == null) return;

		// the box is sized to the item kind and centered in the frame
 		if (this.compareItem == null) {
			GameUtil.buffer.delete(0, GameUtil.buffer.length());
			GameUtil.buffer.append(this.item.getName());
			GameUtil.buffer.append(" ");
			GameUtil.buffer.append(TextTable.getText(13));
			title = GameUtil.buffer.toString();

			if (this.item instanceof RecordItem) {
				mode3 = 0x0;

				// Record lines are at least 14 pixels tall so the 14-pixel icon cells fit, plus 2
				// pixels spacing.
				lineHeight = Math.max(14, GameUtil.fontHeight) + 2;
				contentHeight = (lineHeight << 1) + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			} else if (this.item instanceof ItemSlot) {
				mode3 = MODE_UNIT;

				// Unit and trait lines use a fixed 18-pixel height instead of the font height.
				lineHeight = 18;
				contentHeight = (lineHeight << 1) + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			} else if (this.item instanceof TileObject) {
				mode3 = MODE_TRAIT;

				lineHeight = 18;
				contentHeight = (lineHeight << 2) + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			}
		} else {

			// Both items must be the same kind; for mixed kinds mode3 stays -1 and the sizes stay
			// unset, so render draws nothing in the content.
			if ((this.compareItem instanceof RecordItem) && (this.item instanceof RecordItem)) {
				mode3 = 0x0;

				// Only item's requirement entries are listed; compareItem supplies just the
				// right-hand values in render.
				RecordItem cmp = (RecordItem)this.item;

				lineHeight = Math.max(14, GameUtil.fontHeight) + 2;

				short[][] requirements = cmp.getIngredients();

				rows = new LabeledItem[requirements.length];

				targets = new short[requirements.length];
				values2 = new short[requirements.length];

				for (int i = 0; i < requirements.length; i++) {
					Item2 element = GameResources.resolveObject(requirements[i][0]);
					// A null resolved entry leaves rows[i] null, and render calls rows[i].draw
					// for every index, so every requirement id must resolve to a LabeledItem.
					if (element != null) {
						rows[i] = (LabeledItem)element;
						targets[i] = requirements[i][1];

						// The player's count is taken once here, so the box shows the count from
						// when it was opened, not a live value.
						values2[i] = (short)Game.instance.countOf(element);
					}
				}

				int totalRows = rows.length + 1;

				// Effect types 0x42..0x44 get one extra row below the requirement list, other types
				// none; this must match the rows render draws after the bevel line for the same
				// types.
				if ((cmp.getEffectType() >= 0x42 && (cmp.getEffectType() <= 0x44))) {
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
				mode3 = MODE_UNIT;

				lineHeight = 18;
				// Comparing units shows five lines: header, two requirement lines and two compared
				// values.
				contentHeight = lineHeight * 5 + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			} else if ((this.compareItem instanceof TileObject) && (this.item instanceof TileObject)) {
				mode3 = MODE_TRAIT;

				lineHeight = 18;
				// Comparing tile objects shows six lines: header, two requirement lines and three
				// compared values.
				contentHeight = lineHeight * 6 + 8 + GameResources.leftImage.getHeight();

				width = GameScreen.frameWidth - 20;
				height = headerHeight + contentHeight;

				posX = GameScreen.frameX + ((GameScreen.frameWidth - width) >> 1);
				posY = GameScreen.frameY + ((GameScreen.frameHeight - height) >> 1);

			}
		}
	}

	/**
	 * Key index -7 sets mode 1 and -6 sets mode 0; any other key is not consumed, so the caller
	 * may handle it.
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
	 * Order matters: body bevel and fill first, then the content, then the header box, title and
	 * frame drawn last so they overlap the content edge.
	 */
	public final void render(Graphics g, int ox, int oy) {
		FramedWidget.paintBevel(g, Palette.paletteBorder, ox, (oy + headerHeight), width, (height - headerHeight));

		GameUtil.fillRectColor(g, 16449448, ox + 2, (oy + headerHeight) + 2, width - 4, (height - headerHeight) - 4);

		if (mode3 == 0x0) {

			if (compareItem == null) {
				RecordItem record = (RecordItem)item;

				// The bevel spans from contentTop to 2 pixels above the bottom of the box, given
				// in box-relative height.
				GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, oy + contentTop, width - 4, ((oy + contentHeight) + headerHeight - (oy + contentTop)) - 2);

				// Centers the number glyph strip vertically against the effect 0x0A icon; the same
				// offset is reused for the 0x0B and 0x0C icons.
				int yOffset = (Game.getImage(5).getHeight() - GameResources.bgImage.getHeight()) >> 1;

				switch(record.getEffectType()) {
					case 0x0A:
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
							// Note that >> binds weaker than -, so this is (lineHeight -
							// iconHeight) / 2, the vertical centering offset used throughout.
							int rowHeightHalf = lineHeight - Game.getImage(42).getHeight() >> 1;
							int x1 = ox + 4 + 2;
							int y1 = oy + contentTop;

							GameUtil.drawImageWidth(g, Game.getImage(42), x1, y1 + rowHeightHalf, 20);

							y1 += Game.getImage(42).getHeight() + 2;

							int row2Offset = (lineHeight - GameResources.bgImage.getHeight()) >> 1;

							// The effect amount is shown as tens and units, with the units part and
							// its separator frame left out when it is zero. Example: 35 shows 3,
							// frame 15, 5; 30 shows only 3.
							int pairA = record.getEffectAmount() / 10;
							int pairB = record.getEffectAmount() % 10;

							x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, pairA, x1, y1 + row2Offset, 20);

							if (pairB != 0) {
								x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 15, x1, y1 + row2Offset, 20);
								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, pairB, x1, y1 + row2Offset, 20);
							}

							x1 += 2;

							GameUtil.drawImageWidth(g, Game.getImage(43), x1, y1 + ((lineHeight - Game.getImage(43).getHeight()) >> 1), 20);
						break;

					case 0x43:
							x1 = ox + 4 + 2;
							y1 = (oy + contentTop);

							int rh = lineHeight - Game.getImage(16).getHeight() >> 1;

							x1 += GameUtil.drawImageWidth(g, Game.getImage(16), x1, y1 + rh, 20);

							x1 += GameUtil.drawImageWidth(g, Game.getImage(44), x1, y1 + rh, 20);
							x1 += 2;

							rh = lineHeight - GameResources.bgImage.getHeight() >> 1;

							x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, record.getEffectAmount(), x1, y1 + rh, 20);

							y1 = (oy + contentTop) + lineHeight;
							rh = lineHeight - Game.getImage(46).getHeight() >> 1;

							x1 = ox + 4 + 2;
							x1 += GameUtil.drawImageWidth(g, Game.getImage(46), x1, y1 + rh, 20);

							rh = lineHeight - GameResources.bgImage.getHeight() >> 1;

							x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x1, y1 + rh, 20);
							x1 += 2;

							rh = lineHeight - Game.getImage(43).getHeight() >> 1;

							x1 += GameUtil.drawImageWidth(g, Game.getImage(43), x1, y1 + rh, 20);


							rh = lineHeight - Game.getImage(47).getHeight() >> 1;

							x1 += GameUtil.drawImageWidth(g, Game.getImage(47), x1, y1 + rh, 20);


							rh = lineHeight - GameResources.bgImage.getHeight() >> 1;

							x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x1, y1 + rh, 20);


							x1 += 2;

							rh = lineHeight - Game.getImage(48).getHeight() >> 1;
							x1 += GameUtil.drawImageWidth(g, Game.getImage(48), x1, y1 + rh, 20);


							rh = lineHeight - Game.getImage(16).getHeight() >> 1;

							GameUtil.drawImageWidth(g, Game.getImage(16), x1, y1 + rh, 20);
						break;
					case 0x44:
							rh = lineHeight - Game.getImage(17).getHeight() >> 1;

							GameUtil.drawImageWidth(g, Game.getImage(17), ox + 4 + 2, (oy + contentTop) + rh, 20);


							x1 = ox + 4 + 2 + Game.getImage(17).getWidth();

							x1 += GameUtil.drawImageWidth(g, Game.getImage(44), x1, (oy + contentTop) + rh, 20);

							rh = lineHeight - GameResources.bgImage.getHeight() >> 1;

							x1 += 2;

							x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, record.getEffectAmount(), x1, (oy + contentTop) + rh, 20);


							y1 = (oy + contentTop) + lineHeight;


							rh = lineHeight - Game.getImage(46).getHeight() >> 1;


							x1 = ox + 4 + 2;


							x1 += GameUtil.drawImageWidth(g, Game.getImage(46), x1, y1 + rh, 20);


							rh = lineHeight - GameResources.bgImage.getHeight() >> 1;


							x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 2, x1, y1 + rh, 20);


							x1 += 2;


							rh = lineHeight - Game.getImage(43).getHeight() >> 1;


							x1 += GameUtil.drawImageWidth(g, Game.getImage(43), x1, y1 + rh, 20);

							rh = lineHeight - Game.getImage(47).getHeight() >> 1;


							x1 += GameUtil.drawImageWidth(g, Game.getImage(47), x1, y1 + rh, 20);


							rh = lineHeight - GameResources.bgImage.getHeight() >> 1;


							x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x1, y1 + rh, 20);


							x1 += 2;


							rh = lineHeight - Game.getImage(48).getHeight() >> 1;


							x1 += GameUtil.drawImageWidth(g, Game.getImage(48), x1, y1 + rh, 20);


							rh = lineHeight - Game.getImage(17).getHeight() >> 1;


							GameUtil.drawImageWidth(g, Game.getImage(17), x1, y1 + rh, 20);


						break;
				}
			} else {
				RecordItem rc = (RecordItem)item;
				RecordItem other = (RecordItem)compareItem;

				// rows is only built when both items were RecordItems in the constructor; this
				// guard skips drawing otherwise.
				if (rc != null && other != null && rows != null) {

					int rowHeightHalf = lineHeight - Game.getImage(36).getHeight() >> 1;
					int x1 = ox + 4 + 2;
					int y1 = (oy + contentTop) + 4;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(36), x1, y1 + rowHeightHalf, 20);
					x1 += 2;

					GameUtil.drawImageWidth(g, Game.getImage(29), x1, y1 + rowHeightHalf, 20);


					y1 = y1 + lineHeight;

					IconCell.drawCellAt(g, 1, 1, ox + 4 + 2, y1 + (lineHeight - 14 >> 1), 20);


					x1 = ox + 4 + 2 + 16;

					int dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					// The player's value is drawn with iconImage glyphs when below the required
					// kind and with buttonImage glyphs once it is met.
					if (Game.instance.getGold() < rc.getCost()) {
						x1 += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.getGold(), x1, y1 + dy, 20);
					} else {
						x1 += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.getGold(), x1, y1 + dy, 20);
					}


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x1, y1 + dy, 20);

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getCost(), x1, y1 + dy, 20);


					int i = 0;

					for ( ; i < rows.length; i++) {
						y1 += lineHeight;

						x1 = ox + 4 + 2;
						dy = lineHeight - 14 >> 1;

						rows[i].draw(g, ox + 4 + 2, y1 + dy, 20);

						x1 += 16;
						rowHeightHalf = lineHeight - GameUtil.fontHeight >> 1;

						GameUtil.drawColoredText(g, 4746854, rows[i].getName(), x1, y1 + rowHeightHalf, 20);

						dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

						x1 += GameUtil.font.stringWidth(rows[i].getName()) + 2;

						// Each requirement count uses the same coloring rule: iconImage while
						// below its target, buttonImage once reached.
						if (values2[i] < targets[i]) {
							x1 += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, values2[i], x1, y1 + dy, 20);
						} else {
							x1 += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, values2[i], x1, y1 + dy, 20);
						}


						x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x1, y1 + dy, 20);

						x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, targets[i], x1, y1 + dy, 20);

					}

					// The lower bevel starts right after the last requirement row and runs to 2
					// pixels above the box bottom.
					y1 += lineHeight;
					GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, y1, width - 4, ((oy + contentHeight) + headerHeight) - y1 - 2);

					switch(rc.getEffectType()) {
						case 0x0A:
								dy = lineHeight - Game.getImage(5).getHeight() >> 1;
								x1 = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(5), x1, y1 + dy, 20);
								x1 += Game.getImage(5).getWidth() + 2;

								drawPairRow(rc, other, g, x1, y1);
							break;
						case 0x0B:
								dy = lineHeight - Game.getImage(6).getHeight() >> 1;
								x1 = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(6), x1, y1 + dy, 20);
								x1 += Game.getImage(6).getWidth() + 2;

								drawPairRow(rc, other, g, x1, y1);
							break;
						case 0x0C:
								dy = lineHeight - Game.getImage(7).getHeight() >> 1;
								x1 = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(7), x1, y1 + dy, 20);
								x1 += Game.getImage(7).getWidth() + 2;

								drawPairRow(rc, other, g, x1, y1);
							break;
						case 0x42:
								dy = lineHeight - Game.getImage(42).getHeight() >> 1;

								x1 = ox + 4 + 2;

								GameUtil.drawImageWidth(g, Game.getImage(42), x1, y1 + dy, 20);


								y1 += lineHeight;
								x1 = ox + 4 + 2;

								dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


								int pairA = rc.getEffectAmount() / 10;
								int pairB = rc.getEffectAmount() % 10;


								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, pairA, x1, y1 + dy, 20);

								if (pairB != 0) {
									x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 15, x1, y1 + dy, 20);

									x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, pairB, x1, y1 + dy, 20);

								}


								x1 += 2;

								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								x1 += GameUtil.drawImageWidth(g, Game.getImage(43), x1, y1 + dy, 20);

								x1 += 2;

								dy = lineHeight - Game.getImage(35).getHeight() >> 1;

								x1 += GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);


								x1 += 2;

								// The offset is computed from buttonImage height but the compared
								// number is drawn with titleImage glyphs.
								dy = lineHeight - GameResources.buttonImage.getHeight() >> 1;


								// The compared item's effect amount is split into tens and units the same
								// way as the item's own value above.
								pairA = other.getEffectAmount() / 10;
								int _pairB = other.getEffectAmount() % 10;


								x1 += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, pairA, x1, y1 + dy, 20);
								if (_pairB != 0) {
									x1 += GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 15, x1, y1 + dy, 20);

									x1 += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, _pairB, x1, y1 + dy, 20);

								}


								x1 += 2;

								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								GameUtil.drawImageWidth(g, Game.getImage(43), x1, y1 + dy, 20);
							break;

						case 0x43:
								dy = lineHeight - Game.getImage(16).getHeight() >> 1;
								x1 = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(16), ox + 4 + 2, y1 + dy, 20);
								x1 += GameUtil.drawImageWidth(g, Game.getImage(44), x1, y1 + dy, 20);
								x1 += 2;
								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getEffectAmount(), x1, y1 + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);
								x1 += 2;
								dy = lineHeight - Game.getImage(35).getHeight() >> 1;
								x1 += GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);
								x1 += 2;
								x1 += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, other.getEffectAmount(), x1, (y1 + (lineHeight - GameResources.titleImage.getHeight() >> 1)), 20);
								x1 += 2;
								GameUtil.drawImageWidth(g, Game.getImage(45), x1, (y1 + (lineHeight - Game.getImage(45).getHeight() >> 1)), 20);
								y1 += lineHeight;
								dy = lineHeight - Game.getImage(46).getHeight() >> 1;
								x1 = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(46), ox + 4 + 2, y1 + dy, 20);
								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x1, y1 + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);
								x1 += 2;
								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								x1 += GameUtil.drawImageWidth(g, Game.getImage(43), x1, y1 + dy, 20);
								dy = lineHeight - Game.getImage(47).getHeight() >> 1;

								x1 += GameUtil.drawImageWidth(g, Game.getImage(47), x1, y1 + dy, 20);


								dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x1, y1 + dy, 20);


								x1 += 2;

								dy = lineHeight - Game.getImage(48).getHeight() >> 1;
								x1 += GameUtil.drawImageWidth(g, Game.getImage(48), x1, y1 + dy, 20);

								dy = lineHeight - Game.getImage(16).getHeight() >> 1;

								GameUtil.drawImageWidth(g, Game.getImage(16), x1, y1 + dy, 20);

							break;

						case 0x44:
								dy = lineHeight - Game.getImage(17).getHeight() >> 1;

								GameUtil.drawImageWidth(g, Game.getImage(17), ox + 4 + 2, y1 + dy, 20);


								x1 = ox + 4 + 2 + Game.getImage(17).getWidth();

								x1 += GameUtil.drawImageWidth(g, Game.getImage(44), x1, y1 + dy, 20);

								x1 += 2;

								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getEffectAmount(), x1, y1 + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);


								x1 += 2;

								dy = lineHeight - Game.getImage(35).getHeight() >> 1;
								GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);


								x1 += Game.getImage(35).getWidth() + 2;

								// Centered by bgImage height although drawn with titleImage
								// glyphs.
								x1 += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, other.getEffectAmount(), x1, y1 + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);


								x1 += 2;

								GameUtil.drawImageWidth(g, Game.getImage(45), x1, y1 + (lineHeight - Game.getImage(45).getHeight() >> 1), 20);

								y1 += lineHeight;
								dy = lineHeight - Game.getImage(46).getHeight() >> 1;

								x1 = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(46), ox + 4 + 2, y1 + dy, 20);

								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 2, x1, y1 + (lineHeight - GameResources.bgImage.getHeight() >> 1), 20);


								x1 += 2;

								dy = lineHeight - Game.getImage(43).getHeight() >> 1;
								x1 += GameUtil.drawImageWidth(g, Game.getImage(43), x1, y1 + dy, 20);

								dy = lineHeight - Game.getImage(47).getHeight() >> 1;

								x1 += GameUtil.drawImageWidth(g, Game.getImage(47), x1, y1 + dy, 20);


								dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
								x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, 1, x1, y1 + dy, 20);


								x1 += 2;

								dy = lineHeight - Game.getImage(48).getHeight() >> 1;
								x1 += GameUtil.drawImageWidth(g, Game.getImage(48), x1, y1 + dy, 20);

								dy = lineHeight - Game.getImage(17).getHeight() >> 1;

								GameUtil.drawImageWidth(g, Game.getImage(17), x1, y1 + dy, 20);

							break;
					}

				}
			}
		} else if (mode3 == MODE_UNIT) {

			if (compareItem == null) {
				ItemSlot unit = (ItemSlot)item;

				if (unit != null) {

					// This first value is overwritten before use; only the recomputed offset below
					// matters.
					int dy = Game.getImage(36).getHeight();
					int x1 = ox + 4 + 2;
					int y1 = (oy + contentTop);

					GameUtil.drawBevelRect(g, 9226386, x1 - 4, y1, width - 4, ((oy + contentHeight) + headerHeight - y1) - 2);

					// Centered by icon 36's height though icon 34 is drawn.
					dy = lineHeight - Game.getImage(36).getHeight() >> 1;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(34), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unit.getHpPercent(), x1, y1 + dy, 20);


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);


					y1 += lineHeight;

					dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(41), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unit.getMpPercent(), x1, y1 + dy, 20);


					GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);


				}
			} else {
				ItemSlot unitDef = (ItemSlot)item;
				ItemSlot unit = (ItemSlot)compareItem;

				if (unitDef != null && unit != null) {

					int dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					int x1 = ox + 4 + 2;
					int y1 = (oy + contentTop);

					x1 += GameUtil.drawImageWidth(g, Game.getImage(36), x1, y1 + dy, 20);

					x1 += 2;

					GameUtil.drawImageWidth(g, Game.getImage(29), x1, y1 + dy, 20);


					y1 += lineHeight;

					IconCell.drawCellAt(g, 1, 2, ox + 4 + 2, y1 + (lineHeight - 14 >> 1), 20);


					x1 = ox + 4 + 2 + 16;
					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					// The gems are compared against getUpgradeCost, and the player's stat 0 against getUpgradeLevel
					// below, with the same below/met glyph rule.
					if (Game.instance.getGems() < unitDef.getUpgradeCost()) {
						x1 += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x1, y1 + dy, 20);
					} else {
						x1 += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x1, y1 + dy, 20);
					}


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x1, y1 + dy, 20);

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unitDef.getUpgradeCost(), x1, y1 + dy, 20);


					y1 += lineHeight;

					dy = lineHeight - Game.getImage(19).getHeight() >> 1;

					x1 = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(19), ox + 4 + 2, y1 + dy, 20);


					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					if (Game.instance.player.getStat(0) < unitDef.getUpgradeLevel()) {
						x1 += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x1, y1 + dy, 20);
					} else {
						x1 += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x1, y1 + dy, 20);
					}


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x1, y1 + dy, 20);

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unitDef.getUpgradeLevel(), x1, y1 + dy, 20);


					y1 += lineHeight;
					GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, y1, width - 4, ((oy + contentHeight) + headerHeight) - y1 - 2);

					dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(34), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unitDef.getHpPercent(), x1, y1 + dy, 20);


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);

					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					// Compared values use titleImage glyphs and follow icon 35, matching the
					// record comparison layout.
					x1 += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, unit.getHpPercent(), x1, y1 + dy, 20);


					GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);



					y1 += lineHeight;

					dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(41), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unitDef.getMpPercent(), x1, y1 + dy, 20);


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);


					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x1 += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, unit.getMpPercent(), x1, y1 + dy, 20);


					GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);

				}
			}
		} else if (mode3 == MODE_TRAIT) {

			if (this.compareItem == null) {
				TileObject unit = (TileObject)item;

				if (unit != null) {

					int dy = Game.getImage(36).getHeight();
					int x1 = ox + 4 + 2;
					int y1 = (oy + contentTop);

					GameUtil.drawBevelRect(g, 9226386, x1 - 4, y1, width - 4, ((oy + contentHeight) + headerHeight - y1) - 2);

					// The offset from icon 33 is also used for the icon drawn right after it on
					// the same line.
					dy = lineHeight - Game.getImage(33).getHeight() >> 1;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(33), x1, y1 + dy, 20);
					x1 += 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(34), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unit.getRow(), x1, y1 + dy, 20);


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);


					y1 += lineHeight;

					dy = lineHeight - Game.getImage(33).getHeight() >> 1;
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(33), x1, y1 + dy, 20);
					x1 += 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(16), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;
					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unit.getType(), x1, y1 + dy, 20);


					y1 += lineHeight;

					// the icons of this row keep the number offset of the row above
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(37), x1, y1 + dy, 20);
					x1 += 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(17), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;
					// The offset is taken from titleImage height, but the number is drawn with
					// bgImage glyphs.
					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, unit.getDirection(), x1, y1 + dy, 20);


				}
			} else {
				TileObject rc = (TileObject)item;
				TileObject other = (TileObject)compareItem;

				if (rc != null && other != null) {

					int dy = lineHeight - Game.getImage(36).getHeight() >> 1;
					int x1 = ox + 4 + 2;
					int y1 = (oy + contentTop);

					x1 += GameUtil.drawImageWidth(g, Game.getImage(36), x1, y1 + dy, 20);

					x1 += 2;

					GameUtil.drawImageWidth(g, Game.getImage(29), x1, y1 + dy, 20);


					y1 += lineHeight;

					IconCell.drawCellAt(g, 1, 2, ox + 4 + 2, y1 + (lineHeight - 14 >> 1), 20);


					x1 = ox + 4 + 2 + 16;
					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					// The tile object's required level and required cards use the same below/met
					// glyph rule as units.
					if (Game.instance.getGems() < rc.getCol()) {
						x1 += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x1, y1 + dy, 20);
					} else {
						x1 += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.getGems(), x1, y1 + dy, 20);
					}


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x1, y1 + dy, 20);

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getCol(), x1, y1 + dy, 20);


					y1 += lineHeight;

					dy = lineHeight - Game.getImage(19).getHeight() >> 1;

					x1 = ox + 4 + 2 + GameUtil.drawImageWidth(g, Game.getImage(19), ox + 4 + 2, y1 + dy, 20);


					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					if (Game.instance.player.getStat(0) < rc.getStatus()) {
						x1 += GameUtil.drawNumber(g, GameResources.iconImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x1, y1 + dy, 20);
					} else {
						x1 += GameUtil.drawNumber(g, GameResources.buttonImage, GameResources.bgGlyphWidth, Game.instance.player.getStat(0), x1, y1 + dy, 20);
					}


					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 14, x1, y1 + dy, 20);

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getStatus(), x1, y1 + dy, 20);


					y1 += lineHeight;
					GameUtil.drawBevelRect(g, 9226386, ox + 4 + 2 - 4, y1, width - 4, ((oy + contentHeight) + headerHeight) - y1 - 2);

					dy = lineHeight - Game.getImage(33).getHeight() >> 1;
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(33), x1, y1 + dy, 20);
					x1 += 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(34), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getRow(), x1, y1 + dy, 20);

					x1 += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);

					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x1 += GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, other.getRow(), x1, y1 + dy, 20);

					GameUtil.drawFrame(g, GameResources.titleImage, GameResources.bgGlyphWidth, 20, x1, y1 + dy, 20);


					y1 += lineHeight;

					dy = lineHeight - Game.getImage(33).getHeight() >> 1;
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(33), x1, y1 + dy, 20);
					x1 += 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(16), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.bgImage.getHeight() >> 1;

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getType(), x1, y1 + dy, 20);

					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;

					GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, other.getType(), x1, y1 + dy, 20);


					y1 += lineHeight;

					// the icons of this row keep the number offset of the row above
					x1 = ox + 4 + 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(37), x1, y1 + dy, 20);
					x1 += 2;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(17), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;

					x1 += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, rc.getDirection(), x1, y1 + dy, 20);

					dy = lineHeight - Game.getImage(35).getHeight() >> 1;

					x1 += GameUtil.drawImageWidth(g, Game.getImage(35), x1, y1 + dy, 20);
					x1 += 2;

					dy = lineHeight - GameResources.titleImage.getHeight() >> 1;

					GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, other.getDirection(), x1, y1 + dy, 20);

				}
			}

		}

		FramedWidget.paintBox(g, 9226386, ox + 1, oy + 1, width - 2, headerHeight - 2);


		// Title is centered horizontally in the header; a title wider than the box gives a
		// negative offset and is drawn starting left of the box.
		int dx = width - GameUtil.font.stringWidth(title) >> 1;
		int dy = headerHeight - GameUtil.fontHeight >> 1;

		GameUtil.drawOutlinedText(g, Palette.paletteButton[0], Palette.paletteButton[1], title, ox + dx, oy + dy, 20);

		FramedWidget.paintDefaultFrame(g, ox, oy, width, headerHeight);

		paintFrameImage(g, ox, oy, width, headerHeight);


		// The two corner icons sit on the bottom edge, anchored with 36 on the left and 40 on the
		// right.
		Scene.drawSoftKeyIcon(g, 4, ox, oy + height, 36);

		Scene.drawSoftKeyIcon(g, 2, ox + width, oy + height, 40);

	}

	/**
	 * Only value and the offsets are used; the icon width is always taken from image 5, so icons
	 * of other widths at effect types 0x0B and 0x0C still share image 5's spacing.
	 */
	private static void drawValue(Graphics g, byte value, int ox, int oy, int dy, int unused, boolean ignored) {

		ox += Game.getImage(5).getWidth() + 2;

		// Frame 12 is drawn as a prefix before the number.
		ox += GameUtil.drawFrame(g, GameResources.bgImage, GameResources.bgGlyphWidth, 12, ox, oy + dy, 20);


		GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, value, ox, oy + dy, 20);


	}

	/**
	 * Draws self's effect amount, icon 35, then the reference's in titleImage glyphs on one line
	 * starting at ox.
	 */
	private void drawPairRow(RecordItem self, RecordItem reference, Graphics g, int ox, int oy) {
		// This first value is overwritten at once.
		int dy = Game.getImage(5).getHeight();
		dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


		ox += GameUtil.drawNumber(g, GameResources.bgImage, GameResources.bgGlyphWidth, self.getEffectAmount(), ox, oy + dy, 20);


		ox += 2;
		dy = lineHeight - Game.getImage(35).getHeight() >> 1;

		GameUtil.drawImageWidth(g, Game.getImage(35), ox, oy + dy, 20);


		ox += Game.getImage(35).getWidth() + 2;
		dy = lineHeight - GameResources.bgImage.getHeight() >> 1;


		GameUtil.drawNumber(g, GameResources.titleImage, GameResources.bgGlyphWidth, reference.getEffectAmount(), ox, oy + dy, 20);


	}

	/**
	 * Drops all references after the parent hides, so render must not be called again afterward:
	 * item is null and the title is null.
	 */
	public final void hide() {
		super.hide();

		item = null;
		compareItem = null;
		rows = null;
		targets = null;
		values2 = null;
		title = null;
	}
}
