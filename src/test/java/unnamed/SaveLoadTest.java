package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;

/**
 * Saving and loading as a player does it on the start map (tools/data/world/maps/3.py): the save
 * point (8) and its two slots (record stores arpg2_d0, arpg2_d1), the autosave stone (9), and the
 * load on the system page of the tab menu. A window opened inside a frame blocks that frame, so
 * the keys for it come from a second thread, each once the window waits for one.
 */
@RunWith(MidletRunner.class)
public class SaveLoadTest {

	private Game game;
	// what each key went to
	private Vector seen = new Vector();

	@Before
	public void newGame() throws Exception {
		Play.screen();
		// Both slots are emptied so every test starts with no saves. A store that is not there
		// throws, and that is ignored.
		for (int i = 0; i < 2; i++) {
			try {
				RecordStore.deleteRecordStore("arpg2_d" + i);
			} catch (Exception e) {
			}
		}
		game = Play.newGame();
		// One frame so the start map is running before the test walks.
		game.isDone();
	}

	// the window on top once it waits for a key, else null
	private static Object waitingFor() {
		Scene top = Scene.getCurrent();
		// A TransitionPanel counts only in phase 2, once it has settled. Anything that is not a
		// FramedWidget does not wait for a key.
		if (!(top instanceof FramedWidget) || top instanceof TransitionPanel && ((TransitionPanel) top).phase != 2) {
			return null;
		}
		return top;
	}

	/** Presses code for one frame; the keys the windows it opens wait for come from a second thread. */
	private void press(int code, final int[] keys) throws Exception {
		Thread thread = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < keys.length; i++) {
						while (waitingFor() == null) {
							Thread.sleep(20);
						}
						// The pause lets the window start reading keys. It is described before the
						// key, so seen holds what each key went to.
						Thread.sleep(200);
						seen.addElement(describe(waitingFor()));
						Play.answer(keys[i]);
						Thread.sleep(100);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// Daemon, so a thread stuck waiting does not keep the JVM alive after a failed test.
		thread.setDaemon(true);
		thread.start();
		// This frame blocks while the thread answers, and returns once the last window has closed.
		Play.hold(game, code, 1);
		thread.join(5000);
		// A thread still alive after 5 s means a window it expected never opened.
		assertFalse("keys left unread", thread.isAlive());
	}

	// "slots:saved,empty @0" (the slot screen, its slots and the chosen one), "choice:text", "popup:text"
	private static String describe(Object top) throws Exception {
		if (top instanceof TitledPanel && Play.field(TitledPanel.class, "target", top) instanceof SaveSlotScreen) {
			Object screen = Play.field(TitledPanel.class, "target", top);
			Sprite[] slots = (Sprite[]) Play.field(SaveSlotScreen.class, "slots", screen);
			ScrollMenu layout = (ScrollMenu) Play.field(SaveSlotScreen.class, "layout", screen);
			// A null entry is an empty slot.
			return "slots:" + (slots[0] == null ? "empty" : "saved") + "," + (slots[1] == null ? "empty" : "saved") + " @"
					+ layout.getSelectedIndex();
		}
		if (top instanceof PagedTextBox) {
			return "choice:" + ((PagedTextBox) top).getSelectedText();
		}
		if (top instanceof TextPopup) {
			return "popup:" + Play.field(TextPopup.class, "text", top);
		}
		return top.getClass().getName();
	}

	private String seen(int i) {
		return (String) seen.elementAt(i);
	}

	// up from the start by a number of frames (the first turns him; 25 reach row 6), then east
	// until the save point at (15, 6) stops him
	private void toTheSavePoint(int frames) throws Exception {
		Play.hold(game, 50, frames);
		Play.hold(game, 54, 30);
		// The nearest tile is used because he may stop between tiles. 14 is the column west of the
		// save point on 15.
		assertEquals(14, game.player.getNearestTileX());
		assertEquals(6, game.player.getNearestTileY());
	}

