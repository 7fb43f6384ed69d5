package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.GameScreen;
import host.MidletRunner;

/**
 * The scripts of the start map (tools/data/world/maps/3.py) as a player runs them: walk up to
 * someone, press 5 and answer what the script shows. A script runs to its end inside the frame
 * whose 5 started it (Game.interact), so the answers come from a second thread, each once the game
 * waits for one: a dialog line, or a settled window on top (choice, popup, CG, shop).
 */
@RunWith(MidletRunner.class)
public class ScriptJobsTest {

	private Game game;
	// what each answer went to, and where the camera and the elder were then
	private Vector seen = new Vector();
	private Vector scrollY = new Vector();
	private Vector elderY = new Vector();

	@Before
	public void newGame() throws Exception {
		game = Play.newGame();
		// One frame so the start map is running before the test walks.
		game.isDone();
	}

	// what waits for a key: the open dialog line, or a settled modal window on top; else null
	private Object waitingFor() {
		Scene top = Scene.getCurrent();
		// A window still in transition does not wait; neither does a dialog under it.
		if (top instanceof TransitionPanel && ((TransitionPanel) top).phase != 2) {
			return null;
		}
		if (top instanceof FramedWidget) {
			return top;
		}
		// Dialog lines are not scenes; the newest line in game.dialogs is the one that waits.
		Vector dialogs = game.dialogs;
		return dialogs.isEmpty() ? null : dialogs.lastElement();
	}

	private void talk(int[] keys) throws Exception {
		talk(53, keys);
	}

	/**
	 * Holds a key (0: none) for a frame facing someone, then from a second thread the answers one
	 * by one, each once the game waits for a key and the one before has been read.
	 */
	private void talk(int start, final int[] keys) throws Exception {
		Thread thread = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < keys.length; i++) {
						while (waitingFor() == null) {
							Thread.sleep(20);
						}
						Thread.sleep(250);
						seen.addElement(describe(waitingFor()));
						// Camera and elder are recorded at each answer, so the CG can be checked
						// after it ends.
						scrollY.addElement(new Integer(game.stage.scrollY));
						elderY.addElement(new Integer(game.stage.getActor(2).getTileY()));
						Play.answer(keys[i]);
						// the frame that read it acts on it
						Thread.sleep(100);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		// This frame blocks until the script has ended.
		Play.hold(game, start, 1);
		thread.join(5000);
		assertFalse("answers left unread", thread.isAlive());
	}

	// what an answer went to, with its text: "村长:line [portrait]", "choice:answer", "popup:text", "cg:text"
	private static String describe(Object top) throws Exception {
		if (top instanceof DialogBox) {
			return Play.field(DialogBox.class, "caption", top) + ":" + Play.field(DialogBox.class, "text", top)
					+ (Play.field(DialogBox.class, "portraitAnimation", top) == null ? "" : " [portrait]");
		}
		if (top instanceof PagedTextBox) {
			return "choice:" + ((PagedTextBox) top).getSelectedText();
		}
		if (top instanceof TextPopup) {
			return "popup:" + Play.field(TextPopup.class, "text", top);
		}
		if (top instanceof ScrollLabel) {
			return "cg:" + Play.field(ScrollLabel.class, "text", top);
		}
		return top.getClass().getName();
	}

	private String seen(int i) {
		return (String) seen.elementAt(i);
	}

	private int count(int objectId) {
		return game.countOf(GameResources.getObject(objectId));
	}

	// east along the row, then north up to the chest at (12, 7)
	private void toTheChest() throws Exception {
		Play.hold(game, 54, 30);
		Play.hold(game, 50, 30);
		assertEquals(12, game.player.getTileX());
		assertEquals(8, game.player.getTileY());
	}

	private String message(int i) throws Exception {
		Vector messages = (Vector) Play.field(Game.class, "messages", null);
		return (String) Play.field(ScrollingLabel2.class, "text", messages.elementAt(i));
	}

