/*
 * Base for framed dialog widgets, plus static painters for framed boxes. Subclasses implement
 * onKey; isDone feeds it one consumed key and the held key, then redraws, so repeated isDone calls
 * drive the dialog, and getMode reports how it ended. The border painters draw nested one-pixel
 * rectangles from a colour array, and some also stamp the shared frameImage at the four corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

public abstract class FramedWidget extends Scene implements Tables {
	public static Image frameImage = null;
	public static int frameMargin = 0;
	public static int frameBorder = 0;
	public int width = 0;
	public int height = 0;
	/**
	 * Starts at 1; BattleScreen treats 0 from getMode as the accepted choice.
	 */
	protected int mode = 1;

	public FramedWidget() {
		super(5);
	}

	public abstract boolean onKey(int keyCode, int heldKey);

	protected final void paintFrame(Graphics g) {
		paintFrame(g, posX, posY, width, height);
	}

	protected static void paintFrame(Graphics g, int x, int y, int width, int height) {
		paintBorder(g, Palette.paletteBorder, x, y, width, height);
	}

	/**
	 * Entry t of border draws the ring inset t pixels. drawRect covers width+1 by height+1, so
	 * width 10, height 8 and t = 1 give drawRect(x + 1, y + 1, 7, 5), one pixel inside the outer
	 * ring. Entries of -1 leave their ring undrawn.
	 */
	public static final void paintBorder(Graphics g, int[] border, int x, int y, int width, int height) {
		if (border != null) {
			for (int t = 0; t < border.length; t++) {
				if (border[t] != -1) {
					g.setColor(border[t]);
					g.drawRect(x + t, y + t, width - t * 2 - 1, height - 2 * (t + 1) + 1);
				}
			}
		}
		if (frameImage == null) {
			return;
		}
		// Anchors 20, 24, 40 and 36 are MIDP TOP|LEFT, TOP|RIGHT, BOTTOM|RIGHT and BOTTOM|LEFT, so
		// the one image lands inside each corner of the box, with a different transform per
		// corner.
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 0, x, y, 20);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 5, x + width, y, 24);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 3, x + width, y + height, 40);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 6, x, y + height, 36);
	}

	public static final void paintBorderImage(Graphics g, Image frameImage, int[] border, int x, int y, int width, int height) {
		if (frameImage == null) {
			return;
		}
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 0, x, y, 20);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 5, x + width, y, 24);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 3, x + width, y + height, 40);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 6, x, y + height, 36);
	}

	public static void paintInset(Graphics g, int x, int y, int width, int height) {
		paintInsetBorder(g, Palette.paletteBorder, x, y, width, height);
	}

	/**
	 * Like paintBorder but with no corner images, and every entry is drawn, -1 included.
	 */
	public static final void paintInsetBorder(Graphics g, int[] border, int x, int y, int width, int height) {
		if (border != null) {
			for (int i = 0; i < border.length; i++) {
				g.setColor(border[i]);
				g.drawRect(x + i, y + i, width - i * 2 - 1, height - 2 * (i + 1) + 1);
			}
		}
	}

	public static final void paintBox(Graphics g, int color, int x, int y, int width, int height) {
		GameUtil.fillRectColor(g, color, x, y, width, height);
	}

	/**
	 * Draws the rings from Palette.paletteText, skipping -1 entries, with no corner images.
	 */
	public static final void paintDefaultFrame(Graphics g, int x, int y, int width, int height) {
		if (Palette.paletteText != null) {
			for (int t = 0; t < Palette.paletteText.length; t++) {
				if (Palette.paletteText[t] != -1) {
					g.setColor(Palette.paletteText[t]);
					g.drawRect(x + t, y + t, width - t * 2 - 1, height - 2 * (t + 1) + 1);
				}
			}
		}
	}

	/**
	 * Entry 0 fills a box with its corners cut, using three overlapping rectangles; entry 1 fills
	 * the same shape one pixel smaller inside it. Later entries set the colour but draw nothing.
	 */
	public static final void paintBevel(Graphics g, int[] palette, int x, int y, int width, int height) {
		if (palette != null) {
			for (int t = 0; t < palette.length; t++) {
				g.setColor(palette[t]);
				if (t == 0) {
					g.fillRect(x + 2, y, width - 4, height);
					g.fillRect(x + 1, y + 1, width - 2, height - 2);
					g.fillRect(x, y + 2, width, height - 4);
				} else if (t == 1) {
					g.fillRect(x + 2, y + 1, width - 4, height - 2);
					g.fillRect(x + 1, y + 2, width - 2, height - 4);
				}
			}
		}
	}

	public static final void paintFrameImage(Graphics g, int x, int y, int width, int height) {
		if (frameImage == null) {
			return;
		}
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 0, x, y, 20);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 5, x + width, y, 24);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 3, x + width, y + height, 40);
		GameUtil.drawImageRegion(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 6, x, y + height, 36);
	}

	/**
	 * Consumes one key per call, so each call handles at most one press.
	 */
	public final boolean isDone() {
		boolean done = onKey(GameScreen.consumeKey(), GameScreen.getHeldKey());
		redraw();
		return done;
	}

	public final int getMode() {
		return mode;
	}
}
