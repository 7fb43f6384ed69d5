/*
 * Builds two stacked option lists under a title bar in init; only one list is enabled at a time,
 * and volumeSelected records which one. The arrow keys go to the active list, and the new choice
 * is written to GameResources right away, with music or a sound played as feedback. reset drops
 * both lists.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * settings panel with two option lists; 2/8 switch between the lists, 4/6 change the value.
 */
public final class MenuPanel2 extends Widget {

	private ListMenu2 soundList = new ListMenu2();
	private ListMenu2 volumeList = new ListMenu2();
	private boolean volumeSelected = false;
	/**
	 * Title bar height is the font height plus 8 px; both lists start below it.
	 */
	private int titleHeight = GameUtil.fontHeight + 8;

	public MenuPanel2() {
		super(TextTable.getText(70));
	}

	/**
	 * Needs width to be set first, since each list is width minus 8 with a 4 px margin on each
	 * side. Example: font height 12 gives a title of 20, so soundList sits at y 24 and volumeList
	 * two pixels below its bottom edge.
	 */
	public final void init() {
		soundList.posX = 4;
		soundList.posY = titleHeight + 4;
		soundList.width = width - 8;
		soundList.height = ListMenu2.ROW_HEIGHT;
		soundList.enabled = true;
		soundList.addItem(TextTable.getText(54));
		soundList.addItem(TextTable.getText(55));
		soundList.addItem(TextTable.getText(56));
		soundList.setSelected(GameResources.soundMode);
		addChild(soundList);

		volumeList.posX = 4;
		volumeList.posY = titleHeight + 4 + soundList.height + 2;
		volumeList.width = width - 8;
		volumeList.height = ListMenu2.ROW_HEIGHT;
		volumeList.enabled = false;
		volumeList.addItem(TextTable.getText(59));
		volumeList.addItem(TextTable.getText(60));
		volumeList.addItem(TextTable.getText(61));
		volumeList.addItem(TextTable.getText(62));
		volumeList.setSelected(GameResources.musicVolume);
		addChild(volumeList);
	}

	public final boolean onKey(int keyCode, int heldKey) {
		switch (keyCode) {
			// Key code -7 returns true at once; every other key path returns false.
			case -7:
				return true;
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM8:
				// Both keys just toggle, so with two lists either key moves focus to the other
				// list.
				volumeSelected = !volumeSelected;
				volumeList.enabled = volumeSelected;
				soundList.enabled = !volumeSelected;
				break;
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM6:
				if (volumeSelected) {
					volumeList.handleKey(keyCode);
				} else {
					soundList.handleKey(keyCode);
				}
				// When the sound list is at index 2, the volume list is forced to index 0 and the
				// volume is set to match.
				if (soundList.getSelected() == 2) {
					volumeList.setSelected(0);
					GameResources.setVolumeLevel(volumeList.getSelected());
				}
				// Only the active list's setting is saved: volume from the volume list, or sound
				// mode from the sound list.
				if (volumeSelected) {
					GameResources.setVolumeLevel(volumeList.getSelected());
				} else {
					GameResources.setSoundMode(soundList.getSelected());
					// Gives feedback for the new mode: mode 0 restarts the current music at the
					// chosen volume, mode 1 plays sound 11, mode 2 stops MIDI.
					switch (GameResources.soundMode) {
						case 0:
							GameResources.playMusic(GameResources.musicId, -1, volumeList.getSelected());
							break;
						case 1:
							GameResources.playSound(11, volumeList.getSelected());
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

	/**
	 * Layers are drawn in order: background, bevel, body fill and lists, then the title box, title
	 * text and frames on top.
	 */
	public final void paint(Graphics g, int dstX, int dstY) {
		if (Game.instance != null && Game.instance.backgroundImage != null) {
			GameUtil.drawImageWidth(g, Game.instance.backgroundImage, 0, 0, 20);
		}
		FramedWidget.paintBevel(g, Palette.paletteBorder, dstX, dstY + titleHeight, width, height - titleHeight);
		GameUtil.fillRectColor(g, 9226386, dstX + 2, dstY + titleHeight + 2, width - 4, height - titleHeight - 4);
		paintChildren(g, dstX, dstY);
		FramedWidget.paintBox(g, 9226386, dstX + 1, dstY + 1, width - 2, titleHeight - 2);
		// The title is centered in the bar: width 100 with a 40 px title gives titleX 30.
		int titleX = (width - GameUtil.font.stringWidth(title)) >> 1;
		int titleY = (titleHeight - GameUtil.fontHeight) >> 1;
		GameUtil.drawOutlinedText(g, Palette.paletteButton[0], Palette.paletteButton[1], title, offsetX + titleX, offsetY + titleY, 20);
		FramedWidget.paintDefaultFrame(g, dstX, dstY, width, titleHeight);
		FramedWidget.paintFrameImage(g, dstX, dstY, width, titleHeight);
	}

	public final void destroy() {
	}

	/**
	 * Both lists are reset and set to null.
	 */
	public final void reset() {
		super.reset();
		if (soundList != null) {
			soundList.reset();
			soundList = null;
		}
		if (volumeList != null) {
			volumeList.reset();
			volumeList = null;
		}
	}
}
