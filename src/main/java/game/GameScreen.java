/*
 * Full-screen canvas that measures the display, turns key presses into game key codes and draws
 * the pause screen before each flush. The constructor stores screen, view and centred frame sizes
 * in static fields that other screens read. run drives the splash screen and then the main menu on
 * its own thread, and ends the application when the menu returns. keyPressed writes lastKey and
 * heldKey, which game loops read through consumeKey and getHeldKey. hideNotify sets the paused
 * flag, which keyPressed and flushGraphics both check.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.Game;
import unnamed.GameResources;
import unnamed.GameUtil;
import unnamed.MainMenuScreen;
import unnamed.Scene;
import unnamed.SplashScreen;
import unnamed.TextTable;
import unnamed.Tables;

/**
 * Main game canvas: screen layout, key input, pause screen and the startup thread.
 */
public final class GameScreen extends GameCanvas implements Tables, Runnable {
    public static GameScreen instance = null;
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    public static int viewCenterX = 0;
    public static int viewCenterY = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenCenterX = 0;
    public static int screenCenterY = 0;
    public static int fullWidth = 0;
    public static int fullHeight = 0;
    public static int frameX = 0;
    public static int frameY = 0;
    public static int frameWidth = 0;
    public static int frameHeight = 0;
    /**
     * Text that flushGraphics draws over a black screen for as long as the game is paused.
     */
    private static String pauseMessage = "\u6e38\u620f\u5df2\u6682\u505c,\u8bf7\u6309[\u786e\u5b9a]\u952e\u7ee7\u7eed!";
    public static boolean paused = false;
    /**
     * Set when a key ends the pause, so that the next flushGraphics redraws the scene stack once
     * before normal drawing resumes.
     */
    private static boolean resumeRequested = false;
    public static boolean softKeyIconsShown = true;
    public static Graphics graphics = null;
    /**
     * Code of the last press, kept until consumeKey reads it; heldKey below is cleared on any
     * release instead.
     */
    private static int lastKey = 0;
    private static int heldKey = 0;
    /**
     * One random line from /tips.dat that showProgress draws; stays null until loadTip finds the
     * file.
     */
    public static String tipText = null;

    public GameScreen() {
        // False means key events are not suppressed, so presses reach keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = getHeight();
        fullWidth = screenWidth;
        fullHeight = screenHeight;

        // One Graphics object is shared through the static field by every drawing helper,
        // showProgress and flushGraphics.
        graphics = getGraphics();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setFont(GameUtil.font);

        viewWidth = screenWidth;
        viewHeight = screenHeight;

        viewCenterX = viewWidth >> 1;
        viewCenterY = viewHeight >> 1;
        screenCenterX = screenWidth >> 1;
        screenCenterY = screenHeight >> 1;

        // Frame size: a 240x320 screen gets a 240x240 frame at (0,40); a 240x200 screen gets
        // height min(200,208)=200 and width forced to 176, giving a frame at (32,0).
        if( screenWidth >= 240 ) {
            frameWidth = 240;
        }
        else {
            frameWidth = 176;
        }

        if( screenHeight >= 240 ) {
            frameHeight = 240;
        }
        else {
            frameHeight = Math.min(screenHeight, 208);
            frameWidth = 176;
        }

        frameX = (screenWidth - frameWidth) / 2;
        frameY = (screenHeight - frameHeight) / 2;
    }