	private int count(int objectId) {
		return game.countOf(GameResources.getObject(objectId));
	}

	@Test(timeout = 60000)
	public void theSavePointSavesIntoTheChosenSlot() throws Exception {
		toTheSavePoint(25);
		// both slots empty; 8 to the second, 2 back, 8 again, 5 saves there (empty: no question)
		press(53, new int[] { 56, 50, 56, 53, 53 });
		assertEquals("slots:empty,empty @0", seen(0));
		assertEquals("slots:empty,empty @1", seen(1));
		assertEquals("slots:empty,empty @0", seen(2));
		assertEquals("popup:存档成功!", seen(4));
		assertNull(waitingFor());
		// the second slot now shows the thumbnail, the level and the date
		int[] today = GameUtil.currentDateParts();
		// Index 1 is the second slot, store arpg2_d1, which is read back at the end of the test.
		Sprite[] slots = ScrollMenu.createDefaultItems();
		assertNull(slots[0]);
		Image thumbnail = (Image) Play.field(Sprite.class, "image", slots[1]);
		assertEquals(50, thumbnail.getWidth());
		assertEquals(game.player.getStat(0), ((Integer) Play.field(Sprite.class, "level", slots[1])).intValue());
		assertEquals(today[0], ((Integer) Play.field(Sprite.class, "year", slots[1])).intValue());
		assertEquals(today[1], ((Integer) Play.field(Sprite.class, "month", slots[1])).intValue());
		assertEquals(today[2], ((Integer) Play.field(Sprite.class, "day", slots[1])).intValue());
		// the next visit shows it, and saving over it asks first
		press(53, new int[] { 56, 53, 53, 53 });
		assertEquals("slots:empty,saved @0", seen(5));
		assertEquals("choice:" + TextTable.getText(5), seen(7));
		assertEquals("popup:存档成功!", seen(8));
		SaveData save = GameUtil.readRecord("arpg2_d1", 2);
		assertEquals(3, save.mapId);
		assertEquals(14, save.tileX);
		assertEquals(6, save.tileY);
	}

