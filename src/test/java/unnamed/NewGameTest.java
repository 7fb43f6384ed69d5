package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.GameScreen;
import host.MidletRunner;

/**
 * A new game as the title starts it, on the shipped data: the start map, walking, the gate to
 * the second map and the cheat keys. Keys go through game.GameScreen.keyPressed/keyReleased;
 * one call of Game.isDone is one frame.
 */
@RunWith(MidletRunner.class)
public class NewGameTest {

	private Game game;

	@Before
	public void newGame() throws Exception {
		if (GameScreen.instance == null) {
			GameScreen.instance = new GameScreen();
			new SplashScreen().run();
		}
		// as MainMenuScreen does for New Game
		game = new Game(3, 10, 10);
		game.setup(5, (byte) 1);
		game.init();
	}

	private static void key(String name, int code) throws Exception {
		Method method = GameScreen.class.getDeclaredMethod(name, new Class[] { int.class });
		method.setAccessible(true);
		method.invoke(GameScreen.instance, new Object[] { new Integer(code) });
	}

	// holds a key down for a number of frames
	private void hold(int code, int frames) throws Exception {
		key("keyPressed", code);
		for (int i = 0; i < frames; i++) {
			game.isDone();
		}
		key("keyReleased", code);
	}

	@Test
	public void startsOnTheStartMap() {
		game.isDone();
		assertEquals(3, game.stage.mapId);
		assertEquals(10, game.player.getTileX());
		assertEquals(10, game.player.getTileY());
		// the hero is drawn from the first frame, and the map's enter script has run
		assertNotNull(game.player.getAnimation());
		assertEquals(1, game.lookupValue(20));
	}

	@Test
	public void walksUntilAWallStopsHim() throws Exception {
		int scroll = game.stage.scrollX;
		// the first frame turns him right, then 4 px a frame; the wall on column 13 stops him
		hold(54, 30);
		assertEquals(12 * 24, game.player.posX);
		assertEquals(10 * 24, game.player.posY);
		assertTrue(game.stage.scrollX > scroll);
	}

	@Test
	public void theGateLeadsToTheSecondMap() throws Exception {
		// up to the gate in the top wall, then 5 facing it
		hold(50, 60);
		assertEquals(1, game.player.getTileY());
		hold(53, 1);
		assertEquals(4, game.stage.mapId);
		assertEquals(1, game.player.getTileX());
		assertEquals(6, game.player.getTileY());
		assertEquals(1, game.lookupValue(21));
	}

	@Test
	public void cheatKeys() throws Exception {
		key("keyPressed", 35);
		assertEquals(20000, game.getGold());
		assertTrue(game.player.getStat(0) > 1);
		key("keyPressed", 48);
		assertEquals(99, game.countOf(GameResources.getObject(5)));
		assertEquals(99, game.countOf(GameResources.getObject(6)));
	}

	@Test
	public void cheatKeysWithoutAGameDoNothing() throws Exception {
		// at the title, before the first game
		Game.instance = null;
		key("keyPressed", 35);
		key("keyPressed", 48);
	}
}
