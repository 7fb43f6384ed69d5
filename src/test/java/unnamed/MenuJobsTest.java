package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import game.GameScreen;
import host.MidletRunner;

/**
 * The in-game menus as a player runs them: the title runs in its own thread as on the phone, a
 * new game is started from it, and each key goes through game.GameScreen.keyPressed; a key is
 * read once the game waits for the next one (sleeping between two frames of the window on top).
 * Left soft key -6 opens the six-tab menu, right soft key -7 the system menu.
 */
@RunWith(MidletRunner.class)
public class MenuJobsTest {

	private static Thread thread = null;
	private Game game;

	// whether the game waits for a key: it sleeps between two frames, no window is moving in, and
	// a script that runs shows a line
	private static boolean waiting() throws Exception {
		Scene top = Scene.getCurrent();
		// A nonzero lastKey is a key the game has not read yet; a TransitionPanel is only done
		// moving in at phase 2.
		if (((Integer) Play.field(GameScreen.class, "lastKey")).intValue() != 0
				|| top instanceof TransitionPanel && ((Integer) Play.field(top, "phase")).intValue() != 2) {
			return false;
		}
		boolean sleeping = false;
		boolean script = false;
		// Only the title thread's own stack is read, so the sleep found is the game's frame sleep
		// and not this thread's.
		StackTraceElement[] stack = thread.getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			sleeping |= stack[i].getClassName().equals("unnamed.GameUtil") && stack[i].getMethodName().equals("sleep");
			script |= stack[i].getMethodName().equals("runScript");
		}
		// Besides sleeping, the game thread must not be inside a script that runs between its
		// lines: a script with no dialog open and the game on top is still busy.
		return sleeping && !(script && top == Game.instance && Game.instance.dialogs.isEmpty());
	}

	private static void press(int code) throws Exception {
		// a dialog line takes keys once its text has come in
		if (Game.instance != null && !Game.instance.dialogs.isEmpty()) {
			Thread.sleep(250);
		}
		Play.key("keyPressed", code);
		Play.key("keyReleased", code);
		// This pause lets the game leave the sleep it was in before the key, so the poll does not
		// see the state from before the press.
		Thread.sleep(100);
		// Polls for at most 300 × 20 ms = 6 s and then returns anyway; a screen that never settles
		// shows up in the next assert, not here.
		for (int i = 0; i < 300 && !waiting(); i++) {
			Thread.sleep(20);
		}
	}

	// holds a key down for a time: the hero turns on the first frame, then walks
	private static void hold(int code, long millis) throws Exception {
		Play.key("keyPressed", code);
		Thread.sleep(millis);
		Play.key("keyReleased", code);
	}

	private static void press(int[] codes) throws Exception {
		for (int i = 0; i < codes.length; i++) {
			press(codes[i]);
		}
	}

	private static Scene top() {
		return Scene.getCurrent();
	}

	// the page a WidgetHolder on top holds
	private static Object panel() throws Exception {
		return Play.field(top(), "panel");
	}

	// on the title, across to the entry with that text, and 5
	private static void choose(int textId) throws Exception {
		Object title = top();
		// Pressing 6 moves right through the entries until the one with that text is selected. If
		// no entry matches, this loops until the test's timeout.
		while (!TextTable.getText(textId).equals(((String[]) Play.field(MainMenuScreen.class, "menuItems"))[((Integer) Play.field(title, "selectedIndex")).intValue()])) {
			press(54);
		}
		press(53);
	}

	@Before
	public void newGame() throws Exception {
		if (thread == null) {
			GameScreen.instance = new GameScreen();
			// The splash runs on the test thread and finishes before the title thread starts.
			new SplashScreen().run();
			thread = new Thread() {
				public void run() {
					new MainMenuScreen().run();
				}
			};
			// A daemon thread, so the JVM can exit while the title loop is still running.
			thread.setDaemon(true);
			thread.start();
			// Gives the title time to come up before choose reads its selectedIndex.
			Thread.sleep(300);
		}
		// New Game, the title's second entry
		choose(64);
		game = Game.instance;
		assertSame(game, top());
	}

	@After
	public void toTheTitle() throws Exception {
		game.exitRequested = true;
		// @Test's timeout does not cover @After, so this bound of 20 rounds is what keeps a stuck
		// screen from hanging the run.
		for (int i = 0; i < 20 && !(top() instanceof MainMenuScreen); i++) {
			Scene before = top();
			press(-7);
			// a line or a popup that -7 does not close
			if (top() == before && !(before instanceof ActiveWidget)) {
				press(53);
			}
		}
	}

	private int count(int objectId) {
		return game.countOf(GameResources.resolveObject(objectId));
	}

	private void give(int objectId, int n) {
		game.addItem(GameResources.resolveObject(objectId), n);
	}

	private static int[] ids(Vector slots) {
		int[] ids = new int[slots.size()];
		for (int i = 0; i < ids.length; i++) {
			// A list can hold Slot wrappers or bare items. A creature is compared by its record's
			// sprite index, not its own.
			Item2 unit = slots.elementAt(i) instanceof Slot ? ((Slot) slots.elementAt(i)).unit : (Item2) slots.elementAt(i);
			ids[i] = unit instanceof Creature ? ((Creature) unit).getRecord().getSpriteIndex() : unit.getSpriteIndex();
		}
		return ids;
	}

	private static String str(int[] ids) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			// Gives "100,300" with no spaces, the form the asserts compare against.
			b.append(i == 0 ? "" : ",").append(ids[i]);
		}
		return b.toString();
	}

	// the ids a page's grid lists
	private static String listed(Object page, String grid) throws Exception {
		return str(ids((Vector) Play.field(Play.field(page, grid), "items")));
	}

	/**
	 * Whether the screen has a pixel of colour rgb in rows top to bottom - 1 within five frames: the
	 * game thread may be painting the buffer over while it is read.
	 */
	private static boolean shows(int rgb, int top, int bottom) throws Exception {
		Image buffer = (Image) Play.field(GameScreen.instance, "offscreenBuffer");
		int[] row = new int[buffer.getWidth()];
		// The sleep also runs after the fifth frame, so a miss costs about 250 ms.
		for (int frame = 0; frame < 5; frame++, Thread.sleep(50)) {
			for (int y = top; y < bottom; y++) {
				buffer.getRGB(row, 0, row.length, 0, y, row.length, 1);
				for (int x = 0; x < row.length; x++) {
					// Alpha is masked off, so rgb is given as 0xRRGGBB.
					if ((row[x] & 0xffffff) == rgb) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Test(timeout = 60000)
	public void theSoftKeysOpenTheMenusAndTheTabsSwitch() throws Exception {
		press(-6);
		TabMenu menu = (TabMenu) top();
		Widget[] tabs = (Widget[]) Play.field(menu, "tabs");
		assertEquals(6, tabs.length);
		assertTrue(tabs[0] instanceof CardTablePanel);
		assertTrue(tabs[5] instanceof MainMenu2);
		// 6 and 4 switch, wrapping round; 5 enters the tab, whose -7 gives the tab bar back
		press(new int[] { 54, 54 });
		assertEquals(2, ((Integer) Play.field(menu, "selectedTab")).intValue());
		// From tab 2, three presses of 4 wrap round: 2 - 3 = -1, which becomes 5.
		press(new int[] { 52, 52, 52 });
		assertEquals(5, ((Integer) Play.field(menu, "selectedTab")).intValue());
		press(53);
		assertFalse(((Boolean) Play.field(menu, "enabled")).booleanValue());
		assertTrue(tabs[5].hasFocus);
		press(-7);
		assertTrue(((Boolean) Play.field(menu, "enabled")).booleanValue());
		assertFalse(tabs[5].hasFocus);
		// -7 on the tab bar leaves the menu
		press(-7);
		assertSame(game, top());
		// the right soft key: the system menu, which -7 closes
		press(-7);
		assertTrue(panel() instanceof MainMenu);
		press(-7);
		assertSame(game, top());
	}

	@Test(timeout = 60000)
	public void theStatusPageSpendsStatPointsAndTakesThemBack() throws Exception {
		// the cheat key's experience brings levels, and each level stat points
		press(35);
		int points = game.player.getStat(3);
		// Three points are spent below, one each on strength, agility and intellect.
		assertTrue(points >= 3);
		int strength = game.player.getStat(10);
		int agility = game.player.getStat(11);
		int intellect = game.player.getStat(12);
		press(new int[] { -6, 53 });
		// the hp bar's fill is drawn below the tab bar
		assertTrue(shows(Palette.paletteMenu[2], 40, GameScreen.screenHeight));
		// 8: to the points; 6 gives one to strength, agility and intellect; 5 confirms them
		press(new int[] { 56, 54, 56, 54, 56, 54, 53 });
		assertEquals(strength + 1, game.player.getStat(10));
		assertEquals(agility + 1, game.player.getStat(11));
		assertEquals(intellect + 1, game.player.getStat(12));
		assertEquals(points - 3, game.player.getStat(3));
		// two more to strength, one taken back with 4, then -7 gives back the rest
		press(new int[] { 50, 50, 54, 54, 52 });
		assertEquals(strength + 2, game.player.getStat(10));
		press(-7);
		assertEquals(strength + 1, game.player.getStat(10));
		assertEquals(points - 3, game.player.getStat(3));
	}

	@Test(timeout = 60000)
	public void theStatusPageFillsItsSlotsThroughThePicker() throws Exception {
		press(35);
		give(300, 1);
		give(600, 1);
		press(new int[] { -6, 53, 53 });
		// slot 0, the weapon: the picker lists the one worn, then the bag's; 6 and 5 take the next
		assertTrue(panel() instanceof DialogPanel);
		// 100 is the weapon worn from the start; after the swap it is back in the bag, so its
		// count is 1.
		assertEquals("100,300", listed(panel(), "itemList"));
		press(new int[] { 54, 53 });
		assertTrue(top() instanceof TabMenu);
		assertEquals(300, game.player.getSlot(0).unit.getSpriteIndex());
		assertEquals(1, count(100));
		assertEquals(0, count(300));
		// slot 2, the first of the recipe and accessory slots
		press(new int[] { 54, 54, 53 });
		assertEquals("600", listed(panel(), "itemList"));
		press(53);
		assertEquals(600, game.player.getSlot(2).unit.getSpriteIndex());
		assertEquals(0, count(600));
		// make (12) in the slot, ok (-6): two 灵石 and the recipe's 50 gold
		give(500, 2);
		int gold = game.getGold();
		press(new int[] { 53, 56, 53, -6 });
		assertEquals(601, game.player.getSlot(2).unit.getSpriteIndex());
		assertEquals(0, count(500));
		assertEquals(gold - 50, game.getGold());
	}

	@Test(timeout = 60000)
	public void thePickersTakeKeysWhenEmptyOrReset() throws Exception {
		// the status page's picker, reset, and the collection's picker with nothing to pick
		DialogPanel panel = new DialogPanel(null, new Vector(), 72);
		panel.reset();
		assertFalse(panel.onKey(50, 0));
		assertFalse(new ItemPicker(new Vector(), null, 75).onKey(54, 0));
		// the options' picker, reset and filled again
		ListMenu2 options = new ListMenu2();
		options.addItem("a");
		options.reset();
		options.addItem("b");
		options.addItem("c");
		options.handleKey(54);
		assertEquals(1, options.getSelected());
	}

	@Test(timeout = 60000)
	public void theListsShowTheirRightTextAndANewTextFromItsFirstPage() throws Exception {
		// the system menu's list, with a right text on its one row, drawn at its right end
		ListMenu3 list = new ListMenu3();
		list.width = 100;
		list.height = GameUtil.fontHeight;
		list.setFocused(false);
		list.addItem("a", "b");
		Image image = Image.createImage(100, GameUtil.fontHeight);
		list.paint(image.getGraphics(), 0, 0);
		assertTrue(Play.drawn(image, 75, 0, 100, GameUtil.fontHeight));
		// the help's text, a line a page: to its third page, then a text of one page
		PagedText text = new PagedText();
		text.width = 100;
		text.height = 2 * GameUtil.fontHeight + 4;
		text.setText("a\nb\nc");
		text.nextPage();
		text.nextPage();
		text.setText("d");
		assertEquals("1 / 1", Play.field(text, "pageLabel").toString());
	}

	@Test(timeout = 60000)
	public void theBagListsItsPagesUsesEquipsAndMakes() throws Exception {
		// the potions of the cheat key 0, the gold the recipe asks for, and the smith's gifts
		press(48);
		game.addGold(50);
		int gold = game.getGold();
		give(300, 1);
		give(600, 1);
		give(500, 2);
		give(700, 1);
		game.player.addStat(4, -30);
		int hp = game.player.getStat(4);
		press(new int[] { -6, 54, 53 });
		BattleScreen bag = (BattleScreen) ((Widget[]) Play.field(top(), "tabs"))[1];
		assertEquals("5,6", listed(bag, "itemGrid"));
		press(54);
		assertEquals("300,600", listed(bag, "itemGrid"));
		press(54);
		assertEquals("500", listed(bag, "itemGrid"));
		press(54);
		assertEquals("700", listed(bag, "itemGrid"));
		// the first page, into the grid: use a 回血药
		press(new int[] { 54, 56, 53, 53 });
		assertTrue(game.player.getStat(4) > hp);
		assertEquals(98, count(5));
		// a second one at full hp is refused with a popup
		game.player.addStat(4, 9999);
		press(new int[] { 53, 53 });
		assertTrue(top() instanceof TextPopup);
		press(53);
		assertTrue(top() instanceof TabMenu);
		assertEquals(98, count(5));
		// the second page: equip the 铁剑 (level 1 needed), which trades places with the 木剑
		press(new int[] { -7, 54, 56, 53, 53 });
		assertEquals(300, game.player.getSlot(0).unit.getSpriteIndex());
		assertEquals("100,600", listed(bag, "itemGrid"));
		// the recipe: make (12), ok (-6) on its box: two 灵石 and its 50 gold make the 力量护身符
		press(new int[] { 54, 53, 56, 53, -6 });
		assertEquals(1, count(601));
		assertEquals(0, count(600));
		assertEquals(0, count(500));
		assertEquals(gold - 50, game.getGold());
	}

	@Test(timeout = 60000)
	public void anInfoBoxOfNoItemOrOfTwoKindsDrawsNoContent() throws Exception {
		Graphics g = Image.createImage(240, 320).getGraphics();
		new InfoBox(null, null).render(g, 0, 0);
		new InfoBox(GameResources.resolveObject(600), GameResources.resolveObject(5)).render(g, 0, 0);
	}

	@Test(timeout = 60000)
	public void theCreaturePageSlotsEnhancesAndFuses() throws Exception {
		press(35);
		give(300, 1);
		for (int i = 0; i < 3; i++) {
			game.addItem(Creature.fromId((short) 1100), 1);
		}
		game.addItem(Creature.fromId((short) 1102), 1);
		int gems = game.getGems();
		// below what isUnlocked asks the page takes no focus
		int expToNext = game.player.getStat(2);
		game.player.addStat(2, 10 - expToNext);
		press(new int[] { -6, 54, 54, 53 });
		TabMenu menu = (TabMenu) top();
		assertTrue(((Boolean) Play.field(menu, "enabled")).booleanValue());
		// reached, and the page built again (4, 6): it also offers the other two layouts now
		game.player.addStat(2, expToNext - 10);
		press(new int[] { 52, 54 });
		// slots: 5 to the slot row, 5 into the list, 5 puts the first slime in slot 0
		press(new int[] { 53, 53, 53, 53 });
		assertFalse(((Boolean) Play.field(menu, "enabled")).booleanValue());
		assertTrue(((Slot) game.player.getEquipment()[0]).unit instanceof Creature);
		// Four creatures of kind 25 were added and one now sits in slot 0, so 3 remain.
		assertEquals(3, game.countItem(25));
		// enhance (the second layout): the 铁剑, then a slime fed to it; the hero's count of feeds
		// stops at 9999
		game.player.feedCount = 9999;
		press(new int[] { -7, 54, 53, 53, 53, 53, 53 });
		assertTrue(top() instanceof TextPopup);
		press(53);
		Weapon sword = (Weapon) ((Slot) game.getSlotsOfKind(21).elementAt(0)).unit;
		assertEquals(1, ((Byte) Play.field(sword, "useCount")).byteValue());
		assertEquals(9999, game.player.feedCount);
		// The slime fed to the sword leaves 2.
		assertEquals(2, game.countItem(25));
		// fuse (the third): the slime's recipe, a slime and a 大史莱姆, one gem: a 史莱姆王
		press(new int[] { -7, -7, 54, 53, 53, 53, 53, 53, 53, 53 });
		assertTrue(top() instanceof TextPopup);
		press(53);
		// The fuse uses the last slime and the 大史莱姆 and gives back one 史莱姆王, so the count is 1.
		assertEquals(1, game.countItem(25));
		assertEquals(1103, ((Creature) ((Slot) game.getSlotsOfKind(25).elementAt(0)).unit).getRecord().getSpriteIndex());
		assertEquals(gems - 1, game.getGems());
	}

	@Test(timeout = 60000)
	public void theCollectionShowsWhatWasSeenWithItsPreview() throws Exception {
		// the first arrival in the bag marks an entry seen
		give(300, 1);
		game.addItem(Creature.fromId((short) 1100), 1);
		press(new int[] { -6, 54, 54, 54, 53 });
		MenuScreen collection = (MenuScreen) ((Widget[]) Play.field(top(), "tabs"))[3];
		// the weapons: the 木剑 worn from the start and the 铁剑, of 木剑, 铁剑, 灵剑
		assertEquals(66, ((Integer) Play.field(collection, "completionPercent")).intValue());
		// into the grid, 6 to the 铁剑, 5: its picker, with the dressed-up preview
		press(new int[] { 53, 54, 53 });
		ItemPicker picker = (ItemPicker) panel();
		assertEquals(300, ((ObjectState) Play.field(picker, "selectedItem")).getId());
		assertNotNull(Play.field(picker, "previewSprite"));
		// the monsters' page: the slime of four, first in the grid (4 from where the cursor was);
		// its picker plays the slime's own sprite
		press(new int[] { -7, -7, 54, 54 });
		// One of four seen is 25.
		assertEquals(25, ((Integer) Play.field(collection, "completionPercent")).intValue());
		press(new int[] { 53, 52, 53 });
		picker = (ItemPicker) panel();
		assertEquals(1100, ((ObjectState) Play.field(picker, "selectedItem")).getId());
		assertNotNull(Play.field(picker, "previewSprite"));
	}

	@Test(timeout = 60000)
	public void theMapPageShowsTheMarkersTheStoryAndTheQuests() throws Exception {
		// west to the elder, who tells the story; the second answer
		hold(52, 3000);
		press(new int[] { 53, 53, 53, 56, 53, 53 });
		assertEquals(4, game.storyMarkerId);
		// north of the smith, facing him: his gifts and quest 2
		game.player.posX = 17 * 24;
		game.player.posY = 2 * 24;
		hold(56, 150);
		press(new int[] { 53, 53, 53, 53, 53, 53, 53, 53, 53 });
		assertSame(QuestRecord.findTask(2), game.getQuest(0));
		assertEquals(1, count(700));
		press(new int[] { -6, 52, 52, 53 });
		MenuPanel map = (MenuPanel) ((Widget[]) Play.field(top(), "tabs"))[4];
		// this map's marker (94, red), and the story's (95, yellow) over map 4
		assertEquals(3, ((short[]) Play.field(map, "mapMarker"))[0]);
		assertEquals(4, ((short[]) Play.field(map, "hintPosition"))[0]);
		// Code 0 is sent only for press's wait, so the map page has been painted before its pixels
		// are read.
		press(0);
		assertTrue(shows(0xff0000, 40, 130));
		assertTrue(shows(0xffff00, 40, 130));
		// 5 replays the story
		press(53);
		assertEquals("怪声是从北边的林间空地传来的。", Play.field(top(), "text"));
		press(53);
		// 6: quest 2, with its marker; 5 opens its text
		press(54);
		assertEquals(1100, ((short[]) Play.field(map, "hintPosition"))[0]);
		press(53);
		assertEquals(QuestRecord.findTask(2).getDescription(), Play.field(panel(), "text"));
		press(-7);
		assertTrue(top() instanceof TabMenu);
	}

	@Test(timeout = 60000)
	public void craftingMakesTheRecipeFromItsMaterialsOrAsksTheBilling() throws Exception {
		press(35);
		give(300, 1);
		game.addItem(Creature.fromId((short) 1100), 1);
		int gold = game.getGold();
		int gems = game.getGems();
		press(new int[] { -6, 52, 53, 56, 56, 53 });
		CombineScreen craft = (CombineScreen) panel();
		// the 铁剑's recipe, the 铁剑 and a slime: a 灵剑, for the recipe's gold and gem
		press(new int[] { 53, 53, 53, 53, 53, 53 });
		assertTrue(top() instanceof TextPopup);
		press(53);
		assertEquals(1, count(301));
		assertEquals(0, count(300));
		assertEquals(0, game.countItem(25));
		// The recipe takes 100 gold and 1 gem.
		assertEquals(gold - 100, game.getGold());
		assertEquals(gems - 1, game.getGems());
		// the recipe again, with no 铁剑 left: the paid way asks the billing, which refuses
		press(53);
		assertTrue(top() instanceof TextPopup);
		press(new int[] { 53, 53 });
		// The refusal leaves the page on slot 1 and makes no 灵剑, so count(301) stays at 1.
		assertEquals(1, ((Integer) Play.field(craft, "selectedSlot")).intValue());
		assertEquals(1, count(301));
	}

	@Test(timeout = 60000)
	public void theSystemPageOpensEachEntryAndQuitsToTheTitle() throws Exception {
		press(35);
		int gold = game.getGold();
		game.unlockAchievement(GameResources.getCharacter(21));
		press(new int[] { -6, 52, 53 });
		// the shop: the 铁剑 for its 100 gold
		press(new int[] { 56, 53 });
		assertTrue(panel() instanceof InventoryPanel);
		press(new int[] { 53, 54, 54, 53, 53, 53 });
		assertEquals(1, count(300));
		assertEquals(gold + 50 - 100, game.getGold());
		press(new int[] { -7, -7 });
		// crafting (its own test), load, options, achievements (with the points), help
		press(new int[] { 56, 56, 53 });
		assertTrue(top() instanceof TitledPanel);
		press(new int[] { -7, 56, 53 });
		assertTrue(panel() instanceof MenuPanel2);
		press(new int[] { -7, 56, 53 });
		assertTrue(panel() instanceof InfoScreen);
		// Entry 21 of the list is the achievement unlocked above with getCharacter(21).
		assertEquals("初开宝箱+10", ((Vector) Play.field(Play.field(panel(), "list"), "leftTexts")).elementAt(21));
		assertEquals(TextTable.getText(15), ((Vector) Play.field(Play.field(panel(), "list"), "leftTexts")).elementAt(0));
		press(new int[] { -7, 56, 53 });
		assertEquals(GameUtil.readTextResource("/help2.dat"), Play.field(panel(), "text"));
		// quit, confirmed: the title, with its music again
		GameResources.playMusic(1, -1, GameResources.musicVolume);
		press(new int[] { -7, 50, 50, 50, 50, 50, 50, 53, 53 });
		assertTrue(top() instanceof MainMenuScreen);
		assertEquals(0, GameResources.musicId);
	}

	@Test(timeout = 60000)
	public void theSystemMenuRestartsAndQuits() throws Exception {
		press(35);
		assertTrue(game.getGold() > 0);
		// restart, confirmed: a new game from the start
		press(new int[] { -7, 53, 53 });
		assertSame(game, top());
		assertEquals(0, game.getGold());
		assertEquals(1, game.player.getStat(0));
		// options, achievements, help, then quit, confirmed
		press(new int[] { -7, 56, 53 });
		assertTrue(panel() instanceof MenuPanel2);
		press(new int[] { -7, 56, 53 });
		assertTrue(panel() instanceof InfoScreen);
		press(new int[] { -7, 56, 53 });
		assertTrue(panel() instanceof MessagePanel);
		press(new int[] { -7, 56, 53, 53 });
		assertTrue(top() instanceof MainMenuScreen);
	}

	@Test(timeout = 60000)
	public void aContinuedGameRestartsOnItsOwnStart() throws Exception {
		press(35);
		// Saves to slot 0, the first slot that Continue lists.
		SaveSlotScreen.saveGame(0);
		// back to the title, confirmed; Continue, the first slot, 读取进度
		press(new int[] { -7, 56, 56, 56, 56, 53, 53 });
		choose(65);
		press(new int[] { 53, 53 });
		// Loading makes a new Game.instance. The field is read again so the asserts and @After act
		// on the loaded game.
		game = Game.instance;
		assertSame(game, top());
		assertTrue(game.getGold() > 0);
		// restart, confirmed: map 1, tile (1, 1), with a new game's values
		press(new int[] { -7, 53, 53 });
		assertSame(game, top());
		assertEquals(1, game.stage.mapId);
		assertEquals(1, game.player.getNearestTileX());
		assertEquals(1, game.player.getNearestTileY());
		assertEquals(0, game.getGold());
		assertEquals(1, game.player.getStat(0));
	}
}