	// runs a script given as the bytes a map's script file holds
	private void run(int[] bytes) {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < data.length; i++) {
			// Values over 127 become negative bytes, as they are in a script file.
			data[i] = (byte) bytes[i];
		}
		game.runScript(ScriptNode.readNode(new DataInputStream(new ByteArrayInputStream(data)), null), false, false);
	}

	@Test(timeout = 60000)
	public void scriptsNamingWhatTheMapLacksRunToTheirEnd() throws Exception {
		// a stat set on actor 99, whom the map has not
		run(new int[] { 15, 0, 99, 29, 0, 1, 0 });
		// if the monsters on the map number 0 (the start map has none), variable 40 is set to 1
		run(new int[] { 16, 3, 1, 0, 0, 0, 1, 12, 40, 1, 1 });
		assertEquals(1, game.lookupValue(40));
		// the elder walks 6 tiles east, into the wall no path reaches, and is hidden at the end
		run(new int[] { 64, 2, 2, 0, 4, 0, 6, 1 });
		MapObject elder = game.stage.getActor(2);
		// He starts on column 7, and 7 + 6 = 13.
		assertEquals(13, elder.getTileX());
		assertFalse(elder.visible);
		assertFalse(elder.enabled);
	}

	@Test(timeout = 60000)
	public void variable2ReachesItsAchievementByItsTotal() throws Exception {
		// achievement 6 checks variable 2; its shipped target (999) is out of a variable's reach
		java.lang.reflect.Field target = ItemInfo.class.getDeclaredField("defense");
		target.setAccessible(true);
		ItemInfo achievement = GameResources.getCharacter(6);
		short shipped = target.getShort(achievement);
		target.setShort(achievement, (short) 3);
		try {
			// twice: variable 2 += 2
			run(new int[] { 12, 2, 2, 2 });
			assertFalse(game.player.hasFlag(6));
			run(new int[] { 12, 2, 2, 2 });
			assertTrue(game.player.hasFlag(6));
		} finally {
			// Restored because GameResources is loaded once and shared by every test in the JVM.
			target.setShort(achievement, shipped);
		}
	}

	@Test(timeout = 60000)
	public void theElderTalksAndTheAnswerTakesItsBranch() throws Exception {
		// west until the elder at (7, 10) stops the hero; two lines, then the second answer
		Play.hold(game, 52, 30);
		assertEquals(8, game.player.getTileX());
		talk(new int[] { 53, 53, 56, 53, 53 });
		assertEquals("村长:年轻人,你终于醒了。 [portrait]", seen(0));
		assertEquals("村长:最近村子附近不太平,夜里常有怪声。 [portrait]", seen(1));
		assertEquals("choice:我去看看", seen(2));
		assertEquals("choice:改天吧", seen(3));
		assertEquals("村长:那你多加小心。 [portrait]", seen(4));
		// Variable 30 holds the answer taken: 2 for the second.
		assertEquals(2, game.lookupValue(30));
		assertTrue(game.dialogs.isEmpty());
	}

	@Test(timeout = 60000)
	public void aChargeReleasedFacingTheElderRunsHisScriptOnce() throws Exception {
		Play.hold(game, 52, 30);
		// as after a long 5 let go: the charge on, the attack key up; the next frame ends the turn
		java.lang.reflect.Field charging = PlayerCharacter.class.getDeclaredField("charging");
		charging.setAccessible(true);
		// talk(0, ...) presses no 5, so the script must start from the released charge alone.
		charging.setBoolean(game.player, true);
		talk(0, new int[] { 53, 53, 56, 53, 53 });
		assertEquals("村长:年轻人,你终于醒了。 [portrait]", seen(0));
		assertEquals("村长:那你多加小心。 [portrait]", seen(4));
		assertTrue(game.dialogs.isEmpty());
		// pendingCancel false: the release was used up, so the script does not run a second time.
		assertEquals(Boolean.FALSE, Play.field(game.player, "pendingCancel"));
	}

	@Test(timeout = 60000)
	public void theTriggersEventPlaysAndGivesControlBack() throws Exception {
		Play.hold(game, 52, 30);
		int homeScroll = game.stage.scrollY;
		// the first answer; then the CG, sped up with 2
		talk(new int[] { 53, 53, 53, 53, 50, 50, 50 });
		assertEquals("村长:好,你跟我来,看那边! [portrait]", seen(3));
		assertEquals(1, game.lookupValue(30));
		// during the CG the camera was up north, where the elder had walked
		assertEquals("cg:夜色中,一道黑影从村口一闪而过……", seen(4));
		// The fourth answer, index 4, is the CG, when the camera was at the top of the map.
		assertEquals(0, ((Integer) scrollY.elementAt(4)).intValue());
		assertEquals(7, ((Integer) elderY.elementAt(4)).intValue());
		assertEquals(1, GameResources.musicId);
		// then the elder is back, the camera on the hero, the trigger spent, and 6 walks again
		MapObject elder = game.stage.getActor(2);
		assertEquals(10, elder.getTileY());
		assertEquals(0, elder.getLevel());
		assertEquals(homeScroll, game.stage.scrollY);
		assertEquals(0, game.findCombatant(10).getStat(29));
		Play.hold(game, 54, 10);
		// From column 8, ten frames east move him on to 9.
		assertEquals(9, game.player.getTileX());
	}

	// a text of n lines of one letter each
	private static String lines(int n) {
		StringBuffer text = new StringBuffer("W");
		for (int i = 1; i < n; i++) {
			text.append("\nW");
		}
		return text.toString();
	}

	@Test(timeout = 60000)
	public void aChoiceScrollsOnlyForAnAnswerOutOfView() throws Exception {
		// a first answer of over half the box's rows and a second of one: all fit, and up from the
		// second onto the first leaves the view at the top
		int rows = (GameScreen.screenHeight - 30 - 8) / GameUtil.fontHeight;
		// For example, with 10 rows the first answer has 6 lines and the second 1, so both are in
		// view.
		PagedTextBox box = new PagedTextBox(new String[] { lines(rows / 2 + 1), "b" }, 4, 0, false);
		box.onKey(56, 0);
		box.onKey(50, 0);
		// Both tops still 0: the view did not move.
		assertEquals(0, ((Integer) Play.field(box, "topOption")).intValue());
		assertEquals(0, ((Integer) Play.field(box, "topLine")).intValue());
	}

	@Test(timeout = 60000)
	public void theTypedTextGoesOnWithItsNextPage() throws Exception {
		// two pages and a line; typed through the first page and the second's first line
		int rows = GameScreen.screenHeight / GameUtil.fontHeight;
		TextScroller scroller = new TextScroller(lines(2 * rows + 1));
		// It stops once lineIndex passes rows, that is, after rows + 1 lines are typed.
		while (((Integer) Play.field(scroller, "lineIndex")).intValue() <= rows) {
			scroller.onKey(0, 0);
		}
		Image image = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		scroller.render(image.getGraphics(), 0, 0);
		// that line alone, at the top of the page, placed as the first page's lines were
		int top = (GameScreen.screenHeight - rows * GameUtil.fontHeight) / 2;
		assertTrue(Play.drawn(image, 0, top, image.getWidth(), top + GameUtil.fontHeight));
		// Everything below the one line matches the top left pixel, the background.
		assertFalse(Play.drawn(image, 0, top + GameUtil.fontHeight, image.getWidth(), image.getHeight()));
	}

	@Test(timeout = 60000)
	public void theChestOpensOnceWithItsPopups() throws Exception {
		toTheChest();
		talk(new int[] { 53, 53 });
		assertEquals("popup:获得金钱100", seen(0));
		assertEquals("popup:获得大回血药 x1", seen(1));
		assertEquals(1, count(7));
		MapObject chest = game.stage.findObject(3);
		assertFalse(chest.visible);
		assertFalse(chest.enabled);
		// 5 again: nothing is there to open
		int gold = game.getGold();
		Play.hold(game, 53, 1);
		assertEquals(gold, game.getGold());
		assertEquals(1, count(7));
		// and it stays open after the hero has left the map and come back, as the gates take him
		game.changeMap(4, 1, 6);
		game.changeMap(3, 12, 8);
		chest = game.stage.findObject(3);
		assertFalse(chest.visible);
		assertFalse(chest.enabled);
		Play.hold(game, 53, 1);
		assertEquals(1, count(7));
	}

	@Test(timeout = 60000)
	public void theFirstChestReachesItsAchievement() throws Exception {
		toTheChest();
		assertFalse(game.player.hasFlag(21));
		talk(new int[] { 53, 53 });
		// achievement 21 counts the chests opened; its target is 1: its name and reward scroll in
		assertTrue(game.player.hasFlag(21));
		assertEquals("初开宝箱", message(0));
		assertEquals("获得50金钱", message(1));
		// He started with 0 gold: 100 from the chest and 50 from the achievement.
		assertEquals(100 + 50, game.getGold());
		assertEquals(10, game.achievementPoints);
	}

	@Test(timeout = 60000)
	public void theSealedChestAsksForTheUnlockAndStaysShut() throws Exception {
		toTheChest();
		// turn west, to the chest at (11, 8)
		Play.hold(game, 52, 1);
		// An empty key list: only the frame of 5 runs, and the chest is still shut after it.
		talk(new int[0]);
		MapObject chest = game.stage.findObject(4);
		assertTrue(chest.visible);
		assertTrue(chest.enabled);
		assertEquals(0, count(7));
		assertEquals(0, game.getGold());
	}

	@Test(timeout = 60000)
	public void theMerchantsShopBuysAndSells() throws Exception {
		// the cheat key's gold, a 回血药 and a 回魔药; south to the merchant at (10, 13)
		Play.key("keyPressed", 35);
		game.addItem(GameResources.getObject(5), 1);
		game.addItem(GameResources.getObject(6), 1);
		int gold = game.getGold();
		Play.hold(game, 56, 30);
		// his line; into the goods, the first (a 回血药 for 20) and buy one; back to the tabs, the
		// sell tab, into the bag, sell both (4 wraps to all); back to the tabs and out
		talk(new int[] { 53, 53, 53, 53, 53, -7, 54, 53, 53, 52, 53, 53, -7, -7 });
		assertEquals("商人:欢迎光临,看看需要些什么? [portrait]", seen(0));
		assertEquals(WidgetHolder.class.getName(), seen(1));
		assertEquals("popup:购买成功!", seen(4));
		// The trailing space is part of the popup's text.
		assertEquals("popup:回血药 x2 出售成功! ", seen(11));
		assertEquals(0, count(5));
		assertEquals(1, count(6));
		// One bought for 20 and two sold bring the gold back to where it was.
		assertEquals(gold - 20 + 20, game.getGold());
		assertNull(waitingFor());
	}

	@Test(timeout = 60000)
	public void theQuestIsAcceptedLoggedAndCompleted() throws Exception {
		QuestRecord quest = QuestRecord.findTask(1);
		// south to the merchant, west to the apothecary at (6, 12)
		Play.hold(game, 56, 30);
		Play.hold(game, 52, 30);
		assertEquals(7, game.player.getTileX());
		talk(new int[] { 53, 53, 53 });
		assertEquals("popup:接受任务:" + GameUtil.wrapColorTag("拜访村长"), seen(2));
		assertEquals(1, quest.getState());
		// the quest log lists the quests under way
		assertSame(quest, game.getQuest(0));
		// north to the elder, who notes the visit; the second answer
		Play.hold(game, 50, 30);
		talk(new int[] { 53, 53, 53, 56, 53, 53 });
		assertEquals("村长:是药师让你来的?我知道了,替我谢谢他。 [portrait]", seen(3));
		// back one tile south, west to the apothecary again
		Play.hold(game, 56, 7);
		// This one frame only turns him west.
		Play.hold(game, 52, 1);
		talk(new int[] { 53, 53, 53 });
		// seen counts on from the earlier talks, 3 and 6 answers, so these answers are 9 to 11.
		assertEquals("popup:完成任务: " + GameUtil.wrapColorTag("拜访村长"), seen(10));
		assertEquals("popup:获得回魔药 x2", seen(11));
		assertEquals(2, quest.getState());
		assertNull(game.getQuest(0));
		assertEquals(100, game.getGold());
		assertEquals(2, count(6));
	}
}
