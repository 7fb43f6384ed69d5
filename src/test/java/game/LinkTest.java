package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import host.MidletRunner;

/** The title's link entry hands its URL to the host (here the emulator's message) and ends the game. */
@RunWith(MidletRunner.class)
public class LinkTest {

	@Test
	public void linkGoesToTheHostAndEndsTheGame() throws Exception {
		final Vector messages = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.addElement(text);
			}
		});
		Thread game = Phone.start();
		Phone.choose("QQ游戏中心");
		game.join(2000);
		assertFalse(game.isAlive());
		assertTrue(messages.toString(), messages.toString().indexOf("http://g.3g.qq.com/g/s?aid=g_cp_adver&series=N73") >= 0);
	}
}
