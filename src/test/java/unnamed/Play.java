package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import game.GameScreen;
import game.Phone;

/**
 * What the tests of this package share: a new game as the title starts it, keys through
 * game.GameScreen.keyPressed/keyReleased, frames (one call of Game.isDone is one frame) and the
 * private fields of the game's objects.
 */
final class Play {

	/** The screen and the shared data, once for all tests, as the MIDlet makes them. */
	static void screen() {
		// Made once per JVM, so later tests reuse the screen and the data the first one loaded.
		if (GameScreen.instance == null) {
			GameScreen.instance = new GameScreen();
			new SplashScreen().run();
		}
	}

	/** A new game on the start map, as MainMenuScreen makes it for New Game. */
	static Game newGame() {
		screen();
		Game game = new Game(3, 10, 10);
		game.setup(5, (byte) 1);
		game.init();
		return game;
	}

	static void key(String name, int code) throws Exception {
		// setAccessible lets these handlers be called whatever their access.
		Method method = GameScreen.class.getDeclaredMethod(name, new Class[] { int.class });
		method.setAccessible(true);
		method.invoke(GameScreen.instance, new Object[] { new Integer(code) });
	}

	static void frames(Game game, int n) {
		for (int i = 0; i < n; i++) {
			game.isDone();
		}
	}

	// holds a key down for a number of frames
	static void hold(Game game, int code, int frames) throws Exception {
		// One frame is one call of isDone, so a hold of 1 is a single tap.
		key("keyPressed", code);
		frames(game, frames);
		key("keyReleased", code);
	}

	/** A key from a second thread; returns once a frame has read it. */
	static void answer(int code) throws Exception {
		key("keyPressed", code);
		key("keyReleased", code);
		// lastKey goes back to 0 once a frame has read the key. Waiting for that keeps the next
		// answer from overwriting an unread one.
		while (((Integer) field(GameScreen.class, "lastKey", null)).intValue() != 0) {
			Thread.sleep(20);
		}
	}

	/** A field declared by type, of the object of (null for a static one), whatever its access. */
	static Object field(Class type, String name, Object of) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}

	/** Whether the image has, in columns left to right - 1 and rows top to bottom - 1, a pixel unlike its top left one. */
	static boolean drawn(Image image, int left, int top, int right, int bottom) {
		int[] pixel = new int[1];
		// The reference is the top left pixel of the whole image, not of the region.
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// right and bottom are exclusive: a row holds right - left pixels.
		int[] row = new int[right - left];
		for (int y = top; y < bottom; y++) {
			image.getRGB(row, 0, row.length, left, y, row.length, 1);
			for (int x = 0; x < row.length; x++) {
				if (row[x] != pixel[0]) {
					return true;
				}
			}
		}
		return false;
	}

	/** A field of an object or its superclasses, or a static one when owner is a Class, whatever its access. */
	static Object field(Object owner, String name) throws Exception {
		return Phone.get(owner, name);
	}
}
