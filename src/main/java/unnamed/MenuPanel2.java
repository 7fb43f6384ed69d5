package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * settings panel with two option lists; 2/8 switch between the lists, 4/6 change the value.
 */
public final class MenuPanel2 extends Widget {

	private ListMenu2 leftList = new ListMenu2();
	private ListMenu2 rightList = new ListMenu2();
	private boolean rightSelected = false;
	private int itemHeight = GameUtil.fontHeight + 8;

	public MenuPanel2() {
		super(TextTable.getText(70));
	}

	public final void init() {
		leftList.posX = 4;
		leftList.posY = itemHeight + 4;
		leftList.width = width - 8;
		leftList.height = ListMenu2.ROW_HEIGHT;
		leftList.enabled = true;
		leftList.addItem(TextTable.getText(54));
		leftList.addItem(TextTable.getText(55));
		leftList.addItem(TextTable.getText(56));
		leftList.setSelected(GameResources.pausedState);
		addChild(leftList);

		rightList.posX = 4;
		rightList.posY = itemHeight + 4 + leftList.height + 2;
		rightList.width = width - 8;
		rightList.height = ListMenu2.ROW_HEIGHT;
		rightList.enabled = false;
		rightList.addItem(TextTable.getText(59));
		rightList.addItem(TextTable.getText(60));
		rightList.addItem(TextTable.getText(61));
		rightList.addItem(TextTable.getText(62));
		rightList.setSelected(GameResources.musicVolume);
		addChild(rightList);
	}

	/**
	 * Soft key -7 returns true; every other key returns false.
	 */
	public final boolean onKey(int keyCode, int gameAction) {
		switch (keyCode) {
			case -7:
				return true;
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM8:
				rightSelected = !rightSelected;
				rightList.enabled = rightSelected;
				leftList.enabled = !rightSelected;
				break;
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM6:
				if (rightSelected) {
					rightList.handleKey(keyCode);
				} else {
					leftList.handleKey(keyCode);
				}
				// When the left list is at index 2, the right list is forced to index 0 and the
				// volume is set to match.
				if (leftList.getSelected() == 2) {
					rightList.setSelected(0);
					GameResources.setVolumeLevel(rightList.getSelected());
				}
				if (rightSelected) {
					GameResources.setVolumeLevel(rightList.getSelected());
				} else {
					GameResources.setPausedState(leftList.getSelected());
					// The sound choice is applied at once: 0 plays music, 1 plays a sample, and 2
					// stops the MIDI.
					switch (GameResources.pausedState) {
						case 0:
							GameResources.playMusic(GameResources.musicId, -1, rightList.getSelected());
							break;
						case 1:
							GameResources.setMusicVolume(11, rightList.getSelected());
							break;
						case 2:
							GameResources.stopMidi();
							break;
					}
				}
				break;
		}
		return false;
	}

	public final void paint(Graphics g, int dstX, int dstY) {
		if (Game.instance != null && Game.instance.backgroundImage != null) {
			GameUtil.drawImageWidth(g, Game.instance.backgroundImage, 0, 0, 20);
		}
		FramedWidget.paintBevel(g, Palette.paletteBorder, dstX, dstY + itemHeight, width, height - itemHeight);
		GameUtil.fillRectColor(g, 9226386, dstX + 2, dstY + itemHeight + 2, width - 4, height - itemHeight - 4);
		paintChildren(g, dstX, dstY);
		FramedWidget.paintBox(g, 9226386, dstX + 1, dstY + 1, width - 2, itemHeight - 2);
		int titleX = (width - GameUtil.font.stringWidth(title)) >> 1;
		int titleY = (itemHeight - GameUtil.fontHeight) >> 1;
		GameUtil.drawOutlinedText(g, Palette.paletteButton[0], Palette.paletteButton[1], title, offsetX + titleX, offsetY + titleY, 20);
		FramedWidget.paintDefaultFrame(g, dstX, dstY, width, itemHeight);
		FramedWidget.paintFrameImage(g, dstX, dstY, width, itemHeight);
	}

	public final void destroy() {
	}

	/**
	 * Nulls both lists after reset, so init must not run again on this instance.
	 */
	public final void reset() {
		super.reset();
		if (leftList != null) {
			leftList.reset();
			leftList = null;
		}
		if (rightList != null) {
			rightList.reset();
			rightList = null;
		}
	}
}
