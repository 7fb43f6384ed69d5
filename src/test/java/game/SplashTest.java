package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;
import unnamed.GameResources;
import unnamed.GameUtil;
import unnamed.SplashScreen;
import unnamed.TextTable;

/**
 * The splash, as GameScreen.run starts it: it loads the texts, picks a tip and loads the system
 * images from the shipped files, and leaves its last progress frame on the screen.
 */
@RunWith(MidletRunner.class)
public class SplashTest {

	@Test
	public void splashLoadsTheDataAndShowsProgressAndTip() throws Exception {
		GameScreen.instance = new GameScreen();
		new SplashScreen().run();

		assertEquals(GameUtil.readStringArray("/text.dat")[64], TextTable.getText(64));
		assertTrue(Arrays.asList(GameUtil.readStringArray("/tips.dat")).contains(GameScreen.tipText));
		String[] images = { "bgImage", "buttonImage", "iconImage", "titleImage", "splashImage", "bannerImage",
				"cursorImage", "shadowImage", "borderImage", "healImage", "manaImage", "fontImage", "hudImage",
				"leftImage", "upImage", "downImage", "rightImage" };
		for (int i = 0; i < images.length; i++) {
			assertNotNull(images[i], GameResources.class.getField(images[i]).get(null));
		}
		assertNotNull(unnamed.FramedWidget.frameImage);

		// The last frame: the tip along the top and "100%" along the bottom, on black.
		int h = GameScreen.screenHeight;
		assertFalse("tip", Phone.blank(0, GameUtil.fontHeight));
		assertFalse("progress", Phone.blank(h - GameUtil.fontHeight, h));
		assertTrue(Phone.blank(h / 2, h / 2 + 1));
	}
}
