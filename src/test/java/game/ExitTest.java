package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.MidletRunner;
import unnamed.TextTable;

/** The title's exit entry ends the game thread, and with it the MIDlet. */
@RunWith(MidletRunner.class)
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Thread game = Phone.start();
		assertTrue(game.isAlive());
		Phone.choose(TextTable.getText(71));
		game.join(2000);
		assertFalse(game.isAlive());
	}
}