	@Test(timeout = 60000)
	public void theSlotListScrollsToItsSelection() throws Exception {
		// three empty slots in a list two rows (58 each) high; 8, 8: the third, and the list scrolls
		ScrollMenu menu = new ScrollMenu(new Sprite[3]);
		menu.setBounds(4, 4, 100, 116);
		menu.selectNext();
		menu.selectNext();
		Image image = Image.createImage(110, 240);
		menu.paint(image.getGraphics(), 0, 0);
		// the second row is the third slot, highlighted; nothing is drawn below the two rows
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 90, 100, 1, 1);
		// Alpha is masked off; only the colour is compared.
		assertEquals(16449448, pixel[0] & 0xffffff);
		// Below 122, everything must match the top left pixel: nothing is drawn past 4 + 116 =
		// 120.
		assertFalse(Play.drawn(image, 0, 122, 110, 240));
	}

	@Test(timeout = 60000)
	public void theAutosaveStoneSavesWithItsPopup() throws Exception {
		// from the save point down to row 9, facing east the stone at (15, 9)
		toTheSavePoint(25);
		Play.hold(game, 56, 19);
		// This one frame only turns him east.
		Play.hold(game, 54, 1);
		// its popup closes by itself once the game is saved, without a key
		Thread thread = new Thread() {
			public void run() {
				try {
					while (waitingFor() == null) {
						Thread.sleep(20);
					}
					seen.addElement(describe(waitingFor()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		thread.start();
		Play.hold(game, 53, 1);
		// If no popup showed within 1 s, seen(0) throws and the test fails.
		thread.join(1000);
		assertEquals("popup:" + TextTable.getText(142), seen(0));
		assertNull(waitingFor());
		SaveData save = GameUtil.readRecord("arpg2_d1", 2);
		assertEquals(3, save.mapId);
		assertEquals(14, save.tileX);
		assertEquals(9, save.tileY);
		// The autosave writes the second slot, arpg2_d1, which was empty before.
		assertTrue(ScrollMenu.createDefaultItems()[1] != null);
	}

	@Test(timeout = 60000)
	public void theSystemPageLoadsTheGameAsItWasSaved() throws Exception {
		// before the save: gold and experience (the cheat key), an item, another weapon, a creature,
		// a script variable, an achievement, a quest (its popup), and the chest on another map state
		Play.key("keyPressed", 35);
		Play.key("keyReleased", 35);
		game.addItem(GameResources.getObject(5), 7);
		game.player.setSlot(new Slot(GameResources.resolveObject(300), 1), 0);
		// the armour off: an empty slot 1 is saved too
		game.player.setSlot(null, 1);
		game.player.addCreature(Creature.fromId((short) 1100));
		game.setValue(40, 9);
		game.unlockAchievement(GameResources.getCharacter(21));
		Thread answer = new Thread() {
			public void run() {
				try {
					while (waitingFor() == null) {
						Thread.sleep(20);
					}
					// The quest popup blocks accept, so this thread closes it with one 5.
					Play.key("keyPressed", 53);
					Play.key("keyReleased", 53);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		answer.start();
		QuestRecord.findTask(1).accept();
		answer.join();
		// The chest's hidden state must come back with the load.
		game.stage.findObject(3).visible = false;
		// he stops two thirds of a tile below row 5: the save keeps the tile he stands on most
		toTheSavePoint(27);
		// Both slots are empty, so the first slot saves without a question, and the second 5
		// closes the popup.
		press(53, new int[] { 53, 53 });
		int gold = game.getGold();
		int level = game.player.getStat(0);
		int points = game.achievementPoints;

		// then more play: gold, the items gone, the weapon back, the quest done, another map
		Play.key("keyPressed", 35);
		Play.key("keyReleased", 35);
		game.addItem(GameResources.getObject(5), -7);
		game.player.setSlot(new Slot(GameResources.resolveObject(100), 1), 0);
		game.setValue(40, 1);
		// Map 3 is reloaded with the chest shown, then map 4, so the load must restore map, chest
		// and position.
		game.changeMap(3, 10, 10);
		game.stage.findObject(3).visible = true;
		game.changeMap(4, 2, 3);

		// the left soft key, the system page (4 from the first), into it, down to load, the first slot, load
		press(-6, new int[] { 52, 53, 56, 56, 56, 53, 53, 53 });
		assertEquals("slots:saved,empty @0", seen(8));
		assertEquals("choice:" + TextTable.getText(7), seen(9));
		assertNull(waitingFor());
		assertEquals(3, game.stage.mapId);
		// He stood two thirds of a tile off, but the load puts him on tile (14, 6).
		assertEquals(14, game.player.getTileX());
		assertEquals(6, game.player.getTileY());
		assertEquals(gold, game.getGold());
		assertEquals(level, game.player.getStat(0));
		assertEquals(7, count(5));
		assertEquals(300, game.player.getSlot(0).unit.getSpriteIndex());
		assertNull(game.player.getSlot(1));
		assertEquals(1100, ((Creature) game.player.getEquipment()[0].unit).getRecord().getSpriteIndex());
		assertEquals(9, game.lookupValue(40));
		assertTrue(game.player.hasFlag(21));
		assertEquals(points, game.achievementPoints);
		assertEquals(1, QuestRecord.findTask(1).getState());
		// The loaded log lists the very QuestRecord that findTask returns.
		assertSame(QuestRecord.findTask(1), game.getQuest(0));
		assertFalse(game.stage.findObject(3).visible);
		// and it plays on: a frame, then 5 at the save point opens the slots again
		game.isDone();
		// -7 leaves the slot screen without saving.
		press(53, new int[] { -7 });
		assertEquals("slots:saved,empty @0", seen(10));
	}
}
