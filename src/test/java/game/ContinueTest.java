package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;
import unnamed.FramedWidget;
import unnamed.Game;
import unnamed.GameResources;
import unnamed.MainMenuScreen;
import unnamed.QuestRecord;
import unnamed.SaveSlotScreen;
import unnamed.Scene;
import unnamed.Slot;
import unnamed.TextTable;
import unnamed.TitledPanel;
import unnamed.TransitionPanel;

/**
 * Continue on the title of the started MIDlet: with no save it says so and the title goes on;
 * after a game saved at the save point of the start map it starts that game where it was saved.
 */
@RunWith(MidletRunner.class)
public class ContinueTest {

	private static Thread thread = null;

	/**
	 * A key held until a frame has read it (the hero acts on a key still down); returns once the
	 * game sleeps again between two frames.
	 */
	private static void press(int key) throws Exception {
		GameScreen.instance.keyPressed(key);
		for (int i = 0; i < 100 && ((Integer) Phone.get(GameScreen.class, "lastKey")).intValue() != 0; i++) {
			Thread.sleep(10);
		}
		GameScreen.instance.keyReleased(key);
		// a popup closes over a few frames
		for (int i = 0; i < 100 && (!sleeping() || Scene.getCurrent() instanceof TransitionPanel
				&& ((Integer) Phone.get(Scene.getCurrent(), "phase")).intValue() == 3); i++) {
			Thread.sleep(20);
		}
	}

	private static boolean sleeping() {
		StackTraceElement[] stack = thread.getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			if (stack[i].getMethodName().equals("sleep") && stack[i].getClassName().equals("unnamed.GameUtil")) {
				return true;
			}
		}
		return false;
	}

	/** A key once something waits for one, and still does a moment later: an opened window on top, or a dialog line. */
	private static void answer(int key) throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(250);
			if (waiting()) {
				break;
			}
		}
		press(key);
	}

	private static boolean waiting() throws Exception {
		Scene top = Scene.getCurrent();
		if (top instanceof TransitionPanel) {
			return ((Integer) Phone.get(top, "phase")).intValue() == 2;
		}
		return top instanceof FramedWidget || Game.instance != null && !Game.instance.dialogs.isEmpty() && top == Game.instance;
	}

	// the save slots of the slot screen on top
	private static Object[] slots() throws Exception {
		return (Object[]) Phone.get(Phone.get(Scene.getCurrent(), "target"), "slots");
	}

	private static Game game() {
		return Game.instance;
	}

	// the hero on a tile, facing 0 east, 1 west
	private static void stand(int x, int y, int facing) {
		game().player.posX = x * 24;
		game().player.posY = y * 24;
		game().player.setLevel(facing);
	}

	@Test
	public void continueListsTheSlotsAndStartsTheSavedGame() throws Exception {
		thread = Phone.start();
		Phone.choose(TextTable.getText(65));
		assertTrue(Scene.getCurrent() instanceof TitledPanel);
		assertNull(slots()[0]);
		assertNull(slots()[1]);
		answer(Canvas.KEY_NUM5);
		assertEquals(TextTable.getText(16) + TextTable.getText(6) + "!", Phone.get(Scene.getCurrent(), "text"));
		answer(Canvas.KEY_NUM5);
		answer(-7);
		// no game came of it: the title takes its keys, the cheat key among them
		assertTrue(Scene.getCurrent() instanceof MainMenuScreen);
		press(Canvas.KEY_POUND);
		press(Canvas.KEY_NUM6);
		assertEquals(TextTable.getText(64), Phone.titleEntry());

		// a new game: quest 1 from the apothecary at (6, 12), the cheat keys' gold and items, another
		// weapon, a script variable and an achievement; then the save point at (15, 6), first slot
		press(Canvas.KEY_NUM5);
		stand(7, 12, 1);
		press(Canvas.KEY_NUM5);
		for (int i = 0; i < 3; i++) {
			answer(Canvas.KEY_NUM5);
		}
		press(Canvas.KEY_POUND);
		press(Canvas.KEY_NUM0);
		game().player.setSlot(new Slot(GameResources.resolveObject(300), 1), 0);
		game().setValue(40, 9);
		game().unlockAchievement(GameResources.getCharacter(21));
		stand(14, 6, 0);
		press(Canvas.KEY_NUM5);
		answer(Canvas.KEY_NUM5);
		answer(Canvas.KEY_NUM5);
		int gold = game().getGold();
		// back to the title: the system page of the tab menu, its first entry, yes
		press(-6);
		answer(Canvas.KEY_NUM4);
		for (int i = 0; i < 3; i++) {
			answer(Canvas.KEY_NUM5);
		}
		assertTrue(Scene.getCurrent() instanceof MainMenuScreen);

		// Continue, the first slot, load
		Phone.choose(TextTable.getText(65));
		assertTrue(slots()[0] != null);
		assertNull(slots()[1]);
		answer(Canvas.KEY_NUM5);
		answer(Canvas.KEY_NUM5);
		assertTrue(Scene.getCurrent() instanceof Game);
		assertEquals(3, game().stage.mapId);
		assertEquals(14, game().player.getTileX());
		assertEquals(6, game().player.getTileY());
		assertEquals(gold, game().getGold());
		assertEquals(99, game().countOf(GameResources.getObject(5)));
		assertEquals(300, game().player.getSlot(0).unit.getSpriteIndex());
		assertEquals(9, game().lookupValue(40));
		assertTrue(game().player.hasFlag(21));
		assertEquals(1, QuestRecord.findTask(1).getState());
		assertSame(QuestRecord.findTask(1), game().getQuest(0));
		// facing the save point as he was: 5 opens the slots
		press(Canvas.KEY_NUM5);
		assertTrue(Phone.get(Scene.getCurrent(), "target") instanceof SaveSlotScreen);
		answer(-7);
	}
}
