/*
 * Sizes and centers a box from its text in setup, then starts the panel transition. beginHold
 * moves to phase 2 and records when holding began. onKeyInput decides when the box closes. The
 * moving paint draws only the box and frame, while the hold and final paints also draw the text
 * inside a clip that they restore afterwards. hide drops the text.
 */
package unnamed;

import game.GameScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** message box showing a text; closes on a key or after a timeout. */
public final class TextPopup extends TransitionPanel {

	private String text = null;
	/**
	 * -1 means no timeout.
	 */
	private long duration = -1;
	private long startTime = 0;
	private boolean expired = false;
	/**
	 * Makes sure saveGame(1) runs only once for each popup.
	 */
	private boolean gameSaved = false;
	private boolean autoClose = false;

	public TextPopup(String text, long durationMs) {
		setup(text, durationMs);
	}

	/** auto-hides after duration. */
	public TextPopup(String text, long durationMs, boolean autoClose) {
		setup(text, durationMs);
		this.autoClose = true;
	}

	public final void show() {
		super.show();
	}

	private void setup(String text, long duration) {
		this.duration = duration;
		this.text = text;
		// Width is the text width plus a margin on both sides, capped at screen width minus 30: on
		// a 240 px screen, a 300 px text gets 210.
		int maxW = GameScreen.screenWidth - 30;
		int width = GameUtil.textWidth(text) + (FramedWidget.frameMargin << 1);
		if (width >= maxW) {
			width = maxW;
		}
		// maxW is reused as the most lines that fit. Example: screen height 320 and font 14 give
		// 282 / 14 = 20 lines, so the box is at most 20 × 14 + 8 = 288 px tall.
		maxW = GameScreen.screenHeight - 30 - 8;
		maxW /= GameUtil.fontHeight;
		// Lines are counted by wrapping the text at the box width minus 16.
		int height = GameUtil.countLines(text, width - 16);
		if (height > maxW) {
			height = (maxW * GameUtil.fontHeight) + 8;
		} else {
			height = (height * GameUtil.fontHeight) + 8;
		}
		// Centered on both axes of the screen.
		posX = (GameScreen.screenWidth - width) / 2;
		posY = (GameScreen.screenHeight / 2) - (height / 2);
		this.width = width;
		this.height = height;
		startTransition();
	}

	protected final void beginHold() {
		phase = 2;
		// The timeout counts from when the box starts holding, not from when it was built.
		startTime = System.currentTimeMillis();
	}

	public final boolean onKey(int keyCode, int heldKey) {
		return super.onKey(keyCode, heldKey);
	}

	protected final void onKeyInput(int keyCode, int heldKey) {
		if (autoClose) {
			// In auto-close mode keys never close the box; only expiry does, and only after the
			// one-time save into slot 1.
			if (duration != -1 && startTime + duration < System.currentTimeMillis()) {
				expired = true;
			}
			if (!gameSaved) {
				SaveSlotScreen.saveGame(1);
				SaveSlotScreen.clearPixels();
				gameSaved = true;
			}
			if (gameSaved && expired) {
				finish();
			}
		} else if (keyCode != 0 || heldKey == Canvas.KEY_NUM0) {
			finish();
		} else if (duration != -1 && startTime + duration < System.currentTimeMillis()) {
			finish();
		}
	}

	public final void paintSettled(Graphics g) {
		// Snaps to the target geometry and phase 2, then draws as a held box.
		phase = 2;
		posX = targetX;
		posY = targetY;
		width = targetWidth;
		height = targetHeight;
		paintHold(g, posX, posY);
	}

	public final void paintMoving(Graphics g) {
		int oldCX = g.getClipX();
		int oldCY = g.getClipY();
		int oldCW = g.getClipWidth();
		int oldCH = g.getClipHeight();
		// clipRect cuts the current clip down to the box, and the saved clip is restored
		// afterwards so later drawing is not clipped.
		g.clipRect(posX, posY, width, height);
		FramedWidget.paintBox(g, 4030579, posX, posY, width, height);
		paintFrame(g);
		g.setClip(oldCX, oldCY, oldCW, oldCH);
	}

	public final void paintHold(Graphics g, int dstX, int dstY) {
		int oldCX = g.getClipX();
		int oldCY = g.getClipY();
		int oldCW = g.getClipWidth();
		int oldCH = g.getClipHeight();
		g.clipRect(posX, posY, width, height);
		FramedWidget.paintBox(g, 4030579, posX, posY, width, height);
		int tx = dstX + FramedWidget.frameMargin;
		int ty = dstY + 4;
		int tw = width - (FramedWidget.frameMargin << 1);
		// The text is inset by frameMargin on the sides and 4 px top and bottom, so the text area
		// is height minus 8.
		GameUtil.drawColorCodedText(g, text, 16449448, ty, tx, ty, tw, height - 8);
		paintFrame(g);
		g.setClip(oldCX, oldCY, oldCW, oldCH);
	}

	public final void paintFinal(Graphics g, int dstX, int dstY) {
		int oldCX = g.getClipX();
		int oldCY = g.getClipY();
		int oldCW = g.getClipWidth();
		int oldCH = g.getClipHeight();
		g.clipRect(posX, posY, width, height);
		FramedWidget.paintBox(g, 4030579, posX, posY, width, height);
		int tx = dstX + FramedWidget.frameMargin;
		int ty = dstY + 4;
		int tw = width - (FramedWidget.frameMargin << 1);
		GameUtil.drawColorCodedText(g, text, 16449448, ty, tx, ty, tw, height - 8);
		paintFrame(g);
		g.setClip(oldCX, oldCY, oldCW, oldCH);
	}

	public final void hide() {
		super.hide();
		// The text is dropped on hide, so the popup cannot be shown again without calling setup.
		text = null;
	}
}
