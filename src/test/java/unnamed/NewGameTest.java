package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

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
		game = Play.newGame();
	}

	@Test
	public void startsOnTheStartMap() {
		// The checks below are made after this one frame.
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
		// Kept so the test can show that the camera followed him right.
		int scroll = game.stage.scrollX;
		// the first frame turns him right, then 4 px a frame; the wall on column 13 stops him
		Play.hold(game, 54, 30);
		// Column 12 at 24 px a tile is 288 px, the last column before the wall on 13.
		assertEquals(12 * 24, game.player.posX);
		assertEquals(10 * 24, game.player.posY);
		assertTrue(game.stage.scrollX > scroll);
	}

	@Test
	public void theGateLeadsToTheSecondMap() throws Exception {
		// up to the gate in the top wall, then 5 facing it
		Play.hold(game, 50, 60);
		assertEquals(1, game.player.getTileY());
		// One frame of 5 facing the gate takes him through to map 4 at (1, 6).
		Play.hold(game, 53, 1);
		assertEquals(4, game.stage.mapId);
		assertEquals(1, game.player.getTileX());
		assertEquals(6, game.player.getTileY());
		assertEquals(1, game.lookupValue(21));
	}

	@Test
	public void cheatKeys() throws Exception {
		Play.key("keyPressed", 35);
		assertEquals(20000, game.getGold());
		assertTrue(game.player.getStat(0) > 1);
		Play.key("keyPressed", 48);
		assertEquals(99, game.countOf(GameResources.getObject(5)));
		assertEquals(99, game.countOf(GameResources.getObject(6)));
	}

	@Test
	public void cheatKeysWithoutAGameDoNothing() throws Exception {
		// at the title, before the first game
		Game.instance = null;
		Play.key("keyPressed", 35);
		Play.key("keyPressed", 48);
	}
}