    /**
     * Runs on the thread that MainMIDlet.startApp starts; exceptions from the menu are printed and
     * the application still exits afterwards.
     */
    public final void run() {
        new SplashScreen().run();

        try {
            new MainMenuScreen().run();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainMIDlet.instance.notifyDestroyed();
    }

    /**
     * Uses the screen size measured in the constructor, so it must not be called before a
     * GameScreen exists.
     */
    public static void fillScreen(Graphics g, int color) {
        fillRect(g, color, 0, 0, screenWidth, screenHeight);
    }

    public static void fillRect(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void clearScreen(Graphics g) {
        fillScreen(g, 0);
    }

    /**
     * Keys 35 and 48 are handled before any pause or mapping check, so they act even while paused.
     * Before the first game (at the title) there is no game for them to act on.
     */
    protected final void keyPressed(int keyCode) {
		// cheat mode
	    if(keyCode == KEY_POUND && Game.instance != null) {
            Game.instance.addGold(20000);
            Game.instance.player.addExp(500);
	    }
        if(keyCode == KEY_NUM0 && Game.instance != null) {
            Game.instance.addItem(GameResources.getObject(5), 99);
            Game.instance.addItem(GameResources.getObject(6), 99);
        }

		// Soft keys pass through unmapped while the game is running
		if ((keyCode == -6 || keyCode == -7) && !paused) {
			lastKey = keyCode;
			heldKey = keyCode;
			return;
        }

        // Converts device arrow and select keys into Canvas game actions so they can be rewritten
        // as number-key codes below.
        int action = getGameAction(keyCode);

        if (paused) {
            // While paused, only keyCode 8, key 5, the FIRE action or action value 53 resume music
            // and end the pause.
            if( keyCode == 8 || keyCode == Canvas.KEY_NUM5
                    || action == Canvas.FIRE || action == 53 ) {
                GameResources.resumeMidi();
                paused = false;
                resumeRequested = true;
            }

            // Keys are cleared whether or not the pause ended, so the press that resumes is never
            // also handed to the game.
            clearKeys();
        }
        else {
        	// Directions and fire become keys 2, 4, 6, 8 and 5, so game code checks one set of
        	// codes; other keys keep their raw code, for example key 7 stays 55.
        	switch(action) {
	            case Canvas.UP: keyCode = KEY_NUM2; break;
	            case Canvas.LEFT: keyCode = KEY_NUM4; break;
	            case Canvas.RIGHT: keyCode = KEY_NUM6; break;
				case Canvas.DOWN: keyCode = KEY_NUM8; break;
	            case Canvas.FIRE: keyCode = KEY_NUM5; break;
        	}

            heldKey = keyCode;
        	lastKey = keyCode;
        }
    }

    /**
     * Any release clears heldKey, but lastKey stays until consumeKey takes it.
     */
    protected final void keyReleased(int keyCode) {
        heldKey = 0;
    }

    /**
     * Returns each press once and then 0 until the next press, so one press triggers one action.
     */
    public static int consumeKey() {
        int key = lastKey;
        lastKey = 0;
        return key;
    }

    public static void clearKeys() {
        lastKey = 0;
        heldKey = 0;
    }

    public static int getHeldKey() {
        return heldKey;
    }

    /**
     * While paused, every flush shows only the pause text and skips the soft-key icons. On the
     * first flush after resuming, the scene stack is repainted before the icons are drawn.
     */
    public final void flushGraphics() {
        Graphics g = GameScreen.graphics;
        boolean handled = false;

        if(paused) {
            fillScreen(g, 0);
            GameUtil.drawColorCodedText(g, pauseMessage, 0xffffff, 0, 0, 0, screenWidth, screenHeight);
            super.flushGraphics();

			handled = true;
        } else {
            if(resumeRequested) {
                // The pause screen overwrote the shared buffer, so the scenes are drawn again
                // before this frame goes out.
                Scene.renderStack(g);
                resumeRequested = false;
            }
        }

		if(handled) {
			return;
		}

        g = GameScreen.graphics;

        Scene scene;
        // Soft-key icons are drawn in the bottom corners, on top of whatever the caller drew, only
        // when they are enabled and a current scene exists.
        if(softKeyIconsShown && (scene = Scene.getCurrent()) != null) {
            Scene.drawSoftKeyIcon(g, scene.leftSoftKeyIcon, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            Scene.drawSoftKeyIcon(g, scene.rightSoftKeyIcon, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
        super.flushGraphics();
    }

    /**
     * Picks one line by GameUtil.randomInt(tips.length); if readStringArray returns null, tipText
     * is left as it was.
     */
    public static void loadTip() {
        String[] tips = GameUtil.readStringArray("/tips.dat");
        if(tips == null) {
            return;
        }

        tipText = tips[GameUtil.randomInt(tips.length)];
    }

    /**
     * Clears the whole area to black and draws the percentage at bottom centre, for example "45%"
     * for 45. It also draws text 127 at bottom left and the tip if one is loaded. It reuses the
     * shared GameUtil.buffer after emptying it and flushes through instance, so instance must
     * already be set.
     */
    public static void showProgress(int progress) {
        GameUtil.fillRectColor(graphics, 0, 0, 0, fullWidth, fullHeight);
        GameUtil.buffer.delete(0, GameUtil.buffer.length());
        GameUtil.buffer.append(progress).append("%");

        GameUtil.drawColoredText(graphics,0xffffff, GameUtil.buffer.toString(),
                screenCenterX, fullHeight,Graphics.BOTTOM|Graphics.HCENTER);
        GameUtil.drawColoredText(graphics,0xffffff, TextTable.getText(127),
                2, fullHeight,Graphics.BOTTOM|Graphics.LEFT);
        if(tipText != null) {
            GameUtil.drawColorCodedText(graphics,tipText, 0xffffff, 0, 0, 0, screenWidth
                    , screenHeight);
        }
        instance.flushGraphics();
    }

    /**
     * Called by the system and by MainMIDlet.pauseApp; stops the music and pauses, and only a key
     * in keyPressed ends the pause, since showNotify does nothing.
     */
    public final void hideNotify() {
        GameResources.stopMidi();
        paused = true;
    }

    public final void showNotify() {
    }

}
