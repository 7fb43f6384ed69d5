package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;
import unnamed.GameResources;
import unnamed.GameUtil;
import unnamed.MainMenuScreen;
import unnamed.MenuPanel2;
import unnamed.MessagePanel;
import unnamed.Scene;
import unnamed.TextTable;

/**
 * The title menu of the started MIDlet, played with keys: moving and picking, the options, help,
 * about, and the host's pause. Each test starts and ends on the title menu.
 */
@RunWith(MidletRunner.class)
public class TitleTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void keysMoveThroughTheEntriesAndTheLeftSoftKeyPicks() throws Exception {
		String[] entries = (String[]) Phone.get(MainMenuScreen.class, "menuItems");
		int at = java.util.Arrays.asList(entries).indexOf(Phone.titleEntry());
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(entries[(at + 1) % 7], Phone.titleEntry());
		Phone.press(GameScreen.instance.getKeyCode(Canvas.RIGHT));
		assertEquals(entries[(at + 2) % 7], Phone.titleEntry());
		Phone.press(GameScreen.instance.getKeyCode(Canvas.LEFT));
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(entries[at], Phone.titleEntry());

		for (int i = 0; i < 7 && !TextTable.getText(68).equals(Phone.titleEntry()); i++) {
			Phone.press(Canvas.KEY_NUM4);
		}
		Phone.press(-6);
		assertTrue(Phone.get(Scene.getCurrent(), "panel") instanceof MessagePanel);
		Phone.press(-7);
		assertTrue(Scene.getCurrent() instanceof MainMenuScreen);
	}

	@Test
	public void optionsSetTheSoundModeAndVolume() throws Exception {
		Phone.choose(TextTable.getText(70));
		assertTrue(Phone.get(Scene.getCurrent(), "panel") instanceof MenuPanel2);

		// Volume row up from off: the title music starts.
		Phone.press(Canvas.KEY_NUM8);
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(1, GameResources.musicVolume);
		assertEquals(0, ((Integer) Phone.get(GameResources.class, "playingMusicId")).intValue());
		assertEquals(Player.STARTED, ((Player) Phone.get(GameResources.class, "midiPlayer")).getState());

		// Sound mode "effects only": the one-shot sound 11 replaces the music.
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(1, GameResources.soundMode);
		assertEquals(11, ((Integer) Phone.get(GameResources.class, "playingMusicId")).intValue());
		assertNotNull(Phone.get(GameResources.class, "midiPlayer"));

		// Sound mode "off": no player, volume back to off.
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(2, GameResources.soundMode);
		assertEquals(0, GameResources.musicVolume);
		assertNull(Phone.get(GameResources.class, "midiPlayer"));

		Phone.press(-7);
		assertTrue(Scene.getCurrent() instanceof MainMenuScreen);
	}

	@Test
	public void helpShowsTheHelpFilePageByPage() throws Exception {
		Phone.choose(TextTable.getText(68));
		MessagePanel panel = (MessagePanel) Phone.get(Scene.getCurrent(), "panel");
		assertEquals(TextTable.getText(68), panel.title);
		assertEquals(GameUtil.readTextResource("/help.dat"), Phone.get(panel, "text"));
		Object box = Phone.get(panel, "box");
		assertTrue(((Integer) Phone.get(box, "pageCount")).intValue() > 1);
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(new Integer(2), Phone.get(box, "currentPage"));
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(new Integer(1), Phone.get(box, "currentPage"));

		Phone.press(-7);
		assertTrue(Scene.getCurrent() instanceof MainMenuScreen);
	}

	@Test
	public void aboutShowsTheCredits() throws Exception {
		Phone.choose(TextTable.getText(69));
		MessagePanel panel = (MessagePanel) Phone.get(Scene.getCurrent(), "panel");
		assertEquals(TextTable.getText(69), panel.title);
		assertTrue(((String) Phone.get(panel, "text")).indexOf("制作群") > 0);

		Phone.press(-7);
		assertTrue(Scene.getCurrent() instanceof MainMenuScreen);
	}

	@Test
	public void hostPauseShowsThePauseTextUntil5() throws Exception {
		String entry = Phone.titleEntry();
		MainMIDlet.instance.pauseApp();
		Thread.sleep(250);
		assertTrue(GameScreen.paused);
		// the pause text on black, in place of the title and its red menu band
		int h = GameScreen.screenHeight;
		assertFalse(Phone.blank(0, GameUtil.fontHeight));
		assertFalse(Phone.shows(0x4c0807, 0, h));

		MainMIDlet.instance.startApp();
		Phone.press(Canvas.KEY_NUM6);
		assertTrue(GameScreen.paused);
		assertEquals(entry, Phone.titleEntry());

		Phone.press(Canvas.KEY_NUM5);
		assertFalse(GameScreen.paused);
		assertTrue(Phone.shows(0x4c0807, 0, h));
		Phone.press(Canvas.KEY_NUM6);
		assertFalse(entry.equals(Phone.titleEntry()));
	}
}
