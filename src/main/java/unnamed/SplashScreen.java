package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

/**
 * Loading screen shown once at start-up: loads the texts, the tables and the system images,
 * one step a frame, with the progress shown between steps.
 */
public final class SplashScreen extends Scene {
	private int step = 0;

	public SplashScreen() {
		super(2);
	}

	public final boolean isDone() {
		// Each call runs one step and returns false. The call after step 4 does no work and
		// returns true, so loading takes five frames before completion is reported.
		switch (step) {
		case 0:
			// The main menu builds its entries from the texts when its class is first used.
			TextTable.load();
			GameScreen.loadTip();
			break;
		case 1:
			GameResources.loadIndexTable();
			QuestRecord.loadTasks();
			break;
		case 2:
			GameResources.loadCharacters();
			GameResources.loadSpriteTable();
			break;
		case 3:
			GameResources.loadAnimations();
			GameResources.loadPictures();
			break;
		case 4:
			loadImages();
			break;
		default:
			return true;
		}
		step++;
		// Each of the five steps adds 20, so progress reaches 100 exactly when the last step ends;
		// after step 2 it shows 60.
		GameScreen.showProgress(step * 20);
		return false;
	}

	/**
	 * The digit sheets hold 21 glyphs side by side (0-9, the minus sign, then the signs up to
	 * frame 20, the highest the code draws), so a glyph is a 21st of the sheet's width.
	 */
	private static void loadImages() {
		GameResources.bgImage = GameUtil.loadImage("/s_bg.png");
		GameResources.buttonImage = GameUtil.loadImage("/s_button.png");
		GameResources.iconImage = GameUtil.loadImage("/s_icon.png");
		GameResources.titleImage = GameUtil.loadImage("/s_title.png");
		// A glyph width is computed right after its sheet loads. A sheet that failed to load gives
		// 0 instead of a null dereference.
		GameResources.bgGlyphWidth = glyphWidth(GameResources.bgImage);
		GameResources.splashImage = GameUtil.loadImage("/s_splash.png");
		GameResources.splashGlyphWidth = glyphWidth(GameResources.splashImage);
		GameResources.bannerImage = GameUtil.loadImage("/s_banner.png");
		GameResources.bannerGlyphWidth = glyphWidth(GameResources.bannerImage);
		GameResources.cursorImage = GameUtil.loadImage("/s_cursor.png");
		GameResources.shadowImage = GameUtil.loadImage("/s_shadow.png");
		GameResources.borderImage = GameUtil.loadImage("/s_border.png");
		GameResources.healImage = GameUtil.loadImage("/s_heal.png");
		GameResources.manaImage = GameUtil.loadImage("/s_mana.png");
		GameResources.cursorGlyphWidth = glyphWidth(GameResources.cursorImage);
		GameResources.fontImage = GameUtil.loadImage("/s_font.png");
		GameResources.hudImage = GameUtil.loadImage("/s_hud.png");
		GameResources.leftImage = GameUtil.loadImage("/s_left.png");
		GameResources.upImage = GameUtil.loadImage("/s_up.png");
		GameResources.downImage = GameUtil.loadImage("/s_down.png");
		GameResources.rightImage = GameUtil.loadImage("/s_right.png");
		FramedWidget.frameImage = GameUtil.loadImage("/s_frame.png");
		// Text inside a frame keeps clear of its corner pieces.
		if (FramedWidget.frameImage != null) {
			FramedWidget.frameMargin = FramedWidget.frameImage.getWidth();
			FramedWidget.frameBorder = FramedWidget.frameImage.getHeight();
		}
	}

	private static int glyphWidth(Image sheet) {
		// Integer division drops any leftover columns: a 215-pixel sheet gives 10-pixel glyphs.
		return sheet == null ? 0 : sheet.getWidth() / 21;
	}

	public final void render(Graphics g, int x, int y) {
		GameUtil.fillRectColor(g, 0, x, y, GameScreen.screenWidth, GameScreen.screenHeight);
	}
}
